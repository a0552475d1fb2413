/*
 * Keeps a ChannelActivity in step with wifi broadcasts, reaching its wifi manager, adapter, list
 * and dialog only through ChannelActivity's static accessors. On scan results it stores the
 * connection info, lets filterScanResults reorder and trim the list in place, then loads the list
 * into the adapter. A wifi-state broadcast acts only once the state reads enabled.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.brivelia.tvman.activity.ChannelActivity;

import java.util.List;

/**
 * Refreshes the channel list on every scan broadcast and dismisses the wifi dialog once wifi is
 * enabled.
 */
public class WifiScanReceiver extends BroadcastReceiver {
    private ChannelActivity activity;

    /**
     * The caller passes null as the second argument; nothing is carried in it.
     */
    public WifiScanReceiver(ChannelActivity activity, Void unused) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = ChannelActivity.getWifiManager(activity);
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            // Refreshed before filtering so the connected-first ordering follows the current
            // network.
            ChannelActivity.setWifiInfo(activity, wifiManager.getConnectionInfo());
            List<ScanResult> scanResults = wifiManager.getScanResults();
            // A null list changes nothing, so the last scan's rows stay shown.
            if (scanResults != null) {
                ChannelAdapter adapter = ChannelActivity.getAdapter(activity);
                // An empty adapter marks the first load, so the adapter is also attached to the
                // list; a scan that leaves no rows makes the next one attach it again.
                if (adapter.getCount() == 0) {
                    ChannelActivity.filterScanResults(activity, scanResults);
                    adapter.addAll(scanResults);
                    ChannelActivity.getChannelList(activity).setAdapter(adapter);
                } else {
                    // Cleared first, or the last scan's rows would stay beside the new ones.
                    adapter.clear();
                    ChannelActivity.filterScanResults(activity, scanResults);
                    adapter.addAll(scanResults);
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                if (ChannelActivity.getWifiDialog(activity) != null) {
                    ChannelActivity.getWifiDialog(activity).dismiss();
                }
            }
        }
    }
}
