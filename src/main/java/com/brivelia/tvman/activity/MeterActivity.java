/*
 * Shows nearby wifi networks in a list with a signal meter: scan results are filtered so the
 * connected network comes first, selecting a row posts MSG_SELECTION and dims the others, and
 * clicking a row opens a connect dialog. A MeterHandler drives the scans, meter and failures from
 * the MSG_ codes, while a receiver registered in onCreate and unregistered in onDestroy reports
 * scan, network and wifi-state changes. Static accessors take the activity explicitly so helpers
 * can reach its private fields and methods. Pending messages are dropped in onPause and scanning
 * is requested again in onResume after checking that wifi is on.
 */
package com.brivelia.tvman.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.ui.CheckWifiDialog;
import com.brivelia.wifianalyze.ui.ConnectDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.MeterHandler;
import unnamed.ScanResultAdapter;
import unnamed.ScanResultViewHolder;
import unnamed.WifiConnector;
import unnamed.WifiStateReceiver;

public class MeterActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, ConnectDialog.OnConnectListener {

    /**
     * Message codes posted to handler.
     */
    public static final int MSG_SCAN = 0;

    public static final int MSG_SELECTION = 1;

    public static final int MSG_CONNECT_FAILED = 2;

    /**
     * Signal thresholds in dBm; RSSI_STRONG is also the top end of the meter scale.
     */
    public static final int RSSI_STRONG = -40;

    public static final int RSSI_WEAK = -60;

    private static final int RSSI_FLOOR = -100;

    /**
     * Total needle travel, equal to 2 x 56 so the offset runs from -56 to 56.
     */
    private static final int METER_SPAN = 112;

    private WifiManager wifiManager;

    private ListView resultList;

    private WifiStateReceiver wifiReceiver;

    private TextView levelText;

    private View fingerView;

    private ScanResultAdapter resultAdapter;

    private int selectedPosition;

    private Handler handler = new MeterHandler(this);

    private ConnectDialog connectDialog;

    private CheckWifiDialog wifiDisabledDialog;

    private WifiInfo connectionInfo;

    // Maps a signal level in dBm (RSSI_FLOOR..RSSI_STRONG) to a needle offset (-56..56)
    private float signalToOffset(float signal) {
        // Worked value: -70 dBm gives 56 - (-30 x 112 / -60) = 56 - 56 = 0, the centre; values
        // outside the dBm range give offsets past +-56.
        return 56.0F - (signal - RSSI_STRONG) * METER_SPAN / (RSSI_FLOOR - RSSI_STRONG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initViews, which runs from onCreate.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Drops every pending message and callback, so nothing queued runs while paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        checkWifiEnabled();
        // On first start initViews has already queued MSG_SCAN, so two scan messages are queued
        // then.
        handler.sendEmptyMessage(MSG_SCAN);
        super.onResume();
    }

    private void initViews() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        resultList = (ListView) findViewById(R.id.meter_list);
        levelText = (TextView) findViewById(R.id.meter_level);
        fingerView = findViewById(R.id.meter_finger);
        // One receiver handles all three wifi actions added below.
        wifiReceiver = new WifiStateReceiver(this, null);
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, wifiFilter);
        List<ScanResult> results = wifiManager.getScanResults();
        // The cached results are filtered before the adapter gets them, and filterScanResults
        // itself returns early on null.
        filterScanResults(results);
        resultAdapter = new ScanResultAdapter(this, this);
        if (results != null)
            resultAdapter.addAll(results);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemSelectedListener(this);
        resultList.setOnItemClickListener(this);
        handler.sendEmptyMessage(MSG_SCAN);
    }

    /**
     * Edits the list in place. Entries with an empty SSID are dropped, and the connected network
     * is moved to index 0 (each of its access points, in order). The list must support remove and add.
     */
    private void filterScanResults(List<ScanResult> results) {
        // An empty or null list returns early without refreshing connectionInfo, so the previous
        // value stays.
        if (results == null || results.size() == 0)
            return;
        // 重新获取当前连接信息
        connectionInfo = wifiManager.getConnectionInfo();
        List<ScanResult> connectedResults = new ArrayList<ScanResult>();
        for (Iterator<ScanResult> iterator = results.iterator(); iterator.hasNext(); ) {
            ScanResult scanResult = iterator.next();
            // getSSID wraps the name in quotes, so quotes are stripped from both sides before
            // comparing. If several results share the connected SSID, all are moved to the front
            // in their order.
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID()) && scanResult.SSID != null
                    && connectionInfo.getSSID().replaceAll("\"", "").equals(scanResult.SSID.replaceAll("\"", ""))) {
                iterator.remove();
                connectedResults.add(scanResult);
            }
            if (scanResult.SSID == null || scanResult.SSID.equals("")) {
                iterator.remove();
                continue;
            }
        }
        // Inserting the collected list at 0 keeps the connected entries in their scan order ahead
        // of all others.
        results.addAll(0, connectedResults);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position,
                               long id) {
        // Saved for the handler, which reads it through getSelectedPosition when MSG_SELECTION
        // arrives.
        selectedPosition = position;
        handler.sendEmptyMessage(MSG_SELECTION);
        // getChildAt returns only visible rows, so indices past them give null, which the check
        // skips; visible rows are dimmed to 0.6 and the selected one restored to 1.0.
        for (int i = 0; i < resultAdapter.getCount(); i++) {
            View child = adapterView.getChildAt(i);
            if (child != null) {
                ((ScanResultViewHolder) child.getTag()).contentView.setAlpha(0.6f);
            }
        }

        if (selectedView != null)
            ((ScanResultViewHolder) selectedView.getTag()).contentView.setAlpha(1.0f);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ScanResult result = resultAdapter.getItem(position);
        // The dialog is created once and reused; setInfo loads the clicked network each time.
        if (connectDialog == null) {
            connectDialog = new ConnectDialog(MeterActivity.this);
            connectDialog.setOnConnectListener(MeterActivity.this);
        }
        connectDialog.setInfo(result);
        connectDialog.show();

    }

    @Override
    public void onConnect(ScanResult result, String password) {
        int pairwise;
        // Capabilities containing "WEP" give 0; every other network, open or WPA, gives 1.
        if (result.capabilities.contains("WEP")) {
            pairwise = 0;
        } else {
            pairwise = 1;
        }
        if (!WifiConnector.connect(wifiManager, result.SSID, password, pairwise)) {
            // A connect call returning false reports failure through the handler after 300 ms.
            handler.sendEmptyMessageDelayed(MSG_CONNECT_FAILED, 300);
        }
    }

    public static ScanResultAdapter getResultAdapter(MeterActivity activity) {
        return activity.resultAdapter;
    }

    public static float getSignalOffset(MeterActivity activity, float signal) {
        return activity.signalToOffset(signal);
    }

    public static WifiInfo getConnectionInfo(MeterActivity activity) {
        return activity.connectionInfo;
    }

    public static WifiInfo setConnectionInfo(MeterActivity activity, WifiInfo info) {
        return activity.connectionInfo = info;
    }

    public static WifiManager getWifiManager(MeterActivity activity) {
        return activity.wifiManager;
    }

    public static int getSelectedPosition(MeterActivity activity) {
        return activity.selectedPosition;
    }

    public static TextView getLevelText(MeterActivity activity) {
        return activity.levelText;
    }

    public static View getFingerView(MeterActivity activity) {
        return activity.fingerView;
    }

    public static ConnectDialog getConnectDialog(MeterActivity activity) {
        return activity.connectDialog;
    }

    public static Handler getHandler(MeterActivity activity) {
        return activity.handler;
    }

    public static CheckWifiDialog getWifiDisabledDialog(MeterActivity activity) {
        return activity.wifiDisabledDialog;
    }

    private void handleConnectionChanged() {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Acts only while the connect dialog holds a network and the current connection has an
        // SSID.
        if (connectDialog != null
                && connectDialog.getInfo() != null
                && info != null
                && info.getSSID() != null) {
            // SSIDs are compared with quotes stripped; a match dismisses the dialog with a success
            // toast once the wifi network reports connected.
            if (info.getSSID().replaceAll("\"", "").equals(connectDialog.getInfo().SSID.replaceAll("\"", ""))) {
                ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    connectDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.dialog_connect_result_sucess, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Connected to a different network while the dialog is still connecting counts as
                // a failed attempt.
                if (connectDialog.getIsConnecting()) {
                    connectDialog.onFailed();
                }
            }
        }
        Log.d("big", "NETWORK-->CONNECTED");
    }

    public static void triggerConnectionChanged(MeterActivity activity) {
        activity.handleConnectionChanged();
    }

    public static void filterScanResults(MeterActivity activity, List<ScanResult> results) {
        activity.filterScanResults(results);
    }

    private void checkWifiEnabled() {
        // Any state other than enabled, including enabling, shows the dialog, which is created
        // once and reused.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            if (wifiDisabledDialog == null)
                wifiDisabledDialog = new CheckWifiDialog(this);
            wifiDisabledDialog.show();
        }
    }
}
