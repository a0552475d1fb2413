package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brivelia.tvman.receiver.ExternalStorageBroadcastReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageBroadcastReceiverTest {

    /**
     * Delivers the intent straight to the receiver, runs the main looper so onReceive happens, and
     * returns every broadcast the application has sent so far, a list that grows across calls.
     */
    private static List<Intent> send(String action, File drive) {
        RuntimeEnvironment.getApplication().sendBroadcast(ScreenshotManagerTest.media(action, drive));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void keepsTheMountedPathsAndAnnouncesEachMount() {
        File a = new File("/mnt/usb_a");
        File b = new File("/mnt/usb_b");
        send(Intent.ACTION_MEDIA_MOUNTED, a);
        send(Intent.ACTION_MEDIA_MOUNTED, b);
        List<Intent> sent = send(Intent.ACTION_MEDIA_MOUNTED, a);
        // Paths are kept in mount order with duplicates, so mounting usb_a twice gives it two
        // entries.
        assertEquals(Arrays.asList("/mnt/usb_a", "/mnt/usb_b", "/mnt/usb_a"), ExternalStorageBroadcastReceiver.getMountPaths());
        int mounts = 0;
        for (Intent intent : sent) {
            mounts += ExternalStorageBroadcastReceiver.MOUNT_ACTION.equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(3, mounts);

        // A removal drops one copy of its path and announces nothing.
        int before = sent.size();
        sent = send(Intent.ACTION_MEDIA_REMOVED, a);
        assertEquals(Arrays.asList("/mnt/usb_b", "/mnt/usb_a"), ExternalStorageBroadcastReceiver.getMountPaths());
        // The only new entry is the REMOVED intent this test itself sent, so the receiver sent
        // nothing on removal.
        assertEquals(before + 1, sent.size());
        send(Intent.ACTION_MEDIA_REMOVED, a);
        send(Intent.ACTION_MEDIA_REMOVED, b);
        // Removing every path leaves the shared static list empty for other tests.
        assertEquals(Arrays.asList(), ExternalStorageBroadcastReceiver.getMountPaths());
    }

    @Test
    public void onTheModelThatMountsInsideAFolderAnEmptyDriveKeepsItsMountPoint() throws Exception {
        // On this model the reported path follows the drive's contents: the bare mount point while
        // it is empty, the created subfolder's absolute path once it exists, so the list is worked
        // out when read.
        ShadowBuild.setModel("GIEC_R9");
        File drive = Files.createTempDirectory("usb").toFile();
        send(Intent.ACTION_MEDIA_MOUNTED, drive);
        assertEquals(Arrays.asList(drive.getPath()), ExternalStorageBroadcastReceiver.getMountPaths());
        File folder = new File(drive, "part1");
        folder.mkdir();
        assertEquals(Arrays.asList(folder.getAbsolutePath()), ExternalStorageBroadcastReceiver.getMountPaths());
        // Unmounting clears the static list so later tests start with no drive.
        send(Intent.ACTION_MEDIA_REMOVED, drive);
    }
}
