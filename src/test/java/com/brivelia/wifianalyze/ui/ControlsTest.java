/*
 * Exercises custom views under Robolectric. It checks MyGridLayout's centred tile layout, the
 * focus-driven enlargement and drawing order, and the wrap-content sizing. It also checks that
 * both typeface text views load a non-default font and can measure and draw, and that BasicToast
 * shows its text with the expected duration, gravity and offset. `draw` renders a view into a
 * bitmap, so each view's drawing code runs.
 */
package com.brivelia.wifianalyze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelia.wifianalyze.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Five tiles. With three columns that makes two rows, three tiles and then two.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static void draw(View view) {
        // The bitmap takes the view's current size, so the view must be laid out before drawing.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void gridLaysTilesOutCenteredAndDrawsTheFocusedOneEnlargedOnTop() {
        // The positions checked below use the margin from the dimen resource, not this attribute's
        // value.
        MyGridLayout grid = new MyGridLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemMargin, "5").addAttribute(R.attr.numColumns, "3").build());
        grid.setGridAdapter(new MyGridLayout.GridAdatper() {
            @Override
            public View getView(int pos) {
                View tile = new View(activity);
                tile.setFocusable(true);
                tile.setBackgroundColor(COLORS[pos]);
                return tile;
            }

            @Override
            public int getCount() {
                return COLORS.length;
            }
        });
        activity.setContentView(grid);
        // A focusable view outside the grid, so focus can later leave it.
        View outside = new View(activity);
        outside.setFocusable(true);
        activity.addContentView(outside, new FrameLayout.LayoutParams(10, 10));
        // Idling runs the pending measure and layout passes.
        shadowOf(Looper.getMainLooper()).idle();

        int w = activity.getResources().getDimensionPixelSize(R.dimen.homeActivity_item_width);
        int h = activity.getResources().getDimensionPixelSize(R.dimen.homeActivity_item_height);
        int m = activity.getResources().getDimensionPixelSize(R.dimen.homeActivity_item_margin);
        // The tile block is centred. For example, a 1000 px wide grid with w = 200 and m = 10
        // gives left = (1000 − 620) / 2 = 190.
        int left = (grid.getWidth() - 3 * w - 2 * m) / 2;
        int top = (grid.getHeight() - 2 * h - m) / 2;
        assertEquals(left + w + m, grid.getChildAt(1).getLeft());
        assertEquals(top, grid.getChildAt(1).getTop());
        assertEquals(left + w + m, grid.getChildAt(4).getLeft());
        assertEquals(top + h + m, grid.getChildAt(4).getTop());

        grid.getChildAt(0).requestFocusFromTouch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getChildAt(0).isSelected());
        // The focused tile grows by a quarter of w, rounded down to an even number so both sides
        // get the same share. For example, w = 210 gives 52, so 262.
        assertEquals(w + w / 4 / 2 * 2, grid.getChildAt(0).getWidth());
        // The enlarged first tile reaches into its right neighbour, so it is drawn last.
        assertEquals(0, grid.getChildDrawingOrder(COLORS.length, COLORS.length - 1));
        // With the focused child last, the drawing order shifts the others forward: slot 0 draws
        // child 1.
        assertEquals(1, grid.getChildDrawingOrder(COLORS.length, 0));
        draw(grid);

        // Focus leaving the grid shrinks the tile back.
        outside.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(w, grid.getChildAt(0).getWidth());
    }

    @Test
    public void wrappedGridMeasuresAllItsTiles() {
        // No attributes, so the grid uses its defaults; three tiles still come out as two columns
        // by two rows.
        MyGridLayout grid = new MyGridLayout(activity);
        grid.setGridAdapter(new MyGridLayout.GridAdatper() {
            @Override
            public View getView(int pos) {
                return new View(activity);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        int w = activity.getResources().getDimensionPixelSize(R.dimen.homeActivity_item_width);
        int h = activity.getResources().getDimensionPixelSize(R.dimen.homeActivity_item_height);
        int m = activity.getResources().getDimensionPixelSize(R.dimen.homeActivity_item_margin);
        // Two columns and two rows, the first tile in the corner.
        assertEquals(2 * w + m, grid.getWidth());
        assertEquals(2 * h + m, grid.getHeight());
        assertEquals(0, grid.getChildAt(0).getLeft());
        // The third tile starts the second row.
        assertEquals(h + m, grid.getChildAt(2).getTop());
    }

    @Test
    public void bothTypefaceTextViewsUseTheBundledFont() {
        TextView[] views = {
                new MyTypefaceTextView(activity, Robolectric.buildAttributeSet().build()),
                new com.brivelia.tvman.ui.MyTypefaceTextView(activity, Robolectric.buildAttributeSet().build())};
        for (TextView view : views) {
            // Both classes must set a typeface other than the default while being constructed.
            assertNotEquals(Typeface.DEFAULT, view.getTypeface());
            view.setText("88.8");
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            assertTrue(view.getWidth() > 0);
            draw(view);
        }
    }

    @Test
    public void basicToastShowsTheTextWithTheSharedDefaults() {
        // Set through the static setter before showing.
        BasicToast.setDuration(Toast.LENGTH_LONG);
        BasicToast.show(activity, "Network connected");

        Toast toast = ShadowToast.getLatestToast();
        TextView text = (TextView) toast.getView();
        assertEquals("Network connected", text.getText().toString());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        // Bottom-centred, raised 100 px.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getGravity());
        assertEquals(100, toast.getYOffset());
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        draw(text);
    }
}
