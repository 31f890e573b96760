package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.midatia.android.beautylib.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Stand-in for the image picker library, which no registry serves: it opens the system picker
 * and copies the picked image into the chooser folder that the app names in AppUtils.
 */
public class ImagePicker {
    private static final int PICK_IMAGE_REQUEST = 3111;
    private final Activity activity;
    private ImagePickerCallback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both flags are ignored here, while the library uses them to choose whether metadata and
     * thumbnails are made for the picked image.
     */
    public void shouldGenerateMetadata(boolean generate) {
    }

    public void shouldGenerateThumbnails(boolean generate) {
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void pickImage() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST);
    }

    /**
     * Copies the picked image. The copy keeps the picked name's extension, or takes one from the
     * MIME type when the name has none, since callers tell formats apart by the path's ending.
     */
    public void submit(Intent data) {
        // Calls back before returning, whereas the library processes the pick on a worker thread.
        try {
            Uri uri = data.getData();
            String name = new File(uri.getPath()).getName();
            String type = activity.getContentResolver().getType(uri);
            if (!name.contains(".") && type != null) {
                name += "." + type.substring(type.indexOf('/') + 1);
            }
            File folder = new File(AppUtils.BICHOOSER_FOLDER);
            folder.mkdirs();
            File copy = new File(folder, System.currentTimeMillis() + "_" + name);
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            callback.onImagesChosen(Collections.singletonList(new ChosenImage(copy.getPath())));
        } catch (Exception e) {
            callback.onError("Couldn't read the picked image: " + e.getMessage());
        }
    }
}
