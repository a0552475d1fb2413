/*
 * Tests two optimize screens under Robolectric with frame callbacks paused, so the main looper
 * clock moves only when the test idles it. `idleTo` advances that clock in 15 ms slices, measured
 * from the shared `start` field. Each check then compares the screen's percentage, its list rows,
 * the result panel and the score against fixed times in the run. The score test sets the stored
 * last-run time directly and calls the static score method. The older screen is run against a
 * shadowed ActivityManager whose memory, processes and installed packages the test sets first. Its
 * background kill happens on another thread, so that test polls in real time before idling the
 * looper.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.connect.CheckInfo;
import com.brivelia.wifianalyze.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptimizeScreensTest {
    /**
     * Uptime in ms when the current run began, the base for every `idleTo` target. It must be
     * reset right after setup and again after each reoptimize click, otherwise later targets would
     * already lie in the past.
     */
    private long start;

    @Before
    public void pauseFrames() {
        // Unpaused, every frame of the list's scroll advances the clock past the step times.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void tvmanScreenRunsTheStepsToTheScoreAndReoptimizes() {
        // Creating, starting and resuming the screen starts its timers, so `start` is read on the
        // very next line.
        Activity activity = Robolectric.setupActivity(OptimizeActivity.class);
        start = SystemClock.uptimeMillis();
        ListView list = activity.findViewById(R.id.optimize_list);
        ListAdapter rows = list.getAdapter();

        // The percentage shown just before each of the first four rows turns done. For example,
        // step 2 idles to 5950 ms, where the screen must show 53% with two rows.
        int[] percents = {28, 53, 72, 99};
        for (int step = 1; step <= 4; step++) {
            // Just before step's row turns done, 3 s after it was added.
            idleTo(step * 3000 - 50);
            assertEquals(percents[step - 1] + "%", text(activity, R.id.optimize_percent));
            // Only the rows reached so far exist, and the newest one is still checking.
            assertEquals(step, rows.getCount());
            assertTrue(((CheckInfo) rows.getItem(step - 1)).isChecking());
            // By step 2 the first row is done: its finish mark is shown and its spinner hidden,
            // while the second row still spins.
            if (step == 2) {
                View done = list.getChildAt(0);
                assertEquals(View.VISIBLE, done.findViewById(R.id.optimize_item_finish).getVisibility());
                assertEquals(View.INVISIBLE, done.findViewById(R.id.optimize_item_checking).getVisibility());
                assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.optimize_item_checking).getVisibility());
            }
        }
        // 14 s is past the fifth row's 3 s, so the whole run has ended by then.
        idleTo(14_000);
        assertFinished(activity, rows);
        // Never optimized before: the longest gap gives the top score.
        assertEquals("+20", text(activity, R.id.optimize_result_value));

        // Reoptimize hides the result, shows the list and spinner again, and restarts with a
        // single row.
        activity.findViewById(R.id.optimize_result_reoptimize).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.optimize_result_layout).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optimize_console_revolve).getVisibility());
        assertEquals(activity.getString(R.string.optimize_scan), text(activity, R.id.optimize_scan));
        assertEquals(1, rows.getCount());
        // Without this reset, `idleTo(14_000)` would return at once, because the clock is already
        // past the first run's 14 s.
        start = SystemClock.uptimeMillis();
        idleTo(14_000);
        assertFinished(activity, rows);
        // Run again at once: no time has passed since the last run.
        assertEquals("+0", text(activity, R.id.optimize_result_value));
    }

    @Test
    public void scoreIsTwoPerTwelveMinutesSinceTheLastRunUpToTwenty() {
        OptimizeActivity activity = Robolectric.setupActivity(OptimizeActivity.class);
        // Worked cases: 700 s is under one 12-minute block, so 0. 720 s is one block, so 2. 1440 s
        // is two blocks, so 4. 7200 s is ten blocks, so 20. 7920 s would be 22 but is capped at
        // 20.
        long[][] secondsAgoAndScore = {{700, 0}, {720, 2}, {1440, 4}, {7200, 20}, {7920, 20}};
        for (long[] c : secondsAgoAndScore) {
            // The stored time is in seconds, so the millisecond clock is divided by 1000 before
            // going back c[0] seconds.
            PreferenceUtil.setOptimizeTime(activity, System.currentTimeMillis() / 1000 - c[0]);
            assertEquals("after " + c[0] + " s", c[1], OptimizeActivity.runComputeScanScore(activity));
        }
    }

    @Test
    public void olderScreenKillsOtherAppsInTheBackgroundAndRunsTheSteps() throws Exception {
        String own = RuntimeEnvironment.getApplication().getPackageName();
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 500 MiB of available memory, since shifting left by 20 multiplies by 1024 × 1024.
        memory.availMem = 500L << 20;
        shadowOf(am).setMemoryInfo(memory);
        // The player is an ordinary app. The systemui package carries FLAG_SYSTEM, so it must be
        // spared.
        installPackage("com.example.player", 0);
        installPackage("com.example.systemui", ApplicationInfo.FLAG_SYSTEM);
        // Three running processes: the player, this app's own ":remote" process, and the system
        // package. Only the player should be killed.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.player", "com.example.player"),
                process(own + ":remote", own), process("com.example.systemui", "com.example.systemui")));

        // Fully qualified, because this package has its own class with the same simple name.
        Activity activity = Robolectric.setupActivity(com.brivelia.wifianalyze.optimize.OptimizeActivity.class);
        start = SystemClock.uptimeMillis();
        // The memory task runs on its own thread: only the other non-system app is killed.
        long deadline = System.currentTimeMillis() + 10_000;
        while (shadowOf(am).getBackgroundPackage() == null && System.currentTimeMillis() < deadline) Thread.sleep(20);
        // The shadow records the package passed to killBackgroundProcesses, so this shows which
        // app was killed.
        assertEquals("com.example.player", shadowOf(am).getBackgroundPackage());

        // 2950 ms is just before the first row turns done, the same point the first test checks.
        idleTo(2950);
        assertEquals("28%", text(activity, R.id.optimize_percent));
        ListAdapter rows = ((ListView) activity.findViewById(R.id.optimize_list)).getAdapter();
        idleTo(14_000);
        assertFinished(activity, rows);
        // The available memory did not change.
        assertEquals("+0", text(activity, R.id.optimize_result_value));

        activity.findViewById(R.id.optimize_result_reoptimize).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.optimize_result_layout).getVisibility());
        assertEquals(1, rows.getCount());
    }

    /**
     * A finished run has five rows, none still checking, and the fifth shows FAIL with its
     * step-five text. The result panel is visible, and the list and spinner are hidden.
     */
    private static void assertFinished(Activity activity, ListAdapter rows) {
        assertEquals("100%", text(activity, R.id.optimize_percent));
        assertEquals(5, rows.getCount());
        for (int i = 0; i < 5; i++) assertFalse(((CheckInfo) rows.getItem(i)).isChecking());
        assertEquals(CheckInfo.CheckResult.FAIL, ((CheckInfo) rows.getItem(4)).getResult());
        assertEquals(activity.getString(R.string.optimize_check_step5), ((CheckInfo) rows.getItem(4)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optimize_result_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.optimize_list).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.optimize_console_revolve).getVisibility());
        assertEquals(activity.getString(R.string.optimize_scan_finish), text(activity, R.id.optimize_scan));
    }

    /**
     * Registers the package in the shadow PackageManager with the given flags, so the screen can
     * tell system apps from others.
     */
    private static void installPackage(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * One package per process. The process name may differ from the package, as with this app's
     * ":remote" process.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, String pkg) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pkgList = new String[] {pkg};
        return info;
    }

    /** Idles in frame-sized steps up to ms after the screen started. */
    private void idleTo(long ms) {
        while (SystemClock.uptimeMillis() < start + ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(15, start + ms - SystemClock.uptimeMillis())));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
