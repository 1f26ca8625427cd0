// Stand-in for the consent service (not rebuilt here): plain, only the members the app calls; consent allows ads.
package com.google.android.ump;

public interface ConsentInformation {
    boolean canRequestAds();
}
