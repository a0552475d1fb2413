/*
 * Shows a full-screen GLProbeView as its only content; HomeActivity launches it first, with
 * request code 1.
 */
package com.brivelia.tvman.activity;

import android.app.Activity;
import android.os.Bundle;

import unnamed.GLProbeView;

public class OpenGLActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(new GLProbeView(this));
    }

}
