/*
 * Decodes the file named by the "imagePath" intent extra at the display's width in pixels and
 * shows it in editor_image. On a 320 px wide screen, a 40x20 picture is shown at 320x160.
 */
package com.midatia.android.beautyeditor;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.appcorner.beautyplus.R;
import com.midatia.android.utils.ResizeImage;

/** Shows the picture at the imagePath extra, decoded at screen width. */
public class FaceTuneEditor extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_tune_editor);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // getMetrics fills displaymetrics, and widthPixels is in physical pixels, not dp.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ImageView imageView = findViewById(R.id.editor_image);
        imageView.setImageBitmap(new ResizeImage().getScaledBitamp(getIntent().getStringExtra("imagePath"), displaymetrics.widthPixels));
    }
}
