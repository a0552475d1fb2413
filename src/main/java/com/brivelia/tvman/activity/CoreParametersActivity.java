/*
 * Shows CPU and GPU details on one screen, keeps the per-core clock readings refreshed every
 * second, and saves a PNG screenshot of the window when the button is pressed. onCreate reads a
 * CpuInfo, falling back to CpuInfoReader when the shared instance is not valid. It then fills
 * labelled rows, builds one row per pair of cores and draws a usage ring. onStart runs a
 * ClockRefreshTask on a single-thread executor and onStop shuts it down. The static accessors give
 * that task the clock list, the reader, the progress view, the ring and a way to redraw the clock
 * rows.
 */
package com.brivelia.tvman.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelia.tvman.base.App;
import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.utils.NetWorkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.ClockRefreshTask;
import unnamed.CpuInfo;
import unnamed.CpuInfoReader;
import unnamed.FileUtil;
import unnamed.GpuInfo;
import unnamed.RingProgress;

public class CoreParametersActivity extends BaseActivity implements View.OnClickListener {
    private CpuInfo cpuInfo;
    private CpuInfoReader cpuUsageProvider;
    /**
     * One reading per core, indexed from 0. Row i shows entries 2i and 2i+1, so the list needs at
     * least getCoreCount entries.
     */
    private List clockValues;
    private LinearLayout clockContainer;
    /**
     * Half the core count, rounded down. Eight cores give 4 rows of pairs; five cores give 2 rows
     * of pairs plus one single row.
     */
    int coreGroupCount = 0;
    private View progressBar;
    private RingProgress usageRing;
    /**
     * Stays null until onStart creates it.
     */
    private ScheduledExecutorService refreshExecutor = null;

    // 以下静态方法供外部的刷新任务访问本页面的状态
    public static List setClockValues(CoreParametersActivity activity, List clockValues) {
        activity.clockValues = clockValues;
        return clockValues;
    }

    public static CpuInfoReader getCpuUsageProvider(CoreParametersActivity activity) {
        return activity.cpuUsageProvider;
    }

    /**
     * refreshClockValues sets view text, so this must be called on the UI thread, not on the
     * executor's thread.
     */
    public static void updateClockViews(CoreParametersActivity activity) {
        activity.refreshClockValues();
    }

    public static View getProgressBar(CoreParametersActivity activity) {
        return activity.progressBar;
    }

    public static RingProgress getUsageRing(CoreParametersActivity activity) {
        return activity.usageRing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_parameters);

        View navigationLayout = findViewById(R.id.core_parameters_navigation);
        ((TextView) navigationLayout.findViewById(R.id.name)).setText(R.string.core_title);
        ((TextView) navigationLayout.findViewById(R.id.tip)).setText(R.string.core_vendor);

        this.cpuInfo = CpuInfo.getInstance();
        this.cpuUsageProvider = new CpuInfoReader();

        // When the shared instance reports invalid data, the CPU details are read directly, and
        // the result replaces the field for the rest of the screen.
        if (!this.cpuInfo.isValid()) {
            this.cpuInfo = this.cpuUsageProvider.readCpuInfo();
        }

        View cpuChipLayout = findViewById(R.id.cpu_chip);
        ((TextView) cpuChipLayout.findViewById(R.id.title)).setText(R.string.core_cpu);
        ((TextView) cpuChipLayout.findViewById(R.id.info)).setText(TextUtils.isEmpty(this.cpuInfo.getChipName()) ? getResources().getString(R.string.core_unknowed_device) : this.cpuInfo.getChipName());

        View cpuArchitectureLayout = findViewById(R.id.cpu_architecture);
        ((TextView) cpuArchitectureLayout.findViewById(R.id.title)).setText(R.string.core_architecture);
        ((TextView) cpuArchitectureLayout.findViewById(R.id.info)).setText(TextUtils.isEmpty(this.cpuInfo.getArchitecture()) ? this.cpuInfo.getDefaultArchitecture() : this.cpuInfo.getArchitecture());

        View cpuCoreLayout = findViewById(R.id.cpu_cores);
        ((TextView) cpuCoreLayout.findViewById(R.id.title)).setText(R.string.core_num);
        ((TextView) cpuCoreLayout.findViewById(R.id.info)).setText(this.cpuInfo.getCoreCount() + getResources().getString(R.string.core_range));

        View cpuRevisionLayout = findViewById(R.id.cpu_revision);
        ((TextView) cpuRevisionLayout.findViewById(R.id.title)).setText(R.string.core_version);
        ((TextView) cpuRevisionLayout.findViewById(R.id.info)).setText(this.cpuInfo.getRevision());

        View cpuTechnologyLayout = findViewById(R.id.cpu_technology);
        ((TextView) cpuTechnologyLayout.findViewById(R.id.title)).setText(R.string.core_process);
        ((TextView) cpuTechnologyLayout.findViewById(R.id.info)).setText(TextUtils.isEmpty(this.cpuInfo.getTechnology()) ? getResources().getString(R.string.core_unknowed) : this.cpuInfo.getTechnology());

        View cpuRatioLayout = findViewById(R.id.cpu_clock);
        ((TextView) cpuRatioLayout.findViewById(R.id.title)).setText(R.string.core_clock);
        ((TextView) cpuRatioLayout.findViewById(R.id.info)).setText(this.cpuInfo.getClock());

        this.clockContainer = (LinearLayout) findViewById(R.id.cpu_current_clock);
        this.clockValues = this.cpuUsageProvider.readCurrentClocks();

        this.coreGroupCount = this.cpuInfo.getCoreCount() / 2;

        for (int i = 0; i < coreGroupCount; i ++) {
            View item = LayoutInflater.from(this).inflate(R.layout.cpu_current_clock_info_item, null);

            // The row's view id is its index, which lets refreshClockValues find the row later
            // with findViewById(i). Titles number cores from 1, so row 0 shows cores 1 and 2 and
            // row 1 shows cores 3 and 4.
            item.setId(i);
            ((TextView) item.findViewById(R.id.title_1)).setText(getResources().getString(R.string.core_center) + (i* 2 +1));
            ((TextView) item.findViewById(R.id.info_1)).setText((CharSequence) this.clockValues.get(i * 2));

            ((TextView) item.findViewById(R.id.title_2)).setText(getResources().getString(R.string.core_center) + (i+1)* 2);
            ((TextView) item.findViewById(R.id.info_2)).setText((CharSequence) this.clockValues.get(i * 2 + 1));

            // Paired rows get a fixed width and height and a top margin, all taken from dimension
            // resources.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.info_item_width), getResources().getDimensionPixelSize(R.dimen.info_item_height));
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.core_parameters_info_item_space);
            this.clockContainer.addView(item, params);
        }

        // True only for an odd core count. With 5 cores, the extra row shows core 5 from
        // clockValues index 4 and hides its second cell.
        if (this.coreGroupCount * 2 < this.cpuInfo.getCoreCount()) {
            View item = LayoutInflater.from(this).inflate(R.layout.cpu_current_clock_info_item, null);

            item.setId(this.coreGroupCount);
            ((TextView) item.findViewById(R.id.title_1)).setText(getResources().getString(R.string.core_center) + (this.coreGroupCount * 2 +1) );
            ((TextView) item.findViewById(R.id.info_1)).setText((CharSequence) this.clockValues.get(this.coreGroupCount * 2));

            ((TextView) item.findViewById(R.id.title_2)).setVisibility(View.GONE);
            ((TextView) item.findViewById(R.id.info_2)).setVisibility(View.GONE);

            // This row is added with default layout params, unlike the paired rows, so it has no
            // fixed size and no top margin.
            this.clockContainer.addView(item);
        }

        GpuInfo gpuInfo = GpuInfo.getInstance();
        View gpuRendererLayout = findViewById(R.id.gpu_renderer);
        ((TextView) gpuRendererLayout.findViewById(R.id.title)).setText(R.string.core_gpu);
        ((TextView) gpuRendererLayout.findViewById(R.id.info)).setText(gpuInfo.getRenderer());

        // The code treats the reading as a fraction: 0.37 shows "37%" and fills (int)(0.37 ×
        // steps.length) ring steps. Both values are truncated.
        double cpuUsage = this.cpuUsageProvider.readCpuUsage();
        this.progressBar = findViewById(R.id.cpu_progress_bar);
        this.usageRing = new RingProgress();
        this.usageRing.update(this.progressBar, getResources().getString(R.string.core_used), ((int) (100 * cpuUsage)) + "%", (int) (cpuUsage * RingProgress.steps.length));

        ImageView chipBrandLogoView = (ImageView)findViewById(R.id.core_parameters_chip_brand_logo);
        // getBrandLogo supplies a drawable resource id, used as the view's background.
        chipBrandLogoView.setBackgroundResource(this.cpuInfo.getBrandLogo());

        Button screenShotButton = (Button)findViewById(R.id.core_parameters_button_screenshot);
        screenShotButton.setOnClickListener(this);
        screenShotButton.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.refreshExecutor = Executors.newSingleThreadScheduledExecutor();
        // The first refresh runs after 1 s, then 1 s after each previous run ends. A new executor
        // is created on every onStart and shut down on every onStop.
        this.refreshExecutor.scheduleWithFixedDelay(new ClockRefreshTask(this, null), 1, 1, TimeUnit.SECONDS);
    }

    @Override
    protected void onStop() {
        // After shutdown no further periodic runs start, but a run already in progress can still
        // finish. The field is null before onStart, so onStop relies on onStart having run.
        this.refreshExecutor.shutdown();
        super.onStop();
    }

    private void refreshClockValues() {
        // Redraws from clockValues into the rows onCreate built, locating each row by the id set
        // there. It only updates text and never adds or removes rows.
        for (int i = 0; i < this.coreGroupCount; i++) {
            View item = this.clockContainer.findViewById(i);
            ((TextView) item.findViewById(R.id.info_1)).setText((CharSequence) this.clockValues.get(i * 2));
            ((TextView) item.findViewById(R.id.info_2)).setText((CharSequence) this.clockValues.get(i * 2 + 1));
        }
        if (this.coreGroupCount * 2 < this.cpuInfo.getCoreCount()) {
            final View item = this.clockContainer.findViewById(this.coreGroupCount);
            ((TextView) item.findViewById(R.id.info_1)).setText((CharSequence) this.clockValues.get(this.coreGroupCount * 2));
        }
    }

    public Bitmap captureView(View view) {
        if(view == null){
            // A null view yields null, which onClick reports with the failure toast.
            return null;
        }
        // The bitmap matches the view's current size. RGB_565 stores 16 bits per pixel and has no
        // alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the negative scroll offset draws the scrolled-to content at the bitmap's
        // origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        // Files are named by a timestamp down to the second, so two shots taken in the same second
        // share a name and the second overwrites the first.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        // Makes sure the screenshot folder exists before the file is opened for writing.
        FileUtil.createDirectory(null, App.screenshotDir);
        String fileName = App.screenshotDir + File.separator + dateFormat.format(new Date()) + ".png";

        // Capturing the root view covers the whole window, not just the pressed button.
        Bitmap bitmap = captureView(view.getRootView());

        if(bitmap != null){
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            FileOutputStream  outputStream = null;

            try {
                outputStream = new FileOutputStream(fileName);
                // PNG is lossless, so the quality value 100 has no effect. The success toast
                // appears once compress returns without throwing.
                bitmap.compress(format, 100, outputStream);
                NetWorkUtils.showToast(this, true,getResources().getString(R.string.core_screenshot_sucess));
            } catch (Exception e) {
                NetWorkUtils.showToast(this, false,getResources().getString(R.string.core_screenshot_failed));
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not writing succeeded, and an error on close is
                // ignored.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }else{
            NetWorkUtils.showToast(this, false,getResources().getString(R.string.core_screenshot_failed));
        }
    }

}
