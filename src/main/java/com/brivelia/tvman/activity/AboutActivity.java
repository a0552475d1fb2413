/*
 * Shows a static information screen by inflating the about layout on top of the shared base
 * activity setup.
 */
package com.brivelia.tvman.activity;

import android.os.Bundle;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
    }

}
