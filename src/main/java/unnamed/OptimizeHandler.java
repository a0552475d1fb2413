/*
 * Drives the optimize screen from its message loop. MSG_INIT ticks move the shown percent up by
 * one until it meets the activity's current cap. Each step message starts the next step, so the
 * steps run strictly in order from 1 to 5. The counter, the cap, the views and the adapter all
 * live on the activity and are reached through its static accessors.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivelia.tvman.activity.OptimizeActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.connect.CheckInfo;

/**
 * Runs the percent counter of an OptimizeActivity and chains its steps: each step's message starts
 * the next step, the fourth lets the counter reach 100, and the fifth shows the result.
 */
public class OptimizeHandler extends Handler {
    // The counter climbs one percent per tick.
    private static final int TICK_MS = 100;

    /**
     * The screen whose counter, cap and views every message reads and writes.
     */
    private final OptimizeActivity activity;

    public OptimizeHandler(OptimizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case OptimizeActivity.MSG_INIT:
                // 100 is reachable only after MSG_STEP4 lifts the cap. Returning here without
                // rescheduling ends the tick loop.
                if (OptimizeActivity.getCounter(activity) >= OptimizeActivity.MAX_PROGRESS) {
                    OptimizeActivity.runShowFailure(activity);
                    return;
                }
                // Once the counter has caught up with the cap, a tick only reschedules and the
                // text holds; with a cap of 50, the counter gets from 0 to 50 in 50 ticks, about 5
                // s.
                if (OptimizeActivity.getCounter(activity) < OptimizeActivity.getProgress(activity)) {
                    OptimizeActivity.incrementCounter(activity);
                    OptimizeActivity.getPercentView(activity).setText(OptimizeActivity.getCounter(activity) + "%");
                }
                // Each MSG_INIT posts the next one, so one initial MSG_INIT keeps the loop running
                // until the counter reaches MAX_PROGRESS.
                sendEmptyMessageDelayed(OptimizeActivity.MSG_INIT, TICK_MS);
                break;
            case OptimizeActivity.MSG_STEP1:
                OptimizeActivity.runStartStep2(activity);
                break;
            case OptimizeActivity.MSG_STEP2:
                OptimizeActivity.runStartStep3(activity);
                break;
            case OptimizeActivity.MSG_STEP3:
                OptimizeActivity.runStartStep4(activity);
                break;
            case OptimizeActivity.MSG_STEP4:
                // Raising the cap lets the waiting ticks carry the counter on up to MAX_PROGRESS.
                OptimizeActivity.setProgress(activity, OptimizeActivity.MAX_PROGRESS);
                break;
            case OptimizeActivity.MSG_STEP5:
                // The score is shown with a leading plus sign; for example, a score of 12 shows as
                // +12.
                OptimizeActivity.getResultValueView(activity).setText("+" + OptimizeActivity.runComputeScanScore(activity));
                OptimizeActivity.getConsoleView(activity).setVisibility(View.INVISIBLE);
                OptimizeActivity.getScanView(activity).setText(activity.getResources().getString(R.string.optimize_scan_finish));
                OptimizeActivity.getResultLayout(activity).setVisibility(View.VISIBLE);
                OptimizeActivity.getListView(activity).setVisibility(View.INVISIBLE);
                break;
        }
        // Step messages carry the row they started; that row stops showing its spinner.
        if (msg.obj != null) {
            ((CheckInfo) msg.obj).setChecking(false);
            OptimizeActivity.getAdapter(activity).notifyDataSetChanged();
        }
    }
}
