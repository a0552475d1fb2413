/*
 * A self-repeating message loop: each MSG_REFRESH starts a wifi scan and re-posts itself after
 * 2000 ms, so a single send keeps scanning. The handler is built with the no-argument Handler
 * constructor, so it runs on the looper of the thread that creates it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.brivelia.tvman.activity.ChannelActivity;

/**
 * Asks for a new scan every 2000 ms while the channel screen is resumed. Results come through
 * WifiScanReceiver, and onPause removes all messages, which ends the loop.
 */
public class ChannelHandler extends Handler {
    private ChannelActivity activity;

    public ChannelHandler(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ChannelActivity.MSG_REFRESH) {
            ChannelActivity.getWifiManager(activity).startScan();
            // Re-posting from inside handleMessage keeps the loop going. Sending MSG_REFRESH again
            // while one is pending would start a second, parallel loop.
            sendEmptyMessageDelayed(ChannelActivity.MSG_REFRESH, 2000);
        }
        super.handleMessage(msg);
    }
}
