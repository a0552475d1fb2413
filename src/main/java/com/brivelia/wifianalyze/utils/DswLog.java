/*
 * Passes debug and info messages straight to android.util.Log under the caller's tag.
 */
package com.brivelia.wifianalyze.utils;

import android.util.Log;

public class DswLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
