/*
 * Turns an effect position into a ColorMatrix and hands it, wrapped in w_2, to a listener.
 * Positions follow EFFECT_NAMES, which SelfiCamera cycles through. The listener is called once per
 * call, before Applyeffects returns.
 */
package com.midatia.android.selficam;

import android.content.Context;
import android.graphics.ColorMatrix;

import jp.co.cyberagent.android.gpuimage.w_2;

public class GPUImageFilterTools {
    /** The effects' names, indexed by position. */
    public static final String[] EFFECT_NAMES = {"Normal", "Mono", "Sepia"};

    /** Hands the listener the effect at position, or null for a position outside the list. */
    public void Applyeffects(int position, Context context, OnGpuImageFilterChosenListener listener) {
        ColorMatrix matrix = new ColorMatrix();
        // Position 0 keeps the identity matrix and 1 drops saturation to grey. Position 2 greys
        // and then scales the channels, so a grey of 200 becomes 200, 170, 130.
        switch (position) {
            case 0:
                break;
            case 1:
                matrix.setSaturation(0f);
                break;
            case 2:
                matrix.setSaturation(0f);
                ColorMatrix tone = new ColorMatrix();
                tone.setScale(1f, 0.85f, 0.65f, 1f);
                // postConcat applies tone after the greying, so the tint acts on the grey values.
                matrix.postConcat(tone);
                break;
            // Any other position, negatives and 3 or more included, gives the listener null
            // instead of a filter.
            default:
                listener.onGpuImageFilterChosenListener(null);
                return;
        }
        listener.onGpuImageFilterChosenListener(new w_2(matrix));
    }

    /**
     * Receives null when the position has no effect.
     */
    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(w_2 filter);
    }
}
