/*
 * Broadcast receiver in the screenshot detail screen. On each broadcast it refreshes the save
 * dialog, but only while that dialog exists and is showing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivelia.tvman.activity.ScreenshotDetailActivity;

/**
 * Gets "com.brivelia.mount" in the detail screen and refreshes its save dialog while it is open.
 */
public class MountReceiver extends BroadcastReceiver {
    private final ScreenshotDetailActivity activity;

    /**
     * The second parameter takes no value; callers pass null.
     */
    public MountReceiver(ScreenshotDetailActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SaveDialog saveDialog = ScreenshotDetailActivity.getSaveDialog(activity);
        // The receiver may fire before the dialog is created or after it is closed. Both cases are
        // ignored here.
        if (null != saveDialog && saveDialog.isShowing()) {
            saveDialog.refresh();
        }
    }
}
