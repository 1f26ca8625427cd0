/*
 * Sets up process-wide services when the app starts. It keeps itself in a static field for code
 * that has no Context, initialises the image loader once, and counts visible activities through
 * its own lifecycle callbacks. Both static accessors read that field, so they only work after
 * onCreate has run.
 */
package com.evtaNia.nightcamhin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * APPLICATION CLASS
 */
public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Local broadcast that asks MainActivity for an interstitial.
     */
    public static final String SHOW_AD = "com.evtaNia.nightcamhin.SHOW_AD";

    private static NVApplication instance;

    /**
     * Started minus stopped activities. For example, MainActivity started (1), then
     * GalleryActivity started (2), then MainActivity stopped (1) still counts as visible.
     */
    private int visibleActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Registered after the loader setup, so every activity started from now on adjusts the
        // counter.
        registerActivityLifecycleCallbacks(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isAnyActivityVisible() {
        return instance.visibleActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        visibleActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
