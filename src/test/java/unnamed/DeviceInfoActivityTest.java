/*
 * Robolectric tests of DeviceInfoActivity: it shows free and total memory and storage, refreshes
 * them on its refreshExecutor, ends that executor when stopped, and saves a screenshot. Before
 * each test this machine's MemAvailable and root filesystem figures are fed into the shadow
 * ActivityManager and StatFs, so the expected texts are computed from the same numbers. The @After
 * step and the stop test reuse CoreParametersActivityTest's helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.brivelia.tvman.activity.DeviceInfoActivity;
import com.brivelia.tvman.base.App;
import com.brivelia.wifianalyze.R;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DeviceInfoActivity activity;
    private final File root = new File("/");

    /**
     * Memory and storage are the device's: this machine's free memory and root filesystem stand in.
     */
    @Before
    public void thisMachine() {
        // Stays 0 when /proc/meminfo has no MemAvailable line.
        long available = 0;
        for (String line : FileUtil.readLines("/proc/meminfo")) {
            if (line.startsWith("MemAvailable:")) {
                // Removing every non-digit turns "MemAvailable:    1024000 kB" into 1024000, and
                // times 1024 gives bytes.
                available = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        setAvailableMemory(available);
        // Registers the data directory's StatFs as block counts of the root filesystem: total,
        // free and available bytes divided by the shadow's block size, cast to int.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (root.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (root.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (root.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }

    private static void setAvailableMemory(long available) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = available;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @After
    public void stopRefresh() throws Exception {
        CoreParametersActivityTest.stopExecutor(activity, "refreshExecutor");
    }

    @Test
    public void showsThisMachinesMemoryAndStorageAndRefreshesThem() throws Exception {
        long total = new MemoryReader().readMemInfo().getTotalSize();
        activity = Robolectric.setupActivity(DeviceInfoActivity.class);
        String memory = CoreParametersActivityTest.info(activity, R.id.memory);
        assertTrue(memory, memory.endsWith(" free of " + SizeFormatter.formatSize(total, 2)));
        // Total storage is expected rounded down to whole 4096-byte blocks, since StatFs was given
        // block counts rather than bytes.
        assertTrue(CoreParametersActivityTest.info(activity, R.id.rom).endsWith(" free of " + SizeFormatter.formatSize(root.getTotalSpace() / 4096 * 4096, 2)));

        // A quarter free means three quarters used, so after the next refresh the ring must read
        // 75%.
        setAvailableMemory(total / 4);
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SizeFormatter.formatBytes(total / 4) + " free of " + SizeFormatter.formatSize(total, 2),
                CoreParametersActivityTest.info(activity, R.id.memory));
        assertEquals("75%", ((TextView) activity.findViewById(R.id.memory_progress_bar).findViewById(R.id.ring_value)).getText().toString());
    }

    @Test
    public void stoppingTheScreenEndsItsRefreshThread() {
        ActivityController<DeviceInfoActivity> screen = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        activity = screen.get();
        CoreParametersActivityTest.assertStopEndsTheRefresh(screen);
    }

    @Test
    public void screenshotButtonWritesAReadablePng() throws Exception {
        App.screenshotDir = new File(folder.getRoot(), "shots").getPath();
        activity = Robolectric.setupActivity(DeviceInfoActivity.class);
        activity.findViewById(R.id.device_info_button_screenshot).performClick();
        File[] files = new File(App.screenshotDir).listFiles();
        assertEquals(1920, ImageIO.read(files[0]).getWidth());
        assertEquals("Screenshot saved", CoreParametersActivityTest.toast());
    }
}
