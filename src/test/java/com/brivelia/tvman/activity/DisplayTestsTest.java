/*
 * Drives each display test screen under Robolectric and checks what it shows and how clicks step
 * it forward. Each screen is opened with the same intent the home screen sends. Every test keeps
 * one order: open the screen, read and confirm the tip dialog it shows first, then click through
 * its stages until the activity is finishing. Small helpers read dialog text and solid background
 * colours, and halfwayMove samples an animation's matrix at half its duration to check where the
 * smear test squares travel.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;

@RunWith(RobolectricTestRunner.class)
public class DisplayTestsTest {

    /** The intent HomeActivity sends: the screen, with the menu option id (or null) as "id". */
    private static <T extends Activity> T open(Class<T> screen, Integer optionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The cast picks putExtra(String, Serializable), so a null option id is stored as null
        // rather than unboxed into putExtra(String, int), which would throw.
        intent.putExtra("id", (Serializable) optionId);
        // setup() runs the lifecycle through resume and makes the window visible, so views can be
        // found, focused and clicked at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int color(View view) {
        // The cast also fails the test if the background is anything but a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Reads the tip and confirms it. */
    private static Dialog confirmTip(String expected) {
        // The tip must be the most recently shown dialog when this is called.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(text(tip, R.id.tip_dialog_text).contains(expected));
        tip.findViewById(R.id.tip_dialog_confirm).performClick();
        // Idling runs whatever the confirm click posted, so the first stage is in place before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The tip is returned because the resolution screens show their full-screen picture inside
        // this same dialog.
        return tip;
    }

    @Test
    public void resolution1080PictureShowsFullScreenAfterTheTip() {
        ResolutionTestActivity activity = open(ResolutionTestActivity.class, R.id.display_test_menu_option_1080P);
        View navigation = activity.findViewById(R.id.resolution_test_navigation);
        assertEquals("1080P test", ((TextView) navigation.findViewById(R.id.name)).getText().toString());
        View picture = activity.findViewById(R.id.resolution_test_picture);
        assertEquals("1080P picture", ((TextView) picture.findViewById(R.id.name)).getText().toString());
        picture.requestFocus();
        // Focus gives the option the focus colour and scales it up by 1.1.
        assertEquals(activity.getColor(R.color.option_focus), color(picture.findViewById(R.id.option)));
        assertEquals(1.1f, picture.getScaleX(), 0.01f);

        picture.performClick();
        Dialog tip = confirmTip("1080P (1920×1080)");
        ImageView screen = (ImageView) tip.findViewById(R.id.resolution_test_screen);
        // getCreatedFromResId tells which drawable resource the full-screen image was loaded from.
        assertEquals(R.drawable.resolution_test_1080p_picture, shadowOf(screen.getDrawable()).getCreatedFromResId());
        screen.performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void resolutionUnknownIdFallsBackTo4K() {
        // The picture test's option id is neither 4K nor 1080P, so this checks the default branch.
        ResolutionTestActivity activity = open(ResolutionTestActivity.class, R.id.display_test_menu_option_picture);
        View navigation = activity.findViewById(R.id.resolution_test_navigation);
        assertEquals("4K test", ((TextView) navigation.findViewById(R.id.name)).getText().toString());
        activity.findViewById(R.id.resolution_test_video).performClick();
        Dialog tip = confirmTip("4K (3840×2160)");
        ImageView screen = (ImageView) tip.findViewById(R.id.resolution_test_screen);
        assertEquals(R.drawable.resolution_test_4k_video, shadowOf(screen.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pictureTestStepsThroughGrayLevelsAndGradientsThenLeaves() {
        PictureTestActivity activity = open(PictureTestActivity.class, R.id.display_test_menu_option_picture);
        confirmTip("Gray level test");
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.picture_test);
        int[] grayLevelTops = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        for (int top : grayLevelTops) {
            // The bands are read again on each pass because every click replaces the screen's
            // child.
            ViewGroup bands = (ViewGroup) screen.getChildAt(0);
            assertEquals(0xFF000000, color(bands.getChildAt(0)));
            assertEquals(top, color(bands.getChildAt(bands.getChildCount() - 1)));
            screen.performClick();
        }
        // After three clicks the bands are gone and four gradient stages follow, each a background
        // gradient from the first colour to the listed end colour.
        int[] gradientEnds = {0xFFFFFFFF, 0xFFFF0000, 0xFF0000FF, 0xFF00FF00};
        for (int end : gradientEnds) {
            assertEquals(0, screen.getChildCount());
            int[] colors = ((GradientDrawable) screen.getBackground()).getColors();
            assertEquals(0xFF000000, colors[0]);
            assertEquals(end, colors[1]);
            assertFalse(activity.isFinishing());
            screen.performClick();
        }
        // Seven clicks in all (three band stages and four gradients) finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lightLeakAndDeadPixelStepThroughTheirColoursThenLeave() {
        // Each case holds the option id, text the tip must contain and the colours shown in order.
        Object[][] cases = {
                {R.id.display_test_menu_option_light_leak, "黑、白", new int[] {0xFF000000, 0xFFFFFFFF}},
                {R.id.display_test_menu_option_dead_pixel, "亮点、暗点", new int[] {0xFFFF0000, 0xFF00FF00,
                        0xFF0000FF, 0xFFFFFF00, 0xFF000000, 0xFFFFFFFF, 0xFF808080}}};
        for (Object[] test : cases) {
            // A new activity is built per case, so each one starts at its first colour.
            LightLeakAndDeadPixelTestActivity activity = open(LightLeakAndDeadPixelTestActivity.class, (Integer) test[0]);
            confirmTip((String) test[1]);
            View screen = activity.findViewById(R.id.light_leak_and_dead_pixel_test);
            for (int expected : (int[]) test[2]) {
                assertFalse(activity.isFinishing());
                assertEquals(expected, color(screen));
                screen.performClick();
            }
            // Each click shows the next colour, and the click after the last colour finishes the
            // screen.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void smearTestMovesSquaresAcrossThenDownThenLeaves() {
        // The smear test takes no option id.
        SmearTestActivity activity = open(SmearTestActivity.class, null);
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.smear_test);
        assertEquals(0xFF000000, color(screen));
        confirmTip("白色立方体");
        // Tip closed: the squares cross the screen.
        float[] move = halfwayMove(((ViewGroup) screen.getChildAt(0)).findViewById(R.id.smear_test_first));
        // Halfway through, the first square has moved 960 pixels right, half the 1920-pixel parent
        // width passed to initialize, and not at all down.
        assertEquals(960, move[Matrix.MTRANS_X], 1);
        assertEquals(0, move[Matrix.MTRANS_Y], 1);

        // The second stage replaces the screen's single child.
        screen.performClick();
        View test = screen.getChildAt(0);
        assertEquals(1, screen.getChildCount());
        int[] squares = {R.id.smear_test_first, R.id.smear_test_second, R.id.smear_test_third,
                R.id.smear_test_fourth, R.id.smear_test_fifth};
        for (int i = 0; i < squares.length; i++) {
            // The five squares run for 5000, 4000, 3000, 2000 and 1000 ms, so each square after
            // the first is one second quicker.
            assertEquals(5000 - i * 1000, test.findViewById(squares[i]).getAnimation().getDuration());
        }
        move = halfwayMove(test.findViewById(R.id.smear_test_fifth));
        assertEquals(0, move[Matrix.MTRANS_X], 1);
        // Halfway, the fifth square is 540 pixels down, half the 1080-pixel parent height, with no
        // horizontal move.
        assertEquals(540, move[Matrix.MTRANS_Y], 1);
        assertFalse(activity.isFinishing());
        screen.performClick();
        assertTrue(activity.isFinishing());
    }

    /** Where the view's animation has moved it halfway through one run. */
    private static float[] halfwayMove(View view) {
        Animation animation = view.getAnimation();
        // The view is given a 120 by 120 size and a 1920 by 1080 parent so relative translations
        // resolve to fixed pixels.
        animation.initialize(120, 120, 1920, 1080);
        // With the start at 0, half the duration is the halfway point of the first run.
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(animation.getDuration() / 2, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values;
    }
}
