// Stand-in for the ad service's AdRequest (ad service: not rebuilt). It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
