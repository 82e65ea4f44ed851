package com.welrovan.smart.android.beta.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once.
 */
public class TypefaceHelper {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * The typeface of the asset at path, or the default one when it can't be read.
     */
    public static synchronized Typeface get(Context context, String path) {
        Typeface typeface = cache.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
            cache.put(path, typeface);
        }
        return typeface;
    }
}
