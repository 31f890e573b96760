/*
 * Helpers shared by the Robolectric tests: they build small JPEGs with known colours, write bytes
 * to files, and read back the bitmap an ImageView shows and a pixel's colour.
 */
package com.midatia.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Test pictures: JPEGs in four coloured quarters, as a camera or a gallery would hand them. */
public final class Pictures {

    /** A 40x20 JPEG whose quarters are, in order, top left, top right, bottom left, bottom right. */
    public static byte[] jpeg(int... quarters) {
        // Each quarter is 20x10. At least four colours must be passed, and any extra ones are
        // ignored.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(quarters[i]);
            // i % 2 picks the column and i / 2 the row, so i = 3 fills from (20, 10) to (40, 20).
            canvas.drawRect(i % 2 * 20, i / 2 * 10, i % 2 * 20 + 20, i / 2 * 10 + 10, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy even at quality 100, so the tests compare colours with a margin.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static File write(File file, byte[] data) throws IOException {
        // Creates missing parent folders, and an existing file is overwritten; the file must have
        // a parent.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        // Returning the file lets a call sit inside another expression.
        return file;
    }

    public static Bitmap shown(ImageView view) {
        // Throws when the view shows no drawable, or one that is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The red, green and blue of a pixel. */
    public static int[] rgb(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Alpha is dropped, and each value is 0 to 255.
        return new int[]{Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
    }
}
