// Stand-in for the ad service (not rebuilt here): plain, only the members the app calls; loads succeed.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
