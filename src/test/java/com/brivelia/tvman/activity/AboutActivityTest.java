package com.brivelia.tvman.activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brivelia.wifianalyze.base.StudyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void startsInTheRealApplication() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(RuntimeEnvironment.getApplication() instanceof StudyApp);
        assertTrue(activity.getResources().getDisplayMetrics().widthPixels == 1920);
    }
}
