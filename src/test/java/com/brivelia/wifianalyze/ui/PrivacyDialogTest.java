/*
 * Shows PrivacyDialog over AboutActivity and records the listener's callbacks in `calls`. The
 * privacy link must start WebViewActivity, and the page it loads is read by building that activity
 * from the started intent. Confirm must store the flag, notify the listener and dismiss without
 * ending the process. Cancel must notify the listener and end the process, leaving the flag unset.
 */
package com.brivelia.wifianalyze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivelia.tvman.activity.AboutActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.base.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {
    /**
     * Callbacks in the order they arrived, reset for each test.
     */
    private final List<String> calls = new ArrayList<>();
    private AboutActivity activity;
    private PrivacyDialog dialog;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AboutActivity.class);
        dialog = new PrivacyDialog(activity);
        dialog.setPrivacyClickListener(new PrivacyDialog.PrivacyClickListener() {
            @Override
            public void onCanfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancle() {
                calls.add("cancel");
            }
        });
        dialog.show();
        // Idling lets the dialog's window lay out before the width check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the flag from the "mmkv.default" shared preferences file, defaulting to false when it
     * was never written.
     */
    private boolean privacyShown() {
        return activity.getSharedPreferences("mmkv.default", 0).getBoolean("hasShowPrivacy", false);
    }

    /**
     * Builds WebViewActivity from the intent and returns the URL its WebView loaded. The WebView
     * is the first child of the content view.
     */
    private static String loadedUrl(Intent intent) {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void privacyLinkOpensItsPageInWebViewActivity() {
        // The dialog's window spans 1920 px.
        assertEquals(1920, dialog.getWindow().getDecorView().getWidth());

        dialog.findViewById(R.id.privacy_yinsi).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://privacy.example/protocol.html", loadedUrl(intent));
        // Following the link keeps the dialog open and calls neither listener method.
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());

        // The push page extra wins over the url and loads the configured page.
        intent.putExtra("extra_call_push_page", true);
        assertEquals(activity.getString(R.string.push_page_url), loadedUrl(intent));
    }

    @Test
    public void confirmStoresTheFlagAndTellsTheListener() {
        dialog.findViewById(R.id.privacy_confirm).performClick();

        assertTrue(privacyShown());
        assertEquals(Arrays.asList("confirm"), calls);
        assertFalse(dialog.isShowing());
        // Confirm must not end the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void cancelTellsTheListenerAndEndsTheProcess() {
        dialog.findViewById(R.id.privacy_cancle).performClick();

        assertEquals(Arrays.asList("cancel"), calls);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Cancel leaves the flag unset.
        assertFalse(privacyShown());
    }
}
