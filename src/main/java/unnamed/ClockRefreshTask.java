/*
 * Reads the per-core clocks and a CPU usage fraction from the activity's CpuInfoReader on the
 * executor thread. It then posts one UI update that stores the clocks, redraws the clock views and
 * fills the usage ring. Only the view work is handed to runOnUiThread.
 */
package unnamed;

import com.brivelia.tvman.activity.CoreParametersActivity;
import com.brivelia.wifianalyze.R;

import java.util.List;

/**
 * Runs on the core screen's refresh executor: reads the per-core clocks and the CPU usage, then
 * shows them on the UI thread.
 */
public class ClockRefreshTask implements Runnable {
    private final CoreParametersActivity activity;

    /**
     * The second parameter takes no value; callers pass null.
     */
    public ClockRefreshTask(CoreParametersActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CpuInfoReader reader = CoreParametersActivity.getCpuUsageProvider(activity);
        final List clockValues = reader.readCurrentClocks();
        // A fraction from 0 to 1: 0.25 shows as 25%, and with 8 ring steps it fills 2 of them,
        // since both casts truncate.
        final double cpuUsage = reader.readCpuUsage();
        // The readings are final locals captured by the posted Runnable, so the UI step shows
        // exactly this run's values.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoreParametersActivity.setClockValues(activity, clockValues);
                CoreParametersActivity.updateClockViews(activity);
                CoreParametersActivity.getUsageRing(activity).update(CoreParametersActivity.getProgressBar(activity),
                        activity.getResources().getString(R.string.core_used), ((int) (100 * cpuUsage)) + "%",
                        (int) (cpuUsage * RingProgress.steps.length));
            }
        });
    }
}
