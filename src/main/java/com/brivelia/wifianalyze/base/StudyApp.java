/*
 * Application entry point: when the process starts it hands itself to ComponentContext, then
 * initializes MMKV storage and VstAnalytic before any activity is created.
 */
package com.brivelia.wifianalyze.base;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.brivelia.dev.common.analytic.VstAnalytic;
import com.brivelia.dev.common.base.ComponentContext;

public class StudyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentContext.setContext(this);
        MMKV.initialize(this);
        VstAnalytic.init(this);
    }
}
