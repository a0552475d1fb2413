/*
 * Declares the calls an analytics back end must answer: a host setting, a one-time init, page
 * resume and pause, and named events with JSON details.
 */
package com.brivelia.dev.common.analytic;

import android.content.Context;

import org.json.JSONObject;

/**
 * An analytics back end, as VstAnalytic drives it.
 */
public interface Analytic {

    void setHost(String host);

    void init(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onEvent(Context context, String actionType, JSONObject info);
}
