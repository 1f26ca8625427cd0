/*
 * Holds the ad state, read from private SharedPreferences, in public fields. Callers change these
 * fields directly and persist them with save(). The singleton is tied to the application context:
 * whenever that context changes, a fresh copy is read from preferences and any unsaved field
 * changes are lost.
 */
package com.evtaNia.nightcamhin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtaNia.nightcamhin.NVApplication;

/**
 * App-wide state, kept in SharedPreferences; save() writes the fields back.
 */
public class AppManager {
    /**
     * How long one watched rewarded ad unlocks the thermal modes (one day).
     */
    public static final long REWARDED_AD_PERIOD = 24 * 60 * 60 * 1000L;

    private static final String PREFS_NAME = "AppManager";

    private static AppManager instance;

    private final Context context;

    public boolean isAdShowed;
    public boolean isAdsRemoved;
    public long filterRewardedAdWatchedTime;

    private AppManager(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        isAdShowed = prefs.getBoolean("isAdShowed", false);
        isAdsRemoved = prefs.getBoolean("isAdsRemoved", false);
        filterRewardedAdWatchedTime = prefs.getLong("filterRewardedAdWatchedTime", 0);
    }

    /**
     * One instance for each application, read from its preferences.
     */
    public static AppManager getInstance() {
        // This is an identity check: the stored context must be the very object NVApplication
        // holds now.
        if (instance == null || instance.context != NVApplication.getContext()) {
            instance = new AppManager(NVApplication.getContext());
        }
        return instance;
    }

    public void save() {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("isAdShowed", isAdShowed)
                .putBoolean("isAdsRemoved", isAdsRemoved)
                .putLong("filterRewardedAdWatchedTime", filterRewardedAdWatchedTime)
                .apply();
    }

    /**
     * True while the last rewarded ad was watched less than REWARDED_AD_PERIOD ago.
     */
    public boolean isAdsRemovedWithRewardedVideo() {
        // Example: an ad watched at time T and checked at T plus one hour gives 3,600,000 ms,
        // which is under the 86,400,000 ms period, so the result is true. With the default 0 the
        // difference is far over a day, so the result is false.
        return System.currentTimeMillis() - filterRewardedAdWatchedTime < REWARDED_AD_PERIOD;
    }
}
