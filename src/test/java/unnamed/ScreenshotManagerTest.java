/*
 * Robolectric tests of the screenshot grid and detail screens over a temporary folder holding
 * three small PNGs and a text file. The grid lists the images and opens the detail screen with a
 * position extra; the detail screen saves a copy to a mounted USB drive, learned from the storage
 * receiver's broadcasts, and deletes files one at a time, moving to another image and making the
 * open grid follow. Mount and removal broadcasts are paired so the receiver's static path list
 * ends each test empty.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.tvman.activity.ScreenshotActivity;
import com.brivelia.tvman.activity.ScreenshotDetailActivity;
import com.brivelia.tvman.base.App;
import com.brivelia.tvman.receiver.ExternalStorageBroadcastReceiver;
import com.brivelia.wifianalyze.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File[] shots;

    @Before
    public void threeScreenshots() throws Exception {
        // App.screenshotPath points both screens at this folder; the text file is there to prove
        // only images are listed.
        App.screenshotPath = folder.newFolder("shots").getPath();
        for (String name : new String[]{"2024-01-01_10-00-00.png", "2024-01-01_10-00-01.png", "2024-01-01_10-00-02.png"}) {
            ImageIO.write(new BufferedImage(192, 108, BufferedImage.TYPE_INT_RGB), "png", new File(App.screenshotPath, name));
        }
        new File(App.screenshotPath, "notes.txt").createNewFile();
        // shots holds just the three PNGs because imageFilter leaves notes.txt out.
        shots = new File(App.screenshotPath).listFiles(FileUtil.imageFilter());
    }

    /**
     * What the system sends the manifest's receiver for a USB drive. Robolectric's receiver
     * filter drops the manifest's file scheme, so the intent names the receiver.
     */
    static Intent media(String action, File drive) {
        return new Intent(action, Uri.fromFile(drive)).setClass(RuntimeEnvironment.getApplication(), ExternalStorageBroadcastReceiver.class);
    }

    /**
     * setup runs the full lifecycle, so the returned detail screen already shows the file at
     * position.
     */
    private static ScreenshotDetailActivity detail(int position) {
        return Robolectric.buildActivity(ScreenshotDetailActivity.class,
                new Intent().putExtra("position", position)).setup().get();
    }

    private static Bitmap shown(ScreenshotDetailActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.screenshot_detail_image)).getDrawable()).getBitmap();
    }

    @Test
    public void gridShowsTheScreenshotsAndOpensTheClickedOne() {
        ScreenshotActivity grid = Robolectric.setupActivity(ScreenshotActivity.class);
        GridView gridView = (GridView) grid.findViewById(R.id.screenshot_grid_view);
        // Three items, not four: the text file is not shown.
        assertEquals(3, gridView.getAdapter().getCount());
        // Clicking position 1 must start the detail screen with position 1 in its extras.
        gridView.performItemClick(null, 1, 1);
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(ScreenshotDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void emptyFolderShowsTheTip() {
        for (File shot : shots) {
            shot.delete();
        }
        ScreenshotActivity grid = Robolectric.setupActivity(ScreenshotActivity.class);
        assertEquals(View.GONE, grid.findViewById(R.id.screenshot_grid_view).getVisibility());
        assertEquals("No screenshots yet", ((TextView) grid.findViewById(R.id.screenshot_none_tip)).getText().toString());
    }

    @Test
    public void saveSaysNoDriveThenCopiesToTheMountedOne() throws Exception {
        ScreenshotDetailActivity activity = detail(2);
        // The test expects the shown bitmap at 1280 by 720 although the file was written at 192 by
        // 108.
        assertEquals(1280, shown(activity).getWidth());
        assertEquals(720, shown(activity).getHeight());
        activity.findViewById(R.id.screenshot_detail_button_save).performClick();
        SaveDialog dialog = (SaveDialog) ShadowDialog.getLatestDialog();
        // With no drive mounted the save dialog shows only the tip.
        assertEquals("No USB drive is inserted", ((TextView) dialog.findViewById(R.id.screenshot_save_tip)).getText().toString());

        File usb = folder.newFolder("usb");
        // The mount arrives while the dialog is open, and the dialog's drive list has to update
        // and become visible without being reopened.
        RuntimeEnvironment.getApplication().sendBroadcast(media(Intent.ACTION_MEDIA_MOUNTED, usb));
        shadowOf(Looper.getMainLooper()).idle();
        ListView drives = (ListView) dialog.findViewById(R.id.screenshot_save_list);
        assertEquals(View.VISIBLE, drives.getVisibility());
        assertEquals(usb.getPath(), drives.getAdapter().getItem(0));
        // Choosing the drive copies the file under its own name, byte for byte, and toasts the
        // copy's path.
        drives.performItemClick(null, 0, 0);
        File copy = new File(usb, shots[2].getName());
        assertArrayEquals(Files.readAllBytes(shots[2].toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Saved to " + copy.getPath(), CoreParametersActivityTest.toast());
        // The matching removal leaves the receiver's static path list empty for other tests.
        RuntimeEnvironment.getApplication().sendBroadcast(media(Intent.ACTION_MEDIA_REMOVED, usb));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Deleting takes two clicks: the button opens a dialog and its confirm button deletes.
     */
    private static void delete(ScreenshotDetailActivity activity) {
        activity.findViewById(R.id.screenshot_detail_button_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.screenshot_delete_confirm).performClick();
    }

    @Test
    public void deleteShowsTheNextThenLeavesAndTheGridFollows() {
        ScreenshotActivity grid = Robolectric.setupActivity(ScreenshotActivity.class);
        GridView gridView = (GridView) grid.findViewById(R.id.screenshot_grid_view);
        ScreenshotDetailActivity activity = detail(1);

        // Deleting the middle file keeps the index, which now holds the next file, shots[2], while
        // the open grid drops to two items.
        delete(activity);
        assertTrue(!shots[1].exists() && shots[0].exists() && shots[2].exists());
        assertEquals(2, gridView.getAdapter().getCount());
        assertEquals(shots[2], ScreenshotDetailActivity.getScreenshotFiles(activity)[ScreenshotDetailActivity.getPosition(activity)]);

        // With [shots[0], shots[2]] at index 1, deleting the last entry moves back to shots[0] and
        // the grid drops to one.
        delete(activity);
        assertEquals(shots[0], ScreenshotDetailActivity.getScreenshotFiles(activity)[ScreenshotDetailActivity.getPosition(activity)]);
        assertEquals(1, gridView.getAdapter().getCount());

        // Deleting the only file finishes the detail screen and switches the grid to its empty
        // tip.
        delete(activity);
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, gridView.getVisibility());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.screenshot_none_tip).getVisibility());
    }
}
