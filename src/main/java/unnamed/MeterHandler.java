/*
 * Handler for the signal meter screen. MSG_SCAN keeps a scan loop going by posting itself again.
 * MSG_SELECTION animates the needle to the selected network's level. MSG_CONNECT_FAILED passes a
 * failure to the connect dialog. Removing the pending MSG_SCAN messages is what stops the loop.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivelia.tvman.activity.MeterActivity;

/**
 * Scans every 2000 ms while the meter screen is resumed, moves the needle to the selected
 * network's signal and reports an immediate connect failure to the connect dialog.
 */
public class MeterHandler extends Handler {
    private MeterActivity activity;

    public MeterHandler(MeterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MeterActivity.MSG_SCAN:
                MeterActivity.getWifiManager(activity).startScan();
                // Each scan posts the next one. Only one MSG_SCAN should be pending at a time, or
                // the scan rate multiplies.
                sendEmptyMessageDelayed(MeterActivity.MSG_SCAN, 2000);
                break;
            case MeterActivity.MSG_SELECTION:
                ScanResult result = MeterActivity.getResultAdapter(activity).getItem(MeterActivity.getSelectedPosition(activity));
                MeterActivity.getLevelText(activity).setText(result.level + "dBm");
                View finger = MeterActivity.getFingerView(activity);
                // Rotates from the needle's current angle, so a move that interrupts another
                // starts from where the needle is. getSignalOffset maps dBm to an angle.
                ObjectAnimator rotation = ObjectAnimator.ofFloat(finger, "rotation", finger.getRotation(),
                        MeterActivity.getSignalOffset(activity, result.level));
                rotation.setDuration(150);
                rotation.start();
                break;
            case MeterActivity.MSG_CONNECT_FAILED:
                MeterActivity.getConnectDialog(activity).onFailed();
                break;
        }
        // Called for every message, after the switch has handled it.
        super.handleMessage(msg);
    }
}
