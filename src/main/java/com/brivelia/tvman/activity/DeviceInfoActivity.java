/*
 * Shows device, display, memory and storage details with usage rings for memory and storage, and
 * saves a PNG screenshot of the window when the button is pressed. onCreate reads everything once.
 * It keeps total memory, the storage sizes, the two info views, the two ring views and one shared
 * RingProgress in fields. onStart runs a MemoryRefreshTask every second on a single-thread
 * executor, and onStop shuts it down. The static accessors give that task these fields and let it
 * store a new available-storage value.
 */
package com.brivelia.tvman.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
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
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.FileUtil;
import unnamed.MemoryReader;
import unnamed.MemoryRefreshTask;
import unnamed.ProductInfoReader;
import unnamed.RingProgress;
import unnamed.SizeFormatter;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Evaluated once when the class loads; both the StatFs query in onCreate and getDataDirectory
     * use it.
     */
    private static final String dataDirectory = Environment.getDataDirectory().getPath();

    /**
     * Comes from MemoryReader rather than ActivityManager; the memory percentage below divides
     * ActivityManager's available memory by this value.
     */
    private double totalMemory;
    private long totalStorage;
    private long availableStorage;
    private View memoryView;
    private View romView;
    private ScheduledExecutorService refreshExecutor = null;
    private View memoryProgressBar;
    private View romProgressBar;
    private RingProgress usageRing;

    // 以下静态方法供外部的刷新任务访问本页面的状态
    public static long setAvailableStorage(DeviceInfoActivity activity, long availableStorage) {
        activity.availableStorage = availableStorage;
        return availableStorage;
    }

    public static View getMemoryView(DeviceInfoActivity activity) {
        return activity.memoryView;
    }

    public static String getDataDirectory() {
        return dataDirectory;
    }

    public static double getTotalMemory(DeviceInfoActivity activity) {
        return activity.totalMemory;
    }

    public static View getRomView(DeviceInfoActivity activity) {
        return activity.romView;
    }

    public static long getAvailableStorage(DeviceInfoActivity activity) {
        return activity.availableStorage;
    }

    public static long getTotalStorage(DeviceInfoActivity activity) {
        return activity.totalStorage;
    }

    public static View getMemoryProgressBar(DeviceInfoActivity activity) {
        return activity.memoryProgressBar;
    }

    public static RingProgress getUsageRing(DeviceInfoActivity activity) {
        return activity.usageRing;
    }

    public static View getRomProgressBar(DeviceInfoActivity activity) {
        return activity.romProgressBar;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        View navigationLayout = findViewById(R.id.device_info_navigation);
        ((TextView) navigationLayout.findViewById(R.id.name)).setText(R.string.device_info_title);
        ((TextView) navigationLayout.findViewById(R.id.tip)).setText(R.string.device_info_vendor);

        // Joins the model and product strings in the form MODEL (PRODUCT).
        String deviceName = Build.MODEL + " (" + Build.PRODUCT + ")";
        // A null product name is shown as the unknown-device string.
        String productName = new ProductInfoReader().readProductName();

        View productNameLayout = findViewById(R.id.product_name);
        ((TextView) productNameLayout.findViewById(R.id.title)).setText(R.string.device_info_device_name);
        ((TextView) productNameLayout.findViewById(R.id.info)).setText(productName == null ? getResources().getString(R.string.device_info_unknow_device) : productName);

        View deviceNameLayout = findViewById(R.id.product_model);
        ((TextView) deviceNameLayout.findViewById(R.id.title)).setText(R.string.device_info_model);
        ((TextView) deviceNameLayout.findViewById(R.id.info)).setText(deviceName);

        View coreArchitectureLayout = findViewById(R.id.kernel_architecture);
        ((TextView) coreArchitectureLayout.findViewById(R.id.title)).setText(R.string.device_info_core_architecture);
        ((TextView) coreArchitectureLayout.findViewById(R.id.info)).setText(System.getProperty("os.arch"));

        View coreVersionLayout = findViewById(R.id.kernel_version);
        ((TextView) coreVersionLayout.findViewById(R.id.title)).setText(R.string.device_info_version);
        ((TextView) coreVersionLayout.findViewById(R.id.info)).setText(System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")");

        View androidVersionLayout = findViewById(R.id.android_version);
        ((TextView) androidVersionLayout.findViewById(R.id.title)).setText(R.string.device_info_android_version);
        ((TextView) androidVersionLayout.findViewById(R.id.info)).setText("" + Build.VERSION.RELEASE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the metrics from the default display. Resolution is shown as width x height in
        // pixels, and density as dpi.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View resolutionLayout = findViewById(R.id.resolution);
        ((TextView) resolutionLayout.findViewById(R.id.title)).setText(R.string.device_info_resolution);
        ((TextView) resolutionLayout.findViewById(R.id.info)).setText(displayMetrics.widthPixels + " x " + displayMetrics.heightPixels);

        View densityDpiLayout = findViewById(R.id.density_dpi);
        ((TextView) densityDpiLayout.findViewById(R.id.title)).setText(R.string.device_info_dpi);
        ((TextView) densityDpiLayout.findViewById(R.id.info)).setText("" + displayMetrics.densityDpi);

        this.totalMemory = new MemoryReader().readMemInfo().getTotalSize();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        // Fills outInfo; of its fields, only availMem is used below.
        activityManager.getMemoryInfo(outInfo);

        this.memoryView = findViewById(R.id.memory);
        ((TextView) this.memoryView.findViewById(R.id.title)).setText(R.string.device_info_memory);
        ((TextView) this.memoryView.findViewById(R.id.info)).setText(SizeFormatter.formatBytes(outInfo.availMem) + getResources().getString(R.string.device_info_availble) + SizeFormatter.formatSize(this.totalMemory, 2));

        StatFs statFs = new StatFs(dataDirectory);

        // getTotalBytes and getAvailableBytes exist only from KitKat on. This check keeps them
        // from running on earlier versions, and the NewApi suppression on onCreate silences lint
        // for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.totalStorage = statFs.getTotalBytes();
            this.availableStorage = statFs.getAvailableBytes();
        } else {
            // Casting block size and count to long before multiplying keeps the product out of int
            // range. For example, 4096-byte blocks × 4,000,000 blocks is 16,384,000,000, far
            // beyond int's maximum of about 2.1 billion.
            this.totalStorage = ((long) statFs.getBlockSize()) * ((long) statFs.getBlockCount());
            this.availableStorage = ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks());
        }

        this.romView = findViewById(R.id.rom);
        ((TextView) this.romView.findViewById(R.id.title)).setText(R.string.device_info_store);
        ((TextView) this.romView.findViewById(R.id.info)).setText(SizeFormatter.formatBytes(this.availableStorage) + getResources().getString(R.string.device_info_availble) + SizeFormatter.formatSize(this.totalStorage, 2));

        // One RingProgress draws both rings, because update receives the target view on each call.
        this.usageRing = new RingProgress();
        this.memoryProgressBar = findViewById(R.id.memory_progress_bar);
        // This is the percent still free, truncated. availMem 1,000 against totalMemory 4,000
        // gives 25, so the ring shows "75%" and fills steps.length × 75 / 100 steps, for example
        // 15 of 20.
        int memoryRemain = (int) ((outInfo.availMem * 100) / this.totalMemory);
        this.usageRing.update(this.memoryProgressBar, getResources().getString(R.string.device_info_used_memory), (100 - memoryRemain) + "%",
                (RingProgress.steps.length * (100 - memoryRemain)) / 100);

        this.romProgressBar = findViewById(R.id.rom_progress_bar);
        // The same calculation in long arithmetic for storage: 30 available of 120 total gives 25
        // free, shown as 75% used.
        int storageRemain = (int) ((this.availableStorage * 100) / this.totalStorage);
        this.usageRing.update(this.romProgressBar, getResources().getString(R.string.device_info_used_store), (100 - storageRemain) + "%",
                (RingProgress.steps.length * (100 - storageRemain)) / 100);

        Button screenShotButton = (Button)findViewById(R.id.device_info_button_screenshot);
        screenShotButton.setOnClickListener(this);
        screenShotButton.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.refreshExecutor = Executors.newSingleThreadScheduledExecutor();
        // The first refresh runs after 1 s, then 1 s after each previous run ends. A new executor
        // is created on every onStart and shut down on every onStop.
        this.refreshExecutor.scheduleWithFixedDelay(new MemoryRefreshTask(
                this, null), 1, 1, TimeUnit.SECONDS);
    }

    @Override
    protected void onStop() {
        // After shutdown no further periodic runs start. The field is null before onStart, so this
        // relies on onStart having run.
        this.refreshExecutor.shutdown();
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // The name uses a timestamp down to the second, so a second shot within the same second
        // overwrites the first file.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        FileUtil.createDirectory(null, App.screenshotDir);
        String fileName = App.screenshotDir + File.separator + dateFormat.format(new Date()) + ".png";

        View v = view.getRootView();
        // Unlike the manual canvas capture in CoreParametersActivity, this reads the root view's
        // drawing cache. Building the cache first yields a bitmap of the current window, or null
        // if none could be made.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();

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
                // Any exception from opening or writing the file shows the failure toast; the
                // exception itself is not logged.
                NetWorkUtils.showToast(this, false,getResources().getString(R.string.core_screenshot_failed));
            } finally {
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
