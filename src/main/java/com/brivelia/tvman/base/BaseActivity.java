/*
 * Common base for the app's screens: each runs full screen, reports pause and resume to
 * ActivityMonitor, and sends its simple class name to Analytic on every resume.
 */
package com.brivelia.tvman.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.brivelia.wifianalyze.utils.Analytic;

import unnamed.ActivityMonitor;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityMonitor.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityMonitor.onResume(this);
        Analytic.sendPageData(this, this.getClass().getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad left acts as back only when other activities lie below this one in the task; on
        // the root activity the key goes to default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !isTaskRoot()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
