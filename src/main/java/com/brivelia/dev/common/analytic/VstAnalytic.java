/*
 * Static entry point that builds a TestAnalytic on a background thread and forwards lifecycle and
 * event calls to it once it has been assigned.
 */
package com.brivelia.dev.common.analytic;

import android.content.Context;
import android.util.Log;

import com.brivelia.dev.common.analytics.TestAnalytic;
import com.brivelia.wifianalyze.utils.ThreadManager;

import org.json.JSONObject;

/**
 * Static facade. Calls made before the background init has finished and assigned mAnalytic are
 * dropped silently.
 */
public class VstAnalytic {
    private static final String TAG = "VstAnalytic";
    /**
     * volatile so the assignment made on the worker thread becomes visible to callers on other
     * threads.
     */
    private static volatile Analytic mAnalytic;

    public static void init(final Context context) {
        Log.e(TAG, "init");
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Host is set and init run before the object is published, so forwarded calls
                // never reach a half-set-up instance.
                Analytic analytic = new TestAnalytic(context);
                analytic.setHost("http://stats.example/action/");
                analytic.init(context);
                // Each init call starts another worker, and whichever finishes last replaces
                // mAnalytic.
                mAnalytic = analytic;
            }
        });
    }

    public static void onResume(Context context) {
        if (mAnalytic != null) {
            mAnalytic.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (mAnalytic != null) {
            mAnalytic.onPause(context);
        }
    }

    public static void onEvent(Context context, String eid, JSONObject jsonObject) {
        if (mAnalytic != null) {
            mAnalytic.onEvent(context, eid, jsonObject);

        }
    }
}
