/*
 * Exercises the TV home screen with D-pad keys only: its three rows of item grids, focus moves and
 * the scrolling they cause, the screen each item opens, and the update panel fed by a stub server.
 * open() builds the activity, waits for the update check thread, runs the main looper and makes
 * sure the first focus is held. press() sends a key pair and, when nothing handles an arrow, does
 * the focus search the framework would. The server is started lazily by offer before open, so the
 * update check reaches it, and it is stopped after each test; row, item and panel find views by
 * id.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.tvman.ui.MyScrollView;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.ui.MyGridLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;
import stubserver.UpdateRoute;
import unnamed.UpdateCheckThread;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The array order is the row index that row(), item() and every assertion use.
     */
    private static final int[] ROWS = {R.id.home_item_wifi, R.id.home_item_knife, R.id.home_item_system};
    /**
     * Only these keys are mapped to focus directions in press(); BACK is passed as its own key
     * code.
     */
    private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_DPAD_CENTER;

    /**
     * The server stays null in tests that offer no update, so stopServer checks for null.
     */
    private StubServer server;
    /**
     * Replaced on every call to open(), including repeated opens inside one test.
     */
    private HomeActivity activity;

    /**
     * This runs before any activity is built, so every screen starts outside touch mode.
     */
    @Before
    public void noTouch() {
        // A TV has no touch screen: keys move the focus.
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void showsThreeRowsWithNamesTotalsAndItems() throws Exception {
        open();
        String[] rowNames = {"WiFi", "Display", "System"};
        int[] nameArrays = {R.array.home_name_wifi, R.array.home_name_knife, R.array.home_name_system};
        // Five, six and four items; their sum of 15 matches the count checked when every item is
        // opened.
        int[] counts = {5, 6, 4};
        for (int r = 0; r < 3; r++) {
            assertEquals(rowNames[r], text(row(r), R.id.home_item_name));
            assertEquals(String.valueOf(counts[r]), text(row(r), R.id.home_item_total));
            // The index label is one-based in the row holding focus and reads 0 in the other rows.
            assertEquals(r == 0 ? "1" : "0", text(row(r), R.id.home_item_index));
            ViewGroup grid = row(r).findViewById(R.id.home_item_gridview);
            assertEquals(counts[r], grid.getChildCount());
            String[] names = activity.getResources().getStringArray(nameArrays[r]);
            for (int i = 0; i < counts[r]; i++) {
                View item = grid.getChildAt(i);
                assertEquals(names[i], text(item, R.id.item_home_name));
                assertTrue(((ImageView) item.findViewById(R.id.item_home_icon)).getDrawable() != null);
                // Laid out whole inside its row, not cut to the row's first, unmeasured size.
                assertTrue(item.getHeight() > 0 && item.getBottom() <= grid.getHeight());
            }
        }
        assertTrue(item(0, 0).isFocused());
        ViewGroup parent = activity.findViewById(R.id.home_scroll_parent);
        // The focused row is the last child of the scroll parent, so it draws over the others.
        assertSame(row(0), parent.getChildAt(parent.getChildCount() - 1));
    }

    @Test
    public void rightMovesWithinTheRowWhichScrollsFromTheFifthItem() throws Exception {
        open();
        // Moves to the display row, which has six items, so the fifth item can be reached with one
        // more to its right.
        press(DOWN);
        float big = activity.getResources().getDimension(R.dimen.homeActivity_item_name_scale_size);
        float normal = activity.getResources().getDimension(R.dimen.homeActivity_item_name_size);
        // One slot is an item's width plus its margin on both sides: the distance the row scrolls
        // per item.
        int slot = activity.getResources().getDimensionPixelSize(R.dimen.homeActivity_item_width)
                + 2 * activity.getResources().getDimensionPixelSize(R.dimen.homeActivity_item_margin);
        View scroll = row(1).findViewById(R.id.home_item_horizonScroll);
        // Four presses reach index 4: at i = 1 to 3 the scroll stays at 0, and at i = 4 it is
        // exactly one slot.
        for (int i = 1; i < 5; i++) {
            press(RIGHT);
            // Let the smooth scroll run out and draw a frame, which moves the scroll to its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            activity.getWindow().getDecorView().draw(new Canvas());
            assertTrue(item(1, i).isFocused());
            assertEquals(big, nameSize(item(1, i)), 0.01);
            assertEquals(normal, nameSize(item(1, i - 1)), 0.01);
            assertEquals(String.valueOf(i + 1), text(row(1), R.id.home_item_index));
            assertEquals("0", text(row(0), R.id.home_item_index));
            // From the fifth item on, the focused item stays fourth from the left.
            assertEquals(i < 4 ? 0 : slot, scroll.getScrollX());
        }
    }

    @Test
    public void aRowRefilledWithFewerItemsThanTheFocusedIndexStillDraws() throws Exception {
        open();
        // Two presses leave focus on index 2 of the WiFi row before the grid is given a
        // single-item adapter.
        press(RIGHT);
        press(RIGHT);
        MyScrollView grid = row(0).findViewById(R.id.home_item_gridview);
        grid.setAdapter(new MyGridLayout.GridAdatper() {
            public View getView(int pos) {
                View view = new View(activity);
                view.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
                return view;
            }

            public int getCount() {
                return 1;
            }
        });
        // The test passes only if drawing completes with a stored focus index beyond the new item
        // count, and the grid then holds the one new child.
        activity.getWindow().getDecorView().draw(new Canvas());
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void downAndUpChangeRowsUntilTheLastAndFirstRow() throws Exception {
        open();
        // Focus starts on item 1, so each row change is shown to land on item 0 rather than keep
        // the column.
        press(RIGHT);
        ViewGroup parent = activity.findViewById(R.id.home_scroll_parent);
        int[] keys = {DOWN, DOWN, DOWN, UP, UP, UP};
        int[] rows = {1, 2, 2, 1, 0, 0};
        // The arrays run in parallel: key pressed, row expected after it, and whether the rows are
        // slid up; DOWN on the last row and UP on the first leave the row unchanged.
        boolean[] slid = {false, true, true, true, false, false};
        for (int k = 0; k < keys.length; k++) {
            press(keys[k]);
            // 300 ms lets the slide animation run to its end before the position is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            int current = rows[k];
            assertTrue(item(current, 0).isFocused());
            assertSame(row(current), parent.getChildAt(parent.getChildCount() - 1));
            // The rows are taller than the window: entering the system row slides them up to its
            // bottom, and only going back to the wifi row slides them down.
            float bottom = activity.getWindow().getDecorView().getHeight() - parent.getHeight();
            assertEquals(slid[k] ? bottom : 0, parent.getY(), 0.5);
            for (int r = 0; r < 3; r++) {
                assertEquals(r == current ? "1" : "0", text(row(r), R.id.home_item_index));
                // Item 1 can take focus only in the current row.
                assertEquals(r == current, item(r, 1).isFocusable());
            }
        }
        assertTrue(parent.getHeight() > activity.getWindow().getDecorView().getHeight());
    }

    @Test
    public void okOnEachItemOpensItsScreen() throws Exception {
        open();
        // Entries follow row order (five WiFi, six display, four system), each with the option id
        // the intent must carry, or null.
        Object[][] expected = {
                {ChannelActivity.class, null}, {MeterActivity.class, null}, {SpeedActivity.class, null},
                {ConnectActivity.class, null}, {OptimizeActivity.class, null},
                {ResolutionTestActivity.class, R.id.display_test_menu_option_4K},
                {ResolutionTestActivity.class, R.id.display_test_menu_option_1080P},
                {PictureTestActivity.class, R.id.display_test_menu_option_picture},
                {LightLeakAndDeadPixelTestActivity.class, R.id.display_test_menu_option_light_leak},
                {LightLeakAndDeadPixelTestActivity.class, R.id.display_test_menu_option_dead_pixel},
                {SmearTestActivity.class, null},
                {CoreParametersActivity.class, null}, {DeviceInfoActivity.class, null},
                {ScreenshotActivity.class, null}, {AboutActivity.class, null}};
        int n = 0;
        // The loop's update presses DOWN after each row, and the inner loop presses RIGHT after
        // each item, so focus walks every item once.
        for (int r = 0; r < 3; r++, press(DOWN)) {
            for (int i = 0; i < ((ViewGroup) item(r, 0).getParent()).getChildCount(); i++, n++, press(RIGHT)) {
                assertTrue(item(r, i).isFocused());
                press(OK);
                // Taking the next started intent removes it, so each OK press is matched to
                // exactly one launch.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(((Class<?>) expected[n][0]).getName(), started.getComponent().getClassName());
                assertEquals(expected[n][1], started.getSerializableExtra("id"));
            }
        }
        // 15 confirms that every item in every row was opened.
        assertEquals(15, n);
    }

    @Test
    public void newerVersionShowsThePanelAndConfirmDownloadsAndInstallsIt() throws Exception {
        // 1.5 × 1048576 bytes, which the panel shows as 1.50MB.
        byte[] apk = new byte[3 * 1048576 / 2];
        for (int i = 0; i < apk.length; i++) {
            // Varied byte values make the later byte-for-byte comparison catch a truncated or
            // reordered download.
            apk[i] = (byte) (i * 31 + (i >> 8));
        }
        // Version code 2 is newer than the installed app, unlike codes 0 and 1, which show no
        // panel.
        offer(2, "2.0", false, apk);
        open();
        assertEquals("Notes", text(panel(), R.id.update_content_value));
        assertEquals("New version: 2.0", text(panel(), R.id.update_newversion_value));
        assertEquals("1.50MB", text(panel(), R.id.update_package_size));
        assertTrue(activity.findViewById(R.id.update_confirm).isFocused());

        press(OK);
        // Confirm switches the panel from its first page to the progress page.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.update_first).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_second).getVisibility());
        Intent installer = null;
        // Polls for up to 400 × 25 ms, that is 10 seconds, running the main looper each time so
        // posted progress and the install launch are handled.
        for (int i = 0; i < 400 && installer == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            installer = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file named in the install intent must hold exactly the bytes the stub server sent.
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.update_progressBar)).getProgress());
    }

    @Test
    public void cancelOrBackHidesAPanelThatIsNotForcedAndTheRowGetsFocus() throws Exception {
        // One offer serves both opens in the loop, since the server persists until the test ends.
        offer(5, "5.0", false, new byte[10]);
        // The first pass closes the panel with the cancel button and the second with the back key.
        for (int key : new int[]{OK, KeyEvent.KEYCODE_BACK}) {
            open();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.update_cancel).getVisibility());
            if (key == OK) {
                // RIGHT moves focus from confirm to cancel.
                press(RIGHT);
                assertTrue(activity.findViewById(R.id.update_cancel).isFocused());
            }
            press(key);
            assertEquals(View.GONE, panel().getVisibility());
            assertTrue(item(0, 0).isFocused());
            // A further RIGHT reaching item 1 shows the row handles keys again once the panel is
            // gone.
            press(RIGHT);
            assertTrue(item(0, 1).isFocused());
        }
    }

    @Test
    public void forcedUpdateHidesCancelAndBackKeepsThePanel() throws Exception {
        offer(2, "2.0", true, new byte[10]);
        open();
        // A forced update has no cancel button, and the back key leaves the panel showing.
        assertEquals(View.GONE, activity.findViewById(R.id.update_cancel).getVisibility());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, panel().getVisibility());
    }

    @Test
    public void olderOrEqualVersionShowsNoPanel() throws Exception {
        for (int version = 0; version <= 1; version++) {
            offer(version, "0." + version, false, new byte[10]);
            open();
            // The panel is never inflated, so its first page is missing from the view tree.
            assertNull(activity.findViewById(R.id.update_first));
        }
        // Exactly one check request per open still reached the server, so the missing panel is not
        // due to a skipped check.
        assertEquals(2, server.received().stream().filter(r -> r.path.equals("/update/check")).count());
    }

    private void offer(int versionCode, String versionName, boolean forced, byte[] apk) throws Exception {
        // The first offer starts the server and later offers reuse it.
        if (server == null) {
            server = StubServer.start();
        }
        UpdateRoute.offer(server, versionCode, versionName, forced, "Notes", apk);
    }

    /** Starts the home screen, waits for its update check and takes the OpenGL probe it starts first. */
    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The update check runs on an UpdateCheckThread; joining it, for up to 10 seconds, lets
        // its result be posted before the looper is idled.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UpdateCheckThread) {
                thread.join(10000);
            }
        }
        // Idling runs the posted check result, such as showing the update panel.
        shadowOf(Looper.getMainLooper()).idle();
        // On a TV the screen's requestFocus calls take at once; on this host views not yet attached
        // report touch mode and refuse them, so repeat the one that holds now.
        View first = panel() != null ? activity.findViewById(R.id.update_confirm) : item(0, 0);
        if (!first.isFocused()) {
            first.requestFocus();
        }
        // HomeActivity starts OpenGLActivity for result with request code 1 before anything else;
        // reading it from both the started list and the for-result list leaves only the launches a
        // test causes itself.
        Intent probe = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenGLActivity.class.getName(), probe.getComponent().getClassName());
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** A key down and up; an arrow nothing handles moves the focus, as ViewRootImpl does. */
    private void press(int keyCode) {
        View root = activity.getWindow().getDecorView();
        // OK and BACK map to 0, so they never trigger a focus search.
        int direction = keyCode == RIGHT ? View.FOCUS_RIGHT : keyCode == UP ? View.FOCUS_UP
                : keyCode == DOWN ? View.FOCUS_DOWN : 0;
        // dispatchKeyEvent returns false when no view consumed the key down; only then is the
        // focus moved by hand.
        if (!root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)) && direction != 0) {
            View next = root.findFocus().focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        // The key up is always sent, so views acting on a whole press, such as OK, see it
        // complete.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Idling runs any work the key posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int row) {
        return activity.findViewById(ROWS[row]);
    }

    private View item(int row, int index) {
        // The grid's children are the item views in adapter order.
        return ((ViewGroup) row(row).findViewById(R.id.home_item_gridview)).getChildAt(index);
    }

    private View panel() {
        View first = activity.findViewById(R.id.update_first);
        // Returns null when the panel was never inflated, which open() uses to choose the first
        // view to focus.
        return first == null ? null : (View) first.getParent();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static float nameSize(View item) {
        return ((TextView) item.findViewById(R.id.item_home_name)).getTextSize();
    }
}
