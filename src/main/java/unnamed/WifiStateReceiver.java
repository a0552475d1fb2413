/*
 * Keeps a MeterActivity in step with wifi broadcasts through its static accessors. Scan results
 * pass through filterScanResults and then replace the adapter's rows. Network-state changes go to
 * triggerConnectionChanged, and a wifi-state broadcast dismisses the disabled-wifi dialog once the
 * state reads enabled.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.brivelia.tvman.activity.MeterActivity;

import java.util.List;

/**
 * Refreshes the meter list on every scan broadcast, hands network state changes to the screen and
 * dismisses the wifi dialog once wifi is enabled.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    private MeterActivity activity;

    /**
     * The caller passes null as the second argument; nothing is carried in it.
     */
    public WifiStateReceiver(MeterActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = MeterActivity.getWifiManager(activity);
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            List<ScanResult> results = wifiManager.getScanResults();
            // A null list leaves the previous rows shown.
            if (results != null) {
                ScanResultAdapter adapter = MeterActivity.getResultAdapter(activity);
                // Cleared before addAll, so each scan replaces the rows rather than extending
                // them.
                adapter.clear();
                MeterActivity.filterScanResults(activity, results);
                adapter.addAll(results);
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Every such broadcast is passed on, whatever the new network state.
            MeterActivity.triggerConnectionChanged(activity);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                // Null when no such dialog exists, so the check avoids a NullPointerException.
                if (MeterActivity.getWifiDisabledDialog(activity) != null) {
                    MeterActivity.getWifiDisabledDialog(activity).dismiss();
                }
            }
        }
    }
}
