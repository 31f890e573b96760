package com.google.android.gms.ads;

/** Stand-in for the ad service's ad listener: every event does nothing unless overridden. */
public abstract class c_2 {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
