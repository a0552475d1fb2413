/*
 * Starts the application and AboutActivity under Robolectric. It then checks the application type,
 * the context ComponentContext hands out, the display width, the missing action bar and the
 * fullscreen window flag. Last, it checks that the visible texts are exactly the title and content
 * strings, in that order.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.base.StudyApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void theAppStartsAndAboutShowsItsTexts() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);

        assertTrue(RuntimeEnvironment.getApplication() instanceof StudyApp);
        // assertSame: the very application instance must come back, not an equal one.
        assertSame(RuntimeEnvironment.getApplication(), ComponentContext.getContext());
        assertEquals(1920, activity.getResources().getDisplayMetrics().widthPixels);
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(Arrays.asList(activity.getString(R.string.about_title), activity.getString(R.string.about_content)),
                shownTexts(activity.getWindow().getDecorView()));
    }

    /**
     * Collects TextView texts depth first, parents before children; isShown is false for a view
     * hidden itself or through an ancestor, so texts inside hidden layouts do not count.
     */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition lets leaf views fall straight through.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
