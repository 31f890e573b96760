package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Stand-in for the GPU image library's renderer: OpenGL ES can't run here, so the image is drawn
 * through the filter's colour matrix on the CPU.
 */
public class a_2 {
    private Bitmap image;
    private w_2 filter = new w_2();

    public a_2(Context context) {
    }

    /** Sets the image. */
    public void g(Bitmap image) {
        this.image = image;
    }

    /** Sets the filter. */
    public void e(w_2 filter) {
        this.filter = filter;
    }

    /** Requests a render: there is no surface to draw on. */
    public void d() {
    }

    /** Returns a new bitmap of the image drawn through the filter. */
    public Bitmap b() {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.colorMatrix));
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        return result;
    }
}
