/*
 * Runs a speed test's sampling loop on the handler's thread. Each MSG_UPDATE_SPEED turns the bytes
 * downloaded since the previous sample into a speed, plots it, updates the texts and schedules the
 * next sample. Once progress passes 1, it stops the downloads and the executor and schedules
 * MSG_SHOW_RESULT. The running total and the progress live on the activity.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.brivelia.tvman.activity.SpeedActivity;
import com.brivelia.wifianalyze.speed.HttpTask;
import com.brivelia.wifianalyze.ui.LinePoint;

import java.util.concurrent.ExecutorService;

/**
 * Samples the speed test of a SpeedActivity every 75 ms and shows its result once the graph is
 * full.
 */
public class SpeedHandler extends Handler {
    private final SpeedActivity activity;

    public SpeedHandler(SpeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SpeedActivity.MSG_UPDATE_SPEED:
                // x grows 0.005 per sample, so a run ends after about 200 samples. The result
                // shows 1 s after the downloads stop.
                if (SpeedActivity.getProgress(activity) > 1) {
                    HttpTask.stop();
                    // Drops any sample still queued, so no point is added after the run ends.
                    removeMessages(SpeedActivity.MSG_UPDATE_SPEED);
                    // The stored baseline returns to 0 when the run ends.
                    SpeedActivity.setLastTotalLength(activity, 0);
                    ((ExecutorService) SpeedActivity.getExecutor(activity)).shutdown();
                    sendEmptyMessageDelayed(SpeedActivity.MSG_SHOW_RESULT, 1000);
                    break;
                }
                // Bytes since the last sample over the interval, in bytes per ms.
                float totalLength = HttpTask.getTotalLength();
                // For example, with SAMPLE_INTERVAL_MS at 75, a total that grows from 150000 to
                // 225000 gives 75000 / 75 = 1000 bytes per ms.
                float speed = (totalLength - SpeedActivity.getLastTotalLength(activity)) / SpeedActivity.SAMPLE_INTERVAL_MS;
                SpeedActivity.setLastTotalLength(activity, totalLength);
                LinePoint point = new LinePoint();
                point.setX(SpeedActivity.getProgress(activity));
                // The graph gets the speed mapped through speedToProgress, while the text shows
                // the raw speed.
                point.setY(SpeedActivity.speedToProgress(activity, speed));
                SpeedActivity.getGraph(activity).addPoint(point);
                SpeedActivity.setProgress(activity, (float) (SpeedActivity.getProgress(activity) + 0.005));
                SpeedActivity.getCurrentSpeedText(activity).setText(SpeedActivity.getDecimalFormat(activity).format(speed));
                SpeedActivity.updateAverageGraph(activity);
                // The next sample is posted only from here, so the loop ends as soon as a sample
                // takes the stop branch.
                sendEmptyMessageDelayed(SpeedActivity.MSG_UPDATE_SPEED, SpeedActivity.SAMPLE_INTERVAL_MS);
                break;
            case SpeedActivity.MSG_SHOW_RESULT:
                SpeedActivity.setResultVisible(activity, true);
                break;
        }
    }
}
