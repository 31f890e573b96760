package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's interstitial ad. There is no ad server here: every load fails,
 * reported to the listener later on the main thread as the real service answers, and nothing is
 * ever shown.
 */
public class l_2 {
    /** The service's "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private c_2 listener;

    public l_2(Context context) {
    }

    /** Sets the ad unit id; no server reads it here. */
    public void f(String adUnitId) {
    }

    /** Loads an ad. */
    public void c(e_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Sets the listener. */
    public void d(c_2 listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded: never, here. */
    public boolean b() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void i() {
    }
}
