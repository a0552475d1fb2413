/*
 * Refreshes the free memory and storage figures. It samples them on the calling thread, then
 * updates the text and ring views on the UI thread. Totals come from values the activity already
 * holds; only the available amounts are read again.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;
import android.widget.TextView;

import com.brivelia.tvman.activity.DeviceInfoActivity;
import com.brivelia.wifianalyze.R;

/**
 * Runs on the device screen's refresh executor: reads the free memory and storage again, then
 * shows them and their rings on the UI thread as onCreate does.
 */
public class MemoryRefreshTask implements Runnable {
    private final DeviceInfoActivity activity;

    /**
     * The second parameter takes no value; callers pass null.
     */
    public MemoryRefreshTask(DeviceInfoActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        // Sampled off the UI thread. The final outInfo is then read by the UI runnable.
        activityManager.getMemoryInfo(outInfo);
        // Stored in the activity before the runnable is posted, so the UI step reads the new
        // value.
        DeviceInfoActivity.setAvailableStorage(activity, new StatFs(DeviceInfoActivity.getDataDirectory()).getAvailableBytes());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                double totalMemory = DeviceInfoActivity.getTotalMemory(activity);
                long totalStorage = DeviceInfoActivity.getTotalStorage(activity);
                long availableStorage = DeviceInfoActivity.getAvailableStorage(activity);
                String available = activity.getResources().getString(R.string.device_info_availble);

                ((TextView) DeviceInfoActivity.getMemoryView(activity).findViewById(R.id.info)).setText(
                        SizeFormatter.formatBytes(outInfo.availMem) + available + SizeFormatter.formatSize(totalMemory, 2));
                // Worked example: availMem of 512 MB and a totalMemory of 2048 MB give 25%
                // remaining and "75%" used. The ring then fills steps.length × 75 / 100 steps,
                // rounded down.
                int memoryRemain = (int) ((outInfo.availMem * 100) / totalMemory);
                DeviceInfoActivity.getUsageRing(activity).update(DeviceInfoActivity.getMemoryProgressBar(activity),
                        activity.getResources().getString(R.string.device_info_used_memory), (100 - memoryRemain) + "%",
                        (RingProgress.steps.length * (100 - memoryRemain)) / 100);

                ((TextView) DeviceInfoActivity.getRomView(activity).findViewById(R.id.info)).setText(
                        SizeFormatter.formatBytes(availableStorage) + available + SizeFormatter.formatSize(totalStorage, 2));
                // Integer division on longs: 30 GB free out of 64 GB gives 46% remaining, shown as
                // "54%" used.
                int storageRemain = (int) ((availableStorage * 100) / totalStorage);
                DeviceInfoActivity.getUsageRing(activity).update(DeviceInfoActivity.getRomProgressBar(activity),
                        activity.getResources().getString(R.string.device_info_used_store), (100 - storageRemain) + "%",
                        (RingProgress.steps.length * (100 - storageRemain)) / 100);
            }
        });
    }
}
