// Stand-in for the ad service's MobileAds (ad service: not rebuilt). It starts nothing and serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface InitializationListener {
        void onInitializationComplete(Object initializationStatus);
    }

    /**
     * Never calls the listener, unlike the real MobileAds, which calls it once initialization
     * completes.
     */
    public static void initialize(Context context, InitializationListener listener) {
    }
}
