/*
 * Turns each check result into the next request, so the connect checks run one at a time through
 * messages on this handler's looper. Each case shows its outcome through ConnectActivity's static
 * accessors and then asks for the next check. A step that never sends its result stalls every step
 * after it. TYPE_ROUTER is the last message and asks for nothing more. The DNS case also writes
 * the DNS outcome into the activity's shared result record.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.brivelia.tvman.activity.ConnectActivity;
import com.brivelia.wifianalyze.connect.AnalyticInfo;

/**
 * Runs the connect checks in a chain on the main thread: gateway ping, then internet ping, then the
 * DNS check, then the delay rows and, once DelayUpdateTask has shown them, the verdict.
 */
public class ConnectHandler extends Handler {
    /**
     * The retCode that counts as a passed DNS check. Any other value fails it, including
     * DnsCheckThread's -1 fallback and the 0 left when the answer was not JSON.
     */
    public static final int DNS_SUCESS = 1;

    private final ConnectActivity activity;

    public ConnectHandler(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ConnectActivity.TYPE_LOCAL:
                // arg1 is the loss. Any loss fails the gateway, as it fails the router delay row:
                // the local link icon and the verdict read this outcome.
                ConnectActivity.deliverLocalInnerResult(activity, msg.arg1 == 0);
                ConnectActivity.setRouterLossRate(activity, msg.arg1);
                ConnectActivity.setRouterDelay(activity, msg.arg2);
                // The internet ping is requested only after the gateway result is delivered. That
                // keeps the two pings from overlapping.
                ConnectActivity.requestInternetPing(activity);
                break;
            case ConnectActivity.TYPE_INTERNET:
                // arg1 and arg2 go through unchanged; deliverInternetResult decides what they
                // mean.
                ConnectActivity.deliverInternetResult(activity, msg.arg1, msg.arg2);
                ConnectActivity.requestDnsCheck(activity);
                break;
            case ConnectActivity.TYPE_DNS:
                // arg1 is the checker's retCode, obj the DNS address that was checked.
                ConnectActivity.deliverDnsResult(activity, msg.arg1 == DNS_SUCESS, String.valueOf(msg.obj));
                AnalyticInfo record = ConnectActivity.getResultRecord(activity);
                // This uses the same test as the shown result, so the record's "y"/"n" always
                // matches the screen. A null obj is stored as the text "null" by String.valueOf.
                record.setIsDns(msg.arg1 == DNS_SUCESS ? "y" : "n");
                record.setDns(String.valueOf(msg.obj));
                // The delay check starts DelayUpdateTask, which later sends TYPE_ROUTER back to
                // this handler.
                ConnectActivity.requestDelayCheck(activity);
                break;
            case ConnectActivity.TYPE_ROUTER:
                // Sent by DelayUpdateTask after the router and internet delay rows.
                ConnectActivity.deliverOverallResult(activity, ConnectActivity.isAllPassed(activity));
                break;
            default:
                break;
        }
    }
}
