/*
 * Clicks AppsActivity's menu options under Robolectric, with a local stub server standing in for
 * the download host. An installed app is started straight from its launcher activity. A missing
 * one opens a dialog and is downloaded, and the package installer is then started on the saved
 * file. A failed download or a missing network is reported instead. Background work is awaited by
 * sleeping and idling the main looper in short rounds.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {

    /**
     * Started only by the tests that need one, so stopServer checks for null.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static AppsActivity open() {
        return Robolectric.buildActivity(AppsActivity.class).setup().get();
    }

    @Test
    public void installedAppStarts() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.dangbeimarket";
        // Besides the package, a launcher activity with a MAIN/LAUNCHER filter is registered so
        // the package manager can resolve a launch intent to it.
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.dangbeimarket", "com.dangbeimarket.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);

        AppsActivity activity = open();
        activity.findViewById(R.id.apps_menu_option_app2).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        // No dialog: an installed app is started, not downloaded.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingAppDownloadsTheServedApkAndStartsTheInstaller() throws Exception {
        byte[] apk = "PK\3\4 served apk bytes".getBytes("UTF-8");
        // Listens on port 80 and serves the path the first option downloads from.
        server = StubServer.start(80);
        server.serveFile("/vst/apk/VST2.2.7.apk", apk);
        AppsActivity activity = open();
        activity.findViewById(R.id.apps_menu_option_app1).performClick();
        // The dialog names the app as soon as the click lands, before any bytes arrive.
        assertTrue(text(R.id.app_download_text).contains("VST全聚合"));

        Intent installer = null;
        // At most 200 rounds of 25 ms, about 5 s; each round idles the main looper so results
        // posted from the download thread are handled.
        for (int i = 0; i < 200 && installer == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            installer = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer's data URI names the saved file, whose bytes must match what was served.
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    @Test
    public void downloadFromADeadServerSaysItFailed() throws Exception {
        // No server runs in this test, so the fourth option's download fails.
        AppsActivity activity = open();
        activity.findViewById(R.id.apps_menu_option_app4).performClick();
        String failed = activity.getString(R.string.app_download_failed, "葡萄游戏厅");
        for (int i = 0; i < 200 && !failed.equals(text(R.id.app_download_text)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, text(R.id.app_download_text));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkAClickShowsTheTip() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppsActivity activity = open();
        // Opening the screen already shows one toast; the click adds a second one with the tip and
        // opens no dialog.
        assertEquals(1, ShadowToast.shownToastCount());
        activity.findViewById(R.id.apps_menu_option_app3).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("未连接网络，下载app需要连接网络，请连接网络",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String text(int id) {
        // Reads from the latest dialog; with none shown this throws NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
