/*
 * Checks the two screens that only display pictures. FaceTuneEditor must show its imagePath
 * decoded at screen width. S_MyCreationActivity must list the .jpg files in AppUtils.FOLDER_NAME.
 * Both run under Robolectric with files written through Pictures.
 */
package com.midatia.android.beautyeditor;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.WHITE;
import static com.midatia.android.Pictures.jpeg;
import static com.midatia.android.Pictures.shown;
import static com.midatia.android.Pictures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.appcorner.beautyplus.R;
import com.appcorner.beautyplus.activities.S_MyCreationActivity;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.utils.ScanFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EditorAndCreationsTest {

    @Test
    public void editorShowsThePictureAtScreenWidth() throws IOException {
        // The 40x20 picture is narrower than the 320 px screen, so ResizeImage keeps sample size 1
        // and scales it up to 320x160.
        File photo = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"), jpeg(RED, GREEN, BLUE, WHITE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceTuneEditor.class).putExtra("imagePath", photo.getPath());

        Bitmap shown = shown(Robolectric.buildActivity(FaceTuneEditor.class, intent).setup().get().findViewById(R.id.editor_image));
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
    }

    private static ListAdapter creations() {
        // A new activity is built on each call, because the files are listed only in onCreate.
        GridView grid = Robolectric.buildActivity(S_MyCreationActivity.class).setup().get().findViewById(R.id.creation_grid);
        return grid.getAdapter();
    }

    @Test
    public void myCreationShowsTheSavedPictures() throws IOException {
        // Removes files other tests left in the folder so the count starts at 0. A missing folder
        // is fine here.
        new ScanFile(null).deleteRecursiveFile(new File(AppUtils.FOLDER_NAME));
        assertEquals(0, creations().getCount());

        write(new File(AppUtils.FOLDER_NAME, "one.jpg"), jpeg(RED, GREEN, BLUE, WHITE));
        write(new File(AppUtils.FOLDER_NAME, "two.jpg"), jpeg(RED, GREEN, BLUE, WHITE));
        // This file is not a .jpg, so it must not be counted.
        write(new File(AppUtils.FOLDER_NAME, "notes.txt"), new byte[]{1});
        ListAdapter creations = creations();
        assertEquals(2, creations.getCount());
        // A null convertView makes the adapter build a new ImageView, and a drawable shows the
        // file was decoded.
        assertNotNull(((ImageView) creations.getView(1, null, null)).getDrawable());
    }
}
