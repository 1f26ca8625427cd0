// Stand-in for the consent service (not rebuilt here): plain, only the members the app calls; consent allows ads.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return () -> true;
    }
}
