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
    // The message types and sample interval SpeedActivity sends with.
    private static final int MSG_IDLE = 0;
    private static final int MSG_UPDATE_SPEED = 1;
    private static final int SAMPLE_INTERVAL_MS = 75;

    private final SpeedActivity activity;

    public SpeedHandler(SpeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_SPEED:
                // x grows 0.005 per sample, so a run ends after about 200 samples. The result
                // shows 1 s after the downloads stop.
                if (SpeedActivity.getProgress(activity) > 1) {
                    HttpTask.stop();
                    removeMessages(MSG_UPDATE_SPEED);
                    SpeedActivity.setCurrentSpeed(activity, 0);
                    ((ExecutorService) SpeedActivity.getExecutor(activity)).shutdown();
                    sendEmptyMessageDelayed(MSG_IDLE, 1000);
                    break;
                }
                // Bytes since the last sample over the interval, in bytes per ms.
                float totalLength = HttpTask.getTotalLength();
                float speed = (totalLength - SpeedActivity.getCurrentSpeed(activity)) / SAMPLE_INTERVAL_MS;
                SpeedActivity.setCurrentSpeed(activity, totalLength);
                LinePoint point = new LinePoint();
                point.setX(SpeedActivity.getProgress(activity));
                point.setY(SpeedActivity.speedToProgress(activity, speed));
                SpeedActivity.getGraph(activity).addPoint(point);
                SpeedActivity.setProgress(activity, (float) (SpeedActivity.getProgress(activity) + 0.005));
                SpeedActivity.getCurrentSpeedText(activity).setText(SpeedActivity.getDecimalFormat(activity).format(speed));
                SpeedActivity.updateAverageGraph(activity);
                sendEmptyMessageDelayed(MSG_UPDATE_SPEED, SAMPLE_INTERVAL_MS);
                break;
            case MSG_IDLE:
                SpeedActivity.setResultVisible(activity, true);
                break;
        }
    }
}
