/*
 * Lists nearby Wi-Fi access points and rates how crowded each one's 2.4 GHz channel is. initViews
 * registers a broadcast receiver for scan-result and Wi-Fi state changes, reads the current
 * connection and the last scan results, reorders them, and hands them to the list adapter.
 * filterScanResults rebuilds a per-frequency access point count, which updateItemView later uses
 * to label a row as busy, normal or clear. A handler gets a refresh message on resume and is
 * cleared on pause, and a dialog prompts when Wi-Fi is off. Static accessors at the end expose
 * private state and helpers to the handler, adapter and receiver, each of which is built with this
 * activity.
 */
package com.brivelia.tvman.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.ui.CheckWifiDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.ChannelAdapter;
import unnamed.ChannelHandler;
import unnamed.WifiScanReceiver;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    public static final int MIN_SIGNAL_LEVEL = -120;

    public static final String CHANNEL_FORMAT = "(%s)";

    /**
     * Message code sent to the handler in onResume to start a refresh.
     */
    public static final int MSG_REFRESH = 0;

    private ListView channelList;

    private ChannelAdapter adapter;

    private WifiScanReceiver scanReceiver;

    private WifiManager wifiManager;

    private WifiInfo wifiInfo;

    private CheckWifiDialog wifiDialog;

    /**
     * Maps a frequency in MHz (boxed Integer) to how many scan results were seen on it in the
     * latest filterScanResults pass. It is cleared and rebuilt on each non-empty pass.
     */
    private HashMap channelCounts = new HashMap();

    /**
     * Built with this activity. onPause drops all its pending messages, so no refresh runs while
     * the screen is not in front.
     */
    private Handler handler = new ChannelHandler(this);

    /**
     * Maps 2.4 GHz centre frequencies to channels 1 to 13, spaced 5 MHz apart from 2412 MHz, so
     * channel = (frequency − 2407) / 5; for example, 2437 gives 6. Any other frequency, including
     * the 5 GHz band and 2484 MHz, returns -1.
     */
    private int frequencyToChannel(int frequency) {
        int channel = -1;
        switch (frequency) {
        case 2412:
            channel = 1;
            break;
        case 2417:
            channel = 2;
            break;
        case 2422:
            channel = 3;
            break;
        case 2427:
            channel = 4;
            break;
        case 2432:
            channel = 5;
            break;
        case 2437:
            channel = 6;
            break;
        case 2442:
            channel = 7;
            break;
        case 2447:
            channel = 8;
            break;
        case 2452:
            channel = 9;
            break;
        case 2457:
            channel = 10;
            break;
        case 2462:
            channel = 11;
            break;
        case 2467:
            channel = 12;
            break;
        case 2472:
            channel = 13;
            break;
        }

        return channel;
    }

    private void initViews() {
        channelList = (ListView) findViewById(R.id.channel_list);

        // The receiver registered here is unregistered in onDestroy, which relies on initViews
        // having run from onCreate.
        scanReceiver = new WifiScanReceiver(this, null);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(scanReceiver, filter);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Snapshot of the current connection, which filterScanResults uses to find the connected
        // network. It can be replaced through setWifiInfo.
        wifiInfo = wifiManager.getConnectionInfo();

        // An invisible but focusable footer, built from the same item layout, adds one selectable
        // empty row after the last access point.
        View footer = View.inflate(this, R.layout.item_channel, null);
        footer.setVisibility(View.INVISIBLE);
        footer.setFocusable(true);
        footer.setEnabled(true);
        channelList.addFooterView(footer);
        channelList.setOnItemSelectedListener(this);

        adapter = new ChannelAdapter(this, this);

        // getScanResults can return null. filterScanResults tolerates that, but the adapter is
        // attached only when there is a list, so a null result leaves the list without an adapter.
        List scanResults = wifiManager.getScanResults();
        filterScanResults(scanResults);
        if (scanResults != null) {
            adapter.addAll(scanResults);
            channelList.setAdapter(adapter);
        }
    }

    /**
     * Precondition: channelCounts must hold an entry for this frequency, because unboxing a
     * missing entry throws; filterScanResults ensures this for every result it kept. More than
     * three access points on a frequency means busy, two or three means normal, and one means
     * clear. For example, four results on 2437 MHz give the busy text, background and colour list.
     */
    private void updateItemView(TextView item, int frequency) {
        int count = (Integer) channelCounts.get(frequency);
        int colorId = 0;
        if (count > 3) {
            item.setText(getResources().getString(R.string.channel_item_busy_bad));
            item.setBackgroundResource(R.drawable.bg_item_channel_busy_bad_sel);
            colorId = R.color.color_item_channle_bad_sel;
        } else if (count > 1) {
            item.setText(getResources().getString(R.string.channel_item_busy_nomal));
            item.setBackgroundResource(R.drawable.bg_item_channel_busy_normal_sel);
            colorId = R.color.color_item_channle_normal_sel;
        } else {
            item.setText(getResources().getString(R.string.channel_item_busy_perfect));
            item.setBackgroundResource(R.drawable.bg_item_channel_busy_perfect_sel);
            colorId = R.color.color_item_channle_perfect_sel;
        }
        // The colour resource is parsed into a ColorStateList, so the text colour can vary with
        // the row's state. try-with-resources closes the parser, and any failure only leaves the
        // previous text colour.
        try (XmlResourceParser colors = getResources().getXml(colorId)) {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), colors);
            item.setTextColor(csl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reorders the given list in place. Results whose SSID equals the connected one move to the
     * front in scan order, with quotes stripped from both since getSSID returns quoted names, and
     * results with a null or empty SSID are dropped. Counting happens before any removal, so
     * unnamed networks still count toward their channel's load. Example: [A at 2412, Home at 2437,
     * unnamed at 2437] while connected to Home gives counts {2412: 1, 2437: 2} and the list [Home,
     * A].
     */
    private void filterScanResults(List scanResults) {
        // A null or empty list returns before the clear, so the previous counts remain.
        if (scanResults == null || scanResults.size() == 0) {
            return;
        }

        List results = new ArrayList();
        channelCounts.clear();
        for (Iterator iter = scanResults.iterator(); iter.hasNext();) {
            ScanResult rst = (ScanResult) iter.next();
            int count = channelCounts.get(rst.frequency) == null ? 0 : (Integer) channelCounts.get(rst.frequency);
            channelCounts.put(rst.frequency, ++count);

            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID()) && rst.SSID != null
                    && wifiInfo.getSSID().replaceAll("\"", "").equals(rst.SSID.replaceAll("\"", ""))) {
                // Removal goes through the iterator, so the loop can continue while the list
                // shrinks.
                iter.remove();
                results.add(rst);
            }

            if (rst.SSID == null || rst.SSID.equals("")) {
                iter.remove();
            }
        }

        scanResults.addAll(0, results);
    }

    /**
     * Any state other than enabled, including enabling, shows the prompt. One dialog instance is
     * created lazily and reused on later resumes.
     */
    private void showWifiDialogIfDisabled() {
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            if (wifiDialog == null) {
                wifiDialog = new CheckWifiDialog(this);
            }
            wifiDialog.show();
        }
    }

    /**
     * Keeps the selected row away from the list edges on key down. Pressing up while the row's top
     * is within one row height of the list's top scrolls so the row two above it sits at the top,
     * e.g. position 5 scrolls to 3. Pressing down while the row's bottom is more than three row
     * heights from the top scrolls the selected row itself to the top. Handled keys return true
     * and skip the default dispatch; other keys, and any key with no selected row, go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int position = channelList.getSelectedItemPosition();
            View selected = channelList.getSelectedView();
            if (selected == null) {
                return super.dispatchKeyEvent(event);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (selected.getTop() < selected.getHeight()) {
                    channelList.smoothScrollToPositionFromTop(--position - 1, 0);
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (selected.getBottom() > selected.getHeight() * 3) {
                    channelList.smoothScrollToPositionFromTop(position, 0);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initViews.
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView view, View convert, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    protected void onPause() {
        // Passing null removes every pending message and callback, stopping the refresh cycle
        // started in onResume.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The refresh is queued even when the Wi-Fi prompt is shown.
        showWifiDialogIfDisabled();
        handler.sendEmptyMessage(MSG_REFRESH);
        super.onResume();
    }
    
    /**
     * Static bridges to private members, each taking the activity explicitly.
     */
    public static int frequencyToChannel(ChannelActivity activity, int frequency) {
        return activity.frequencyToChannel(frequency);
    }
    
    public static void updateItemView(ChannelActivity activity, TextView item, int frequency) {
        activity.updateItemView(item, frequency);
    }
    
    public static CheckWifiDialog getWifiDialog(ChannelActivity activity) {
        return activity.wifiDialog;
    }
    
    public static WifiInfo getWifiInfo(ChannelActivity activity) {
        return activity.wifiInfo;
    }
    
    /**
     * Stores the new connection info, which later filterScanResults passes compare against, and
     * returns it.
     */
    public static WifiInfo setWifiInfo(ChannelActivity activity, WifiInfo wifiInfo) {
        return activity.wifiInfo = wifiInfo;
    }

    public static ListView getChannelList(ChannelActivity activity) {
        return activity.channelList;
    }
    
    public static ChannelAdapter getAdapter(ChannelActivity activity) {
        return activity.adapter;
    }
    
    public static WifiManager getWifiManager(ChannelActivity activity) {
        return activity.wifiManager;
    }
    
    public static void filterScanResults(ChannelActivity activity, List scanResults) {
        activity.filterScanResults(scanResults);
    }
    
}
