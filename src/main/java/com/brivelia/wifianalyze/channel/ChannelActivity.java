/*
 * Shows nearby Wi-Fi access points with channel, frequency, signal strength and how crowded each
 * frequency is. From onResume until onPause, a self-reposting Handler asks WifiManager to scan
 * every 2 seconds. Each scan-results broadcast refills the adapter through rangeList, which
 * rebuilds the shared per-frequency count map and reorders the list. getView reads that map
 * through setBusyState, so rangeList must run on a list before its rows are drawn. The receiver
 * also dismisses the Wi-Fi-off dialog once Wi-Fi is enabled, and dispatchKeyEvent scrolls the list
 * for D-pad navigation.
 */
package com.brivelia.wifianalyze.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.ui.CheckWifiDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private static final String MAC_FORMAT = "(%s)";

    private ListView mListView;
    private WifiManager mWm;

    /**
     * This is the only message the Handler acts on, and each time it is handled it posts itself
     * again.
     */
    private static final int MSG_SCAN_WIFI = 0;

    private WifiInfo mWifiInfo;
    private MyWifiBrocastReceiver mWifiReceiver;
    private CheckWifiDialog mCheckWifiDialog;
    /**
     * Maps a frequency in MHz to the number of scanned access points on it. rangeList rebuilds it
     * on every non-empty scan and setBusyState reads it for each row.
     */
    private HashMap<Integer, Integer> mChannelBusyMap;

    private MyAdapter mAdapter;

    /**
     * The dBm level that maps to an empty progress bar in getView.
     */
    private static final int MIN_WIFI_LEVEL = -120;

    public ChannelActivity() {
        mChannelBusyMap = new HashMap<>();
    }

    /**
     * Handling one MSG_SCAN_WIFI starts a scan and queues the next one 2000 ms later, so the loop
     * runs until onPause removes all pending messages. The results arrive later through the
     * scan-results broadcast, not here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCAN_WIFI) {
                mWm.startScan();
                sendEmptyMessageDelayed(MSG_SCAN_WIFI, 2000);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        init();
    }

    private void init() {
        mListView = (ListView) findViewById(R.id.channel_list);

        // The receiver is registered before the first startScan below, so the broadcast for that
        // scan can reach it.
        mWifiReceiver = new MyWifiBrocastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        registerReceiver(mWifiReceiver, filter);

        mWm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWm.getConnectionInfo();
        Log.i("Wifi", "" + mWifiInfo.getBSSID());

        // Adds an invisible but focusable and enabled footer built from the row layout, giving the
        // list one more selectable row after the last network.
        View footerView = View.inflate(this, R.layout.item_channel, null);
        footerView.setVisibility(View.INVISIBLE);
        footerView.setFocusable(true);
        footerView.setEnabled(true);
        mListView.addFooterView(footerView);
        mListView.setOnItemSelectedListener(this);

        mAdapter = new MyAdapter(this);

        // getScanResults returns the results already cached, not those of the scan just started.
        // Those arrive through the receiver. rangeList reorders and filters this list in place. If
        // the list is null, no adapter is set here, and the receiver sets it on the first results.
        mWm.startScan();
        List<ScanResult> list = mWm.getScanResults();
        Log.i("Wifi", "  " + list);
        rangeList(list);
        if (list != null) {
            mAdapter.addAll(list);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Rates a frequency by its access point count: more than 3 is bad, 2 or 3 is normal, 0 or 1 is
     * perfect. For example, three networks on 2437 MHz give busyNum 3, which is normal. The
     * frequency must be a key in mChannelBusyMap, and rangeList adds every scanned frequency,
     * including those of entries it drops.
     */
    private void setBusyState(TextView busy, int frequency) {
        int busyNum = mChannelBusyMap.get(frequency);
        int cId = 0;
        if (busyNum > 3) {
            busy.setText(getResources().getString(R.string.channel_item_busy_bad));
            busy.setBackgroundResource(R.drawable.bg_item_channel_busy_bad_sel);
            cId = R.color.color_item_channle_bad_sel;
        } else if (busyNum > 1) {
            busy.setText(getResources().getString(R.string.channel_item_busy_nomal));
            busy.setBackgroundResource(R.drawable.bg_item_channel_busy_normal_sel);
            cId = R.color.color_item_channle_normal_sel;
        } else {
            busy.setText(getResources().getString(R.string.channel_item_busy_perfect));
            busy.setBackgroundResource(R.drawable.bg_item_channel_busy_perfect_sel);
            cId = R.color.color_item_channle_perfect_sel;
        }

        // The colour is read from XML as a ColorStateList so the text colour follows the view's
        // state. If parsing fails, the stack trace is printed and the text colour is not changed.
        try (XmlResourceParser xml = getResources().getXml(cId)) {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xml);
            busy.setTextColor(csl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts access points per frequency, drops entries without SSID and
     * moves the connected network to the top of the list.
     */
    private void rangeList(List<ScanResult> list) {
        // A null or empty list returns before the map is cleared, so the counts from the previous
        // scan stay in place.
        if (list == null || list.size() == 0) return;
        Iterator<ScanResult> it = list.iterator();

        List<ScanResult> conntecedRes = new ArrayList<ScanResult>();

        // Cleared first so the counts reflect only this scan.
        mChannelBusyMap.clear();
        while (it.hasNext()) {
            ScanResult temp = it.next();
            Log.i("WifiAnalyze", (temp.frequency + "  " + temp.SSID));

            // Every entry is counted before any filtering, so nameless and moved entries still add
            // to their frequency. For example, two access points on 2412 MHz give {2412: 2}.
            int tempBusy = 0;
            if (mChannelBusyMap.get(temp.frequency) != null) {
                tempBusy = mChannelBusyMap.get(temp.frequency);
            }
            mChannelBusyMap.put(temp.frequency, ++tempBusy);

            // WifiInfo reports the SSID in quotes, so both sides are stripped before comparing.
            // The match is by SSID, so every access point of the connected network is moved to the
            // top, in scan order.
            if (mWifiInfo != null && !TextUtils.isEmpty(mWifiInfo.getSSID()) && temp.SSID != null && mWifiInfo.getSSID().replaceAll("\"", "").equals(temp.SSID.replaceAll("\"", ""))) {
                it.remove();
                conntecedRes.add(temp);
            }

            // Entries with a null or empty SSID are dropped from the display but stay in the
            // counts.
            if (temp.SSID == null || temp.SSID.equals("")) {
                it.remove();
            }
        }

        // The connected network's entries go back in at the top, in scan order. For example, [A,
        // B(connected), C] becomes [B, A, C].
        list.addAll(0, conntecedRes);
    }


    /**
     * On key down with a row selected: pressing Up while that row's top is less than one row
     * height from the top of the list scrolls the item two positions earlier to the top and
     * consumes the key. Pressing Down while the row's bottom is past three row heights scrolls the
     * selected item to the top. For example, with 100 px rows a bottom at 350 px exceeds 300 and
     * scrolls. All other keys fall through to default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int position = mListView.getSelectedItemPosition();
            View v = mListView.getSelectedView();
            if (v == null) {
                // With no selected row there is no geometry to measure, so the key gets default
                // handling.
                return super.dispatchKeyEvent(event);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (v.getTop() < v.getHeight()) {
                    mListView.smoothScrollToPositionFromTop(position - 2, 0);
                    return true;
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (v.getBottom() > v.getHeight() * 3) {
                    mListView.smoothScrollToPositionFromTop(position, 0);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in init during onCreate.
        unregisterReceiver(mWifiReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The scan loop starts even when Wi-Fi is off. The dialog is only shown on top of it.
        checkIsWifiAvailable();
        mHandler.sendEmptyMessage(MSG_SCAN_WIFI);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Passing null removes every pending message, which stops the scan loop while paused.
        // onResume starts it again.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Any state other than enabled shows the dialog, including the enabling state. The dialog is
     * created once and reused on later resumes.
     */
    private void checkIsWifiAvailable() {
        int wifiState = mWm.getWifiState();
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
            if (mCheckWifiDialog == null) {
                mCheckWifiDialog = new CheckWifiDialog(this);
            }
            mCheckWifiDialog.show();
        }
    }


    private class MyWifiBrocastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // The connection info is refreshed before rangeList and getView compare SSIDs
                // against it.
                mWifiInfo = mWm.getConnectionInfo();
                List<ScanResult> scanResults = mWm.getScanResults();
                if (scanResults != null) {
                    // The first delivery sets the adapter on the list. Later ones clear and refill
                    // it, and addAll notifies the list to redraw.
                    if (mAdapter.getCount() == 0) {
                        rangeList(scanResults);
                        mAdapter.addAll(scanResults);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.clear();
                        rangeList(scanResults);
                        mAdapter.addAll(scanResults);
                    }
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = mWm.getWifiState();
                // Only the enabled state dismisses the dialog. If Wi-Fi turns off while the screen
                // is shown, the dialog reappears only on the next onResume.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    if (mCheckWifiDialog != null) {
                        mCheckWifiDialog.dismiss();
                    }
                }
            }
        }
    }

    class MyAdapter extends ArrayAdapter<ScanResult> {

        public MyAdapter(Context context) {
            // Resource id 0 is passed because getView below inflates its own row layout.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScanResult item = getItem(position);

            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view. Recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_channel, null);
                holder = new ViewHolder();
                holder._name = (TextView) convertView.findViewById(R.id.channel_item_name);
                holder._mac = (TextView) convertView.findViewById(R.id.channel_item_mac);
                holder._channelNum = (TextView) convertView.findViewById(R.id.channel_item_channel_num);
                holder._frequency = (TextView) convertView.findViewById(R.id.channel_item_frequency);
                holder._level = (TextView) convertView.findViewById(R.id.channel_item_level);
                holder._dec = (TextView) convertView.findViewById(R.id.channel_item_dec);
                holder._progress = (ProgressBar) convertView.findViewById(R.id.channel_item_progressBar);
                holder._busy = (TextView) convertView.findViewById(R.id.channel_item_busy);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder._name.setText(item.SSID);
            holder._mac.setText(String.format(MAC_FORMAT, item.BSSID));

            holder._channelNum.setText(String.valueOf(getChannelNum(item.frequency)));
            holder._frequency.setText(item.frequency + "MHz");
            holder._level.setText(item.level + "dBm");
            // Maps the level linearly so that 0 dBm gives 100 and -120 dBm gives 0, using integer
            // division. For example, -60 gives 100 - (-6000 / -120) = 50.
            holder._progress.setProgress(100 - item.level * 100 / MIN_WIFI_LEVEL);

            setBusyState(holder._busy, item.frequency);

            // Rows are recycled, so both branches must set the enabled state. The connected
            // network's rows are the ones with _dec disabled.
            if (mWifiInfo != null && mWifiInfo.getSSID() != null && mWifiInfo.getSSID().replaceAll("\"", "").equals(item.SSID.replaceAll("\"", ""))) {
                holder._dec.setEnabled(false);
            } else {
                holder._dec.setEnabled(true);
            }

            return convertView;
        }
    }

    /**
     * Maps 2.4 GHz centre frequencies to channels 1 to 13 in 5 MHz steps, for example 2437 gives
     * 6. Any other frequency, such as a 5 GHz one, returns -1, and the row shows that as text.
     */
    private int getChannelNum(int frequency) {
        int channelNum = -1;
        switch (frequency) {
            case 2412:
                channelNum = 1;
                break;
            case 2417:
                channelNum = 2;
                break;
            case 2422:
                channelNum = 3;
                break;
            case 2427:
                channelNum = 4;
                break;
            case 2432:
                channelNum = 5;
                break;
            case 2437:
                channelNum = 6;
                break;
            case 2442:
                channelNum = 7;
                break;
            case 2447:
                channelNum = 8;
                break;
            case 2452:
                channelNum = 9;
                break;
            case 2457:
                channelNum = 10;
                break;
            case 2462:
                channelNum = 11;
                break;
            case 2467:
                channelNum = 12;
                break;
            case 2472:
                channelNum = 13;
                break;

        }
        return channelNum;
    }

    /**
     * Holds a row's child views so findViewById runs only once per inflated row.
     */
    private class ViewHolder {
        TextView _name;
        TextView _mac;
        TextView _channelNum;
        TextView _frequency;
        TextView _level;
        TextView _dec;
        ProgressBar _progress;
        TextView _busy;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
