/*
 * Keeps one static application context so static helpers can reach system services without being
 * handed a context.
 */
package com.brivelia.dev.common.base;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class ComponentContext {
    private static Context sContext;

    public static void setContext(Context context) {
        // Storing the application context, not the one passed in, keeps this static field from
        // holding on to an activity.
        sContext = context.getApplicationContext();
    }

    /**
     * Returns null until setContext has run once.
     */
    public static Context getContext() {
        return sContext;
    }
}
