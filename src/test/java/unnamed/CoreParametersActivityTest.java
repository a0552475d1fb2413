/*
 * Robolectric tests of CoreParametersActivity: it shows this machine's core count, GPU renderer
 * and per-core clocks, refreshes clocks and usage from a background refreshExecutor, shuts that
 * executor down when stopped, and saves a 1920x1080 PNG screenshot. Each test keeps the started
 * screen in activity so the @After step can shut its executor down through reflection. The static
 * helpers stopExecutor, assertStopEndsTheRefresh, info and toast are shared with the other screen
 * tests in this package.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelia.tvman.activity.CoreParametersActivity;
import com.brivelia.tvman.base.App;
import com.brivelia.wifianalyze.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CoreParametersActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private CoreParametersActivity activity;

    /**
     * Storing the screen in the field is what lets stopRefresh find its executor after the test.
     */
    private CoreParametersActivity start() {
        return activity = Robolectric.setupActivity(CoreParametersActivity.class);
    }

    /**
     * A screen left started keeps its refresh executor; stop it so it does not run into other tests.
     */
    @After
    public void stopRefresh() throws Exception {
        stopExecutor(activity, "refreshExecutor");
    }

    /**
     * Reads the private executor by field name; shutdownNow interrupts the refresh task and the
     * two-second wait lets its thread end before the next test starts.
     */
    static void stopExecutor(Object activity, String field) throws Exception {
        ExecutorService executor = ReflectionHelpers.getField(activity, field);
        executor.shutdownNow();
        executor.awaitTermination(2, TimeUnit.SECONDS);
    }

    /** Stopping the screen ends its refresh thread; starting it again gives it a new one. */
    static void assertStopEndsTheRefresh(ActivityController<?> screen) {
        // The executor is captured before stopping because restart puts a new one in the field:
        // the old one being shut down proves stop ended it, the new one being live proves start
        // made a fresh one.
        ExecutorService running = ReflectionHelpers.getField(screen.get(), "refreshExecutor");
        screen.pause().stop();
        assertTrue(running.isShutdown());
        screen.restart().start().resume();
        assertFalse(((ExecutorService) ReflectionHelpers.getField(screen.get(), "refreshExecutor")).isShutdown());
    }

    /**
     * Each item is a row layout holding its own R.id.info, so the lookup is made inside that row;
     * a search from the activity would find the first row's text instead.
     */
    static String info(android.app.Activity activity, int item) {
        return ((TextView) activity.findViewById(item).findViewById(R.id.info)).getText().toString();
    }

    /**
     * Depends on the latest toast having a TextView as its view.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void showsThisMachinesCpuAndRefreshesClocksEverySecond() throws Exception {
        // Counts the lines of /proc/cpuinfo that start with "processor", so eight such lines make
        // the expected text "8 cores".
        int processors = 0;
        for (String line : FileUtil.readLines("/proc/cpuinfo")) {
            processors += line.startsWith("processor") ? 1 : 0;
        }
        start();
        assertEquals(processors + " cores", info(activity, R.id.cpu_cores));
        assertEquals(GpuInfo.getInstance().getRenderer(), info(activity, R.id.gpu_renderer));
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.cpu_current_clock);
        // Two cores per row, rounded up: 8 cores give 4 rows, 7 cores also give 4.
        assertEquals((processors + 1) / 2, rows.getChildCount());
        TextView clock = (TextView) rows.getChildAt(0).findViewById(R.id.info_1);
        TextView usage = (TextView) activity.findViewById(R.id.cpu_progress_bar).findViewById(R.id.ring_value);
        assertTrue(clock.getText().toString().endsWith(" MHz"));
        assertTrue(usage.getText().toString().endsWith("%"));

        // Blanking both texts means the checks below pass only if a refresh tick rewrote them.
        clock.setText("");
        usage.setText("");
        // Waits past a one-second tick, then runs the main looper so the updates posted from the
        // refresh thread reach the views.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clock.getText().toString().endsWith(" MHz"));
        assertTrue(usage.getText().toString().endsWith("%"));
    }

    @Test
    public void stoppingTheScreenEndsItsRefreshThread() {
        ActivityController<CoreParametersActivity> screen = Robolectric.buildActivity(CoreParametersActivity.class).setup();
        activity = screen.get();
        assertStopEndsTheRefresh(screen);
    }

    @Test
    public void oddCoreCountGetsALastRowOfOne() {
        // The shared CpuInfo is used as read; an even machine gets one core more for this test.
        CpuInfo cpuInfo = new CpuInfoReader().readCpuInfo();
        int cores = cpuInfo.coreCount;
        // OR with 1 sets the lowest bit: 8 becomes 9 and 7 stays 7, so the count is always odd;
        // the finally block restores it because the CpuInfo is shared with later tests.
        cpuInfo.coreCount = cores | 1;
        try {
            start();
            ViewGroup rows = (ViewGroup) activity.findViewById(R.id.cpu_current_clock);
            // With 9 cores: 4 full rows of two plus a last row holding core 9 alone, 9 / 2 + 1 =
            // 5.
            assertEquals((cores | 1) / 2 + 1, rows.getChildCount());
            View last = rows.getChildAt(rows.getChildCount() - 1);
            assertEquals("Core " + (cores | 1), ((TextView) last.findViewById(R.id.title_1)).getText().toString());
            // A row with one core hides its second clock instead of leaving it blank.
            assertEquals(View.GONE, last.findViewById(R.id.info_2).getVisibility());
            assertTrue(((TextView) last.findViewById(R.id.info_1)).getText().toString().endsWith(" MHz"));
        } finally {
            cpuInfo.coreCount = cores;
        }
    }

    @Test
    public void screenshotButtonWritesAReadablePng() throws Exception {
        // The "shots" folder does not exist yet, so the click must create it before writing the
        // single file.
        App.screenshotDir = new File(folder.getRoot(), "shots").getPath();
        start();
        activity.findViewById(R.id.core_parameters_button_screenshot).performClick();
        File[] files = new File(App.screenshotDir).listFiles();
        assertEquals(1, files.length);
        BufferedImage png = ImageIO.read(files[0]);
        assertEquals(1920, png.getWidth());
        assertEquals(1080, png.getHeight());
        assertEquals("Screenshot saved", toast());
    }

    @Test
    public void unwritableFolderShowsTheFailure() throws Exception {
        // newFile makes a regular file, so no "shots" folder can be created under it and the save
        // has to fail and say so.
        App.screenshotDir = new File(folder.newFile("not-a-folder"), "shots").getPath();
        start();
        activity.findViewById(R.id.core_parameters_button_screenshot).performClick();
        assertEquals("Screenshot could not be saved", toast());
    }
}
