/*
 * Exercises OpenPkgService under Robolectric. setUp registers a launchable activity for the
 * package and inserts one download row pointing at an APK file that exists. Each test then starts
 * the service with a package name in the "pkg" extra and checks the activity started, the file,
 * the row and the requests the stub server received. tearDown deletes the row and stops the
 * server, so every test begins from the same single row.
 */
package com.zalranex.tvs.module.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalranex.tvs.entity.ReportEntity;
import com.zalranex.tvs.utils.database.DownloadDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OpenPkgServiceTest {
    private static final String PKG = "com.example.adgame";
    private static final ComponentName MAIN = new ComponentName(PKG, PKG + ".MainActivity");
    private Application app;
    private File apk;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The launcher filter makes MAIN resolvable as the package's launch activity, which the
        // first test expects to be started.
        pm.addActivityIfNotPresent(MAIN);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(MAIN, launcher);

        apk = new File(app.getFilesDir(), "adgame.apk");
        // createNewFile returns false when the file already exists, so a leftover APK from an
        // earlier run fails setup instead of being reused.
        assertTrue(apk.createNewFile());
        ContentValues row = new ContentValues();
        row.put("packagename", PKG);
        row.put("path", apk.getPath());
        row.put("adactivateTrackerUrl", "http://download.example/track/activate?ad=7");
        // The first test later expects the path /track/activate with query ad=7 to reach the stub
        // server, the path and query of this URL.
        DownloadDB.getInstance(app).getWritableDatabase().insert("download", null, row);
    }

    @After
    public void tearDown() {
        DownloadDB.getInstance(app).deleteData("packagename", PKG);
        if (stub != null) {
            stub.stop();
        }
    }

    private void installed(String pkg) {
        // Builds the service with the package in the "pkg" extra, then calls create and
        // onStartCommand (flags 0, startId 1) on the test thread.
        Robolectric.buildService(OpenPkgService.class, new Intent().putExtra("pkg", pkg)).create().startCommand(0, 1);
    }

    @Test
    public void adInstalledAppIsReportedCleanedUpAndStarted() throws Exception {
        stub = StubServer.start();
        installed(PKG);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MAIN, started.getComponent());
        assertFalse(apk.exists());
        assertNull(DownloadDB.getInstance(app).selectData("packagename", PKG));
        StubServer.Request report = null;
        // The request is awaited, polling every 20 ms for up to 10 seconds, because it may reach
        // the server after startCommand has returned; if it never arrives, report stays null and
        // the assertion below throws.
        for (long end = System.currentTimeMillis() + 10000; report == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Only the tracker counts: analytics from earlier tests may reach the server too.
            for (StubServer.Request request : stub.received()) {
                // When several tracker requests arrive, the last one in the received list is kept.
                report = request.path.equals("/track/activate") ? request : report;
            }
        }
        assertEquals("ad=7", report.query);
    }

    @Test
    public void otherPackageChangesNothing() {
        // A package with no download row must leave the activity, the APK and the row as they
        // were.
        installed("com.example.other");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(apk.exists());
        assertNotNull(DownloadDB.getInstance(app).selectData("packagename", PKG));
    }

    @Test
    public void reportWithoutOverAndPageTrackersListsNone() {
        // The assertion needs both getters to return non-null arrays, since length on null would
        // throw, and both to be empty, since only a total of 0 passes.
        ReportEntity report = new ReportEntity("k", "u", "r", "7", 5, 1, 9999, 1, "{}", "", null, null, null, 0L, 0L, 0, 0);
        assertEquals(0, report.getDisplayOverTrackerUrl().length + report.getTargetPageShowUrl().length);
    }
}
