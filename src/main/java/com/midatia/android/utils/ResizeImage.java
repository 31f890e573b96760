/*
 * Bitmap helpers: decode a file scaled to a width, turn a bitmap by degrees, save one as JPEG into
 * AppUtils.FOLDER_NAME, and get a mutable bitmap. The methods keep no state, so one instance can
 * serve many calls.
 */
package com.midatia.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.midatia.android.beautylib.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResizeImage {

    /**
     * Decodes the image at path scaled to width, its aspect kept, or returns null when it does not
     * decode. Large images are subsampled while decoding so that no more pixels than needed are
     * held.
     */
    public Bitmap getScaledBitamp(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only reads the size into options.outWidth, without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the halved decode would still be at least width wide. For
        // 4000 px at width 320, it goes 2, 4, 8 and stops, since 4000/16 = 250 is under 320; the
        // 500 px decode is then scaled down to 320. A 40 px image at width 320 keeps 1 and is
        // scaled up.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Float maths keeps the aspect: 500x375 at width 320 gives 240. Math.max keeps at least
        // one row, since 1000x1 at width 240 would round to 0.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Turns the bitmap clockwise by degrees. */
    public Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Width and height swap for 90 and 270 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Saves the bitmap as a JPEG named name in the app's picture folder. */
    public void saveImage(Bitmap bitmap, String name) throws IOException {
        // mkdirs creates the folder when it is missing. The name gets ".jpg" appended, and an
        // existing file of that name is overwritten.
        new File(AppUtils.FOLDER_NAME).mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppUtils.FOLDER_NAME + name + ".jpg")) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Returns a mutable bitmap with the same pixels. */
    public static Bitmap convertToMutable(Bitmap bitmap) {
        // An already mutable bitmap is returned as it is, so drawing on the result changes the
        // caller's bitmap. Copies are always ARGB_8888.
        return bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
