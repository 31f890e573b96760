package com.google.android.gms.ads;

/** Stand-in for the ad service's ad request and its builder. */
public class e_2 {
    public static class a_2 {
        /** Builds the request. */
        public e_2 d() {
            return new e_2();
        }
    }
}
