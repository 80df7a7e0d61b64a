/*
 * Thin wrapper that forwards getString(resId) to the Context given at construction and does
 * nothing else.
 */
package com.gardatix.newyearframes;

import android.content.Context;

/**
 * Looks up the app's string resources for the editors.
 */
public class StringResolver {
    private final Context context;

    public StringResolver(Context context) {
        this.context = context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
