/*
 * Lists the .jpg files in AppUtils.FOLDER_NAME once, when the activity is created, and shows them
 * in a grid. The grid's ArrayAdapter builds an ImageView for each file and decodes the file with
 * ResizeImage. Pictures saved after onCreate appear only when the activity is created again.
 */
package com.appcorner.beautyplus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.appcorner.beautyplus.R;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.utils.ResizeImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A grid of the pictures saved in the app's picture folder. */
public class S_MyCreationActivity extends AppCompatActivity {
    /**
     * Thumbnails are decoded this many pixels wide, and their height follows the picture's aspect.
     */
    private static final int THUMBNAIL_WIDTH = 240;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // The suffix check is case-sensitive, so "a.JPG" and "notes.txt" are left out. listFiles
        // returns null when the folder is missing or is not a directory.
        File[] files = new File(AppUtils.FOLDER_NAME).listFiles((folder, name) -> name.endsWith(".jpg"));
        // A null listing becomes an empty list, so a missing folder gives an empty grid instead of
        // a crash.
        List<File> pictures = files == null ? new ArrayList<>() : Arrays.asList(files);
        final ResizeImage resizeImage = new ResizeImage();
        GridView grid = findViewById(R.id.creation_grid);
        // The layout resource 0 is never inflated, because getView builds its own views.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is always an ImageView, since this adapter creates every view
                // the grid hands back.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                // The file is read and decoded on every call, recycled views included. An
                // undecodable file gives null, which clears any picture a recycled view still
                // held.
                imageView.setImageBitmap(resizeImage.getScaledBitamp(getItem(position).getPath(), THUMBNAIL_WIDTH));
                return imageView;
            }
        });
    }
}
