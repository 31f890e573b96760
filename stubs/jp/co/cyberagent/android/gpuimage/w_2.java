package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/**
 * Stand-in for the GPU image library's filter: OpenGL ES can't run here, so a filter is a colour
 * matrix that a_2 applies on the CPU. The identity matrix leaves the image as it is.
 */
public class w_2 {
    final ColorMatrix colorMatrix;

    public w_2() {
        this(new ColorMatrix());
    }

    public w_2(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
