/*
 * Builds the TV home screen: three horizontal rows of tiles (wifi tools, display tests, system
 * info), each an included row layout with its own grid, scroll view and index counter, stacked in
 * one parent. Only the current row's tiles are focusable, and dispatchKeyEvent moves focus between
 * rows on D-pad up and down, sliding the parent vertically when the system row is entered or left.
 * Tile clicks open an activity chosen from static maps keyed by the tile's view id. An update
 * check started in onCreate can bring up a lazily inflated update panel through showUpdateFrom;
 * while that panel is visible it captures focus, and back or cancel hides it unless the update is
 * forced.
 */
package com.brivelia.tvman.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.tvman.base.App;
import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.tvman.ui.MyScrollView;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.utils.Analytic;
import com.brivelia.wifianalyze.utils.DswLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityMonitor;
import unnamed.HomeGridAdapter;
import unnamed.ScrollClickListener;
import unnamed.ScrollFocusListener;
import unnamed.UpdateCheckThread;
import unnamed.UpdateDownloadTask;

/**
 * Receives focus and click callbacks from all three grids, plus clicks from the update panel
 * buttons.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        ScrollFocusListener, ScrollClickListener {

    /**
     * Holds the three rows and the shadow view; its y is animated when moving into or out of the
     * system row, and its child order decides which row draws on top.
     */
    private ViewGroup scrollParent;

    private MyScrollView wifiGrid, knifeGrid, systemGrid;

    /**
     * currentGrid is the only row whose tiles are focusable; previousGrid is saved before a row
     * switch so its tiles can be made unfocusable afterwards.
     */
    private ViewGroup currentGrid, previousGrid;

    /**
     * Scrolled to keep the focused tile in view, and all three are reset to 0 on every row change
     * because focus restarts at tile 0.
     */
    private HorizontalScrollView wifiHorizontalScroll,
            knifeHorizontalScroll,
            systemHorizontalScroll;

    /**
     * Inflated from a ViewStub on the first showUpdateDialog call and null until then, which is
     * why dispatchKeyEvent and onBackPressed test it for null first.
     */
    private View updatePanel,
            updateFirstStep,
            updateSecondStep;

    private ProgressBar updateProgressBar;

    /**
     * Only assigned on the first showUpdateDialog call, together with the panel inflation.
     */
    private String updateUrl;

    /**
     * When true, onBackPressed does not hide the update panel and the cancel button is hidden.
     */
    private boolean updateForced;

    public static final int ITEM_MARGIN = 150;

    /**
     * The no-argument constructor binds the Handler to the Looper of the thread creating the
     * activity, which is the main thread; other code gets it through getHandler.
     */
    private Handler handler = new Handler();

    /**
     * Index-aligned per row: the names, icons and ids arrays of one row are handed together to
     * that row's HomeGridAdapter, and the names length is shown as the row's total.
     */
    private String[] wifiNames, knifeNames, systemNames, wifiItemIds, knifeItemIds, systemItemIds;

    private String[] wifiIcons, knifeIcons, systemIcons;

    private View shadowView;

    /**
     * Assigned only through setItemWidth, and 0 until then, so the smooth scrolls in
     * onItemFocusGained go to x = 0 before it is set.
     */
    private int itemWidth;

    /**
     * Each shows the 1-based position of the focused tile in its own row; rows without focus show
     * 0.
     */
    private TextView wifiIndexText, knifeIndexText, systemIndexText;

    private View wifiItemView, knifeItemView, systemItemView;

    /**
     * Raw map from a tile's view id to the activity class onItemClick starts; several ids share a
     * class (both resolution tiles, and the light-leak and bad-dot tiles).
     */
    @SuppressLint("UseSparseArrays")
    private static Map activityByItemId = new HashMap();

    /**
     * Supplies the int "id" extra for display-test tiles, which the opened activity uses to pick
     * its mode; tiles without an entry get a null extra.
     */
    @SuppressLint("UseSparseArrays")
    private static Map displayOptionByItemId = new HashMap();

    static {
        // Wifi row tiles.
        activityByItemId.put(R.id.home_wifi_channel_id, ChannelActivity.class);
        activityByItemId.put(R.id.home_wifi_meter_id, MeterActivity.class);
        activityByItemId.put(R.id.home_wifi_speed_id, SpeedActivity.class);
        activityByItemId.put(R.id.home_wifi_connect_id, ConnectActivity.class);
        activityByItemId.put(R.id.home_wifi_optimize_id, OptimizeActivity.class);

        // Display-test row tiles; light leak and bad dot open the same activity and are told apart
        // only by the option id below.
        activityByItemId.put(R.id.home_knife_4k_id, ResolutionTestActivity.class);
        activityByItemId.put(R.id.home_knife_1080_id, ResolutionTestActivity.class);
        activityByItemId.put(R.id.home_knife_display_id, PictureTestActivity.class);
        activityByItemId.put(R.id.home_knife_lightleak_id, LightLeakAndDeadPixelTestActivity.class);
        activityByItemId.put(R.id.home_knife_baddot_id, LightLeakAndDeadPixelTestActivity.class);
        activityByItemId.put(R.id.home_knife_smear_id, SmearTestActivity.class);

        // System row tiles.
        activityByItemId.put(R.id.home_system_core_id, CoreParametersActivity.class);
        activityByItemId.put(R.id.home_system_system_id, DeviceInfoActivity.class);
        activityByItemId.put(R.id.home_system_picture_id, ScreenshotActivity.class);
        activityByItemId.put(R.id.home_system_about_id, AboutActivity.class);

        // Only display-test tiles have an option id; the smear tile and every wifi and system tile
        // have none.
        displayOptionByItemId.put(R.id.home_knife_4k_id, R.id.display_test_menu_option_4K);
        displayOptionByItemId.put(R.id.home_knife_1080_id, R.id.display_test_menu_option_1080P);
        displayOptionByItemId.put(R.id.home_knife_display_id, R.id.display_test_menu_option_picture);
        displayOptionByItemId.put(R.id.home_knife_lightleak_id, R.id.display_test_menu_option_light_leak);
        displayOptionByItemId.put(R.id.home_knife_baddot_id, R.id.display_test_menu_option_dead_pixel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches the GL probe screen with request code 1 before the home layout is even set, so
        // it appears over the home screen.
        startActivityForResult(new Intent(this, OpenGLActivity.class), 1);
        App.getInstance().init(getApplicationContext());
        DswLog.info("big", "width-->" + getResources().getDisplayMetrics().widthPixels + "--height-->"
                + getResources().getDisplayMetrics().heightPixels + "--density-->"
                + getResources().getDisplayMetrics().density);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_home);
        initViews();
        // The check runs on its own thread; an update panel, if any, is shown later through
        // showUpdateFrom.
        startUpdateCheck();
        ActivityMonitor.setEnabled(true);
        Analytic.Register(this);
    }

    /**
     * All three rows share one item layout, so inner ids such as home_item_gridview are resolved
     * relative to each row's own item view rather than the activity.
     */
    private void initViews() {
        shadowView = findViewById(R.id.home_shadow);

        scrollParent = (ViewGroup) findViewById(R.id.home_scroll_parent);
        // Resources
        wifiNames = getResources().getStringArray(R.array.home_name_wifi);
        wifiIcons = getResources().getStringArray(R.array.home_drawable_wifi);
        knifeNames = getResources().getStringArray(R.array.home_name_knife);
        knifeIcons = getResources().getStringArray(R.array.home_drawable_knife);
        systemNames = getResources().getStringArray(R.array.home_name_system);
        systemIcons = getResources().getStringArray(R.array.home_drawable_system);
        wifiItemIds = getResources().getStringArray(R.array.home_wifi_ids);
        knifeItemIds = getResources().getStringArray(R.array.home_knife_ids);
        systemItemIds = getResources().getStringArray(R.array.home_system_ids);

        wifiItemView = findViewById(R.id.home_item_wifi);
        knifeItemView = findViewById(R.id.home_item_knife);
        systemItemView = findViewById(R.id.home_item_system);

        systemGrid = (MyScrollView) systemItemView.findViewById(R.id.home_item_gridview);
        ((TextView) systemItemView.findViewById(R.id.home_item_name)).setText(R.string.home_item_system);
        ((TextView) systemItemView.findViewById(R.id.home_item_total)).setText(String.valueOf(systemNames.length));
        systemHorizontalScroll = (HorizontalScrollView) systemItemView.findViewById(R.id.home_item_horizonScroll);
        systemIndexText = (TextView) systemItemView.findViewById(R.id.home_item_index);
        systemGrid.setFocusListener(this);
        systemGrid.setAdapter(new HomeGridAdapter(HomeActivity.this, systemNames, systemIcons, systemItemIds));
        systemGrid.setClickListener(this);

        // Knife views
        knifeGrid = (MyScrollView) knifeItemView.findViewById(R.id.home_item_gridview);
        ((TextView) knifeItemView.findViewById(R.id.home_item_name)).setText(R.string.home_item_knife);
        ((TextView) knifeItemView.findViewById(R.id.home_item_total)).setText(String.valueOf(knifeNames.length));
        knifeHorizontalScroll = (HorizontalScrollView) knifeItemView.findViewById(R.id.home_item_horizonScroll);
        knifeIndexText = (TextView) knifeItemView.findViewById(R.id.home_item_index);
        knifeGrid.setFocusListener(this);
        knifeGrid.setAdapter(new HomeGridAdapter(HomeActivity.this, knifeNames, knifeIcons, knifeItemIds));
        knifeGrid.setClickListener(this);

        // Wifi Views
        wifiGrid = (MyScrollView) wifiItemView.findViewById(R.id.home_item_gridview);
        ((TextView) wifiItemView.findViewById(R.id.home_item_name)).setText(R.string.home_item_wifi);
        ((TextView) wifiItemView.findViewById(R.id.home_item_total)).setText(String.valueOf(wifiNames.length));
        wifiHorizontalScroll = (HorizontalScrollView) wifiItemView.findViewById(R.id.home_item_horizonScroll);
        wifiIndexText = (TextView) wifiItemView.findViewById(R.id.home_item_index);
        wifiGrid.setFocusListener(this);
        wifiGrid.setAdapter(new HomeGridAdapter(HomeActivity.this, wifiNames, wifiIcons, wifiItemIds));
        wifiGrid.setClickListener(this);

        // The focus rule starts here: only wifi tiles can take focus, so D-pad left and right stay
        // inside the wifi row until dispatchKeyEvent switches rows.
        setChildrenFocusable(systemGrid, false);
        setChildrenFocusable(knifeGrid, false);

        currentGrid = wifiGrid;
        // Requires the wifi grid to already have at least one child, since getChildAt(0) is used
        // directly.
        wifiGrid.getChildAt(0).requestFocus();
    }

    /**
     * Changes focusability of direct children only; views nested inside a tile keep their own
     * setting.
     */
    private void setChildrenFocusable(ViewGroup parent, boolean enable) {
        int totalItemInGridView = parent.getChildCount();
        for (int i = 0; i < totalItemInGridView; i++) {
            parent.getChildAt(i).setFocusable(enable);
        }
    }

    /**
     * Static entry point that takes the activity explicitly and forwards to the private
     * showUpdateDialog.
     */
    public static void showUpdateFrom(HomeActivity activity, boolean forced, String downloadUrl, String content, String newVersion, String packageSize) {
        activity.showUpdateDialog(forced, downloadUrl, content, newVersion, packageSize);
    }

    private void showUpdateDialog(boolean forced, String downloadUrl, String content, String newVersion, String packageSize) {
        updateForced = forced;
        // Turns each two-character backslash-n sequence in the text into a real line break.
        content = content.replace("\\n", "\n");
        // The first call inflates and fills the panel and stores the URL; later calls only make it
        // visible again, so their text, URL and cancel handling are ignored and only updateForced
        // is updated.
        if (updatePanel == null) {
            updatePanel = ((ViewStub) findViewById(R.id.home_update)).inflate();
            updatePanel.findViewById(R.id.update_confirm).requestFocus();
            updateFirstStep = updatePanel.findViewById(R.id.update_first);
            updateSecondStep = updatePanel.findViewById(R.id.update_second);
            updateProgressBar = (ProgressBar) updatePanel.findViewById(R.id.update_progressBar);
            ((TextView) updatePanel.findViewById(R.id.update_content_value)).setText(content);
            ((TextView) updatePanel.findViewById(R.id.update_newversion_value)).setText(String.format(getResources().getString(R.string.update_dec), newVersion));
            ((TextView) updatePanel.findViewById(R.id.update_second_dec)).setText(String.format(getResources().getString(R.string.update_second_dec), newVersion));
            ((TextView) updatePanel.findViewById(R.id.update_package_size)).setText(packageSize);
            updatePanel.findViewById(R.id.update_confirm).setOnClickListener(this);
            // A forced update hides cancel, leaving confirm as the only way forward.
            if (!forced) {
                updatePanel.findViewById(R.id.update_cancel).setOnClickListener(this);
            } else {
                updatePanel.findViewById(R.id.update_cancel).setVisibility(View.GONE);// 强制更新
            }
            updateUrl = downloadUrl;
        } else {
            updatePanel.setVisibility(View.VISIBLE);
        }
        // Makes the tiles behind the panel unfocusable so D-pad focus cannot leave the panel.
        setChildrenFocusable(currentGrid, false);
    }

    private void startUpdateCheck() {
        new UpdateCheckThread(this).start();
    }

    @Override
    public void onItemFocusCleared(View view) {
    }

    /**
     * Enlarges the tile label, updates the row counters and scrolls the row so the focused tile
     * stays visible.
     */
    @Override
    public void onItemFocusGained(View view) {
        TextView nameView = (TextView) view.findViewById(R.id.item_home_name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homeActivity_item_name_scale_size));
        // The tile's tag must hold an Integer position, or this cast fails.
        int position = (int) (view.getTag());
        if (currentGrid == wifiGrid) {
            // Counters are 1-based, so tile 0 shows "1", and the two other rows are reset to 0.
            wifiIndexText.setText(String.valueOf(position + 1));
            knifeIndexText.setText(String.valueOf(0));
            systemIndexText.setText(String.valueOf(0));

            // Tiles 0 to 3 need no scroll; from tile 4 on the row shifts by (position - 3) tiles,
            // e.g. position 5 with itemWidth 200 scrolls to x = 400.
            if (position >= 4) {
                wifiHorizontalScroll.smoothScrollTo((position - 3) * itemWidth, 0);
            }
        } else if (currentGrid == knifeGrid) {
            wifiIndexText.setText(String.valueOf(0));
            knifeIndexText.setText(String.valueOf(position + 1));
            systemIndexText.setText(String.valueOf(0));
            if (position >= 4) {
                knifeHorizontalScroll.smoothScrollTo((position - 3) * itemWidth, 0);
            }
        } else {
            wifiIndexText.setText(String.valueOf(0));
            knifeIndexText.setText(String.valueOf(0));
            systemIndexText.setText(String.valueOf(position + 1));
        }
    }

    @Override
    public void onItemFocusLost(View view) {
        TextView nameView = (TextView) view.findViewById(R.id.item_home_name);
        // Restores the normal label size set larger in onItemFocusGained.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homeActivity_item_name_size));
    }

    @Override
    public void onItemClick(View view, View item, int position) {
        // The class comes from activityByItemId by the clicked tile's view id, not by its
        // position.
        Intent intent = new Intent(this, (Class<?>) activityByItemId.get(item.getId()));
        // Null for tiles without a display option, so the target then receives a null extra.
        intent.putExtra("id", (Serializable) displayOptionByItemId.get(item.getId()));
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the update panel is on screen every key takes the default path, so D-pad moves
        // only between the panel's buttons.
        if (updatePanel != null && updatePanel.isShown()) {
            return super.dispatchKeyEvent(event);
        }
        // Only key-down events of D-pad up and down are handled here; key-up events and all other
        // keys take the default path.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // The system row is the bottom row, so down there is left to default focus
                // handling.
                if (currentGrid == systemGrid)
                    return super.dispatchKeyEvent(event);
                previousGrid = currentGrid;
                // This starting value is always replaced, since currentGrid is either the wifi or
                // the knife grid at this point.
                View currentItemView = wifiItemView;
                if (currentGrid == wifiGrid) {
                    currentGrid = knifeGrid;
                    currentItemView = knifeItemView;
                } else if (currentGrid == knifeGrid) {
                    currentGrid = systemGrid;
                    currentItemView = systemItemView;
                    // Entering the system row slides the parent up until its bottom meets the
                    // window bottom: y = decor height - parent height, e.g. 1080 - 1400 = -320.
                    ViewPropertyAnimator anim = scrollParent.animate();
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.y(getWindow().getDecorView().getHeight() - scrollParent.getHeight());
                    anim.setDuration(250);
                    anim.start();
                }
                // The new row's tiles must be made focusable before requestFocus, and the old
                // row's disabled only after focus has moved away from it.
                setChildrenFocusable(currentGrid, true);
                currentGrid.getChildAt(0).requestFocus();
                setChildrenFocusable(previousGrid, false);
                wifiHorizontalScroll.smoothScrollTo(0, 0);
                knifeHorizontalScroll.smoothScrollTo(0, 0);
                systemHorizontalScroll.smoothScrollTo(0, 0);
                // Shadow first, then the current row, so the active row draws above the shadow and
                // the shadow above the other rows.
                scrollParent.bringChildToFront(shadowView);
                scrollParent.bringChildToFront(currentItemView);
                // Consumes the event so default focus search does not also move focus.
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // The wifi row is the top row, so up there is left to default focus handling.
                if (currentGrid == wifiGrid)
                    return super.dispatchKeyEvent(event);
                previousGrid = currentGrid;
                View currentItemView = systemItemView;
                // Going from system to knife does not move the parent; only leaving knife for wifi
                // slides it back to y = 0.
                if (currentGrid == systemGrid) {
                    currentGrid = knifeGrid;
                    currentItemView = knifeItemView;
                } else if (currentGrid == knifeGrid) {
                    currentGrid = wifiGrid;
                    currentItemView = wifiItemView;
                    ViewPropertyAnimator anim = scrollParent.animate();
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.y(0);
                    anim.setDuration(250);
                    anim.start();
                }
                setChildrenFocusable(currentGrid, true);
                currentGrid.getChildAt(0).requestFocus();
                setChildrenFocusable(previousGrid, false);
                wifiHorizontalScroll.smoothScrollTo(0, 0);
                knifeHorizontalScroll.smoothScrollTo(0, 0);
                systemHorizontalScroll.smoothScrollTo(0, 0);
                scrollParent.bringChildToFront(shadowView);
                scrollParent.bringChildToFront(currentItemView);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_confirm:
                // Swaps the panel from the prompt step to the progress step and starts the
                // download on a new thread, passing it the progress bar.
                updateFirstStep.setVisibility(View.INVISIBLE);
                updateSecondStep.setVisibility(View.VISIBLE);
                updateSecondStep.requestFocus();
                new Thread(new UpdateDownloadTask(HomeActivity.this, updateUrl, updateProgressBar)).start();
                break;
            case R.id.update_cancel:
                // Reuses onBackPressed, which hides a non-forced panel and returns focus to the
                // current row.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A visible, non-forced panel is hidden and tile 0 of the current row is refocused; with a
        // forced update, or no visible panel, back falls through to the default behaviour.
        if (updatePanel != null && updatePanel.getVisibility() == View.VISIBLE) {
            if (!updateForced) {
                setChildrenFocusable(currentGrid, true);
                currentGrid.getChildAt(0).requestFocus();
                updatePanel.setVisibility(View.GONE);
                return;
            }
        }
        super.onBackPressed();
    }

    public static Handler getHandler(HomeActivity activity) {
        return activity.handler;
    }

    /**
     * Stores the width used for row scrolling and returns the same value.
     */
    public static int setItemWidth(HomeActivity activity, int width) {
        activity.itemWidth = width;
        return width;
    }
}
