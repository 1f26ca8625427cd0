/*
 * Loads fonts from the app's assets and keeps each one in a static map, so a given name is read
 * from disk only once per process.
 */
package com.evtaNia.nightcamhin.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from assets/fonts by file name, each loaded once.
 */
public class Typefaces {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Null (the default font) when no name is given.
     */
    public static Typeface get(Context context, String name) {
        if (name == null) return null;
        // The lock covers the look-up and the insert together, so two threads asking for the same
        // new name load it only once.
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
                cache.put(name, typeface);
            }
            return typeface;
        }
    }
}
