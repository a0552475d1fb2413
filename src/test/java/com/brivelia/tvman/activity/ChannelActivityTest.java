/*
 * Checks the channel list built from shadow wifi scan results. The connected network's access
 * points come first in scan order and nameless entries are dropped. Each row shows SSID, BSSID,
 * channel, frequency, level and a rating taken from how many access points share its frequency.
 * setUp connects to "Home" with six access points; tests then let the screen's own rescan run by
 * advancing the main looper clock, or call the static filter and rating methods directly. The
 * wifi-off dialog must close once wifi is enabled.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.ui.CheckWifiDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    /**
     * The shadow of the application's WifiManager, whose scan results a test can swap before the
     * next rescan.
     */
    private ShadowWifiManager wifi;

    static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * ShadowScanResult.newInstance takes level before frequency, the reverse of this helper's
     * parameter order.
     */
    static ScanResult ap(String ssid, String bssid, int frequency, int level) {
        return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", level, frequency);
    }

    /** Six access points: "Home" is connected, one has no SSID, four share channel 6. */
    static List<ScanResult> sixAccessPoints() {
        return new ArrayList<>(Arrays.asList(
                ap("Office", "aa:00:00:00:00:01", 2437, -55),
                ap("", "aa:00:00:00:00:02", 2437, -80),
                ap("Home", "aa:00:00:00:00:03", 2437, -38),
                ap("Cafe", "aa:00:00:00:00:04", 2437, -70),
                ap("Lab", "aa:00:00:00:00:05", 2412, -60),
                ap("Attic5G", "aa:00:00:00:00:06", 5180, -75),
                ap("Shop", "aa:00:00:00:00:07", 2412, -65)));
    }

    static ShadowWifiManager connectedTo(String ssid) {
        WifiManager wm = wifiManager();
        // Enabled so the screen opens without the wifi-off dialog, which the last test brings up
        // by disabling wifi.
        wm.setWifiEnabled(true);
        ShadowWifiManager wifi = shadowOf(wm);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi.setConnectionInfo(info);
        wifi.setScanResults(sixAccessPoints());
        return wifi;
    }

    @Before
    public void setUp() {
        wifi = connectedTo("Home");
    }

    /** The screen's own 2 s rescan brings a fresh list, as the system service gives one per scan. */
    private void rescan() {
        wifi.setScanResults(sixAccessPoints());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void assertRows(ListView list) {
        // Home moves to the top, the nameless entry is gone, and the rest keep their scan order
        // rather than being sorted by level; 2437 MHz shows as channel 6, 2412 as 1 and 5180 as
        // -1. Four access points on 2437, the nameless one included, give Busy; two on 2412 give
        // Normal; one on 5180 gives Perfect.
        String[][] expected = {
                {"Home", "(aa:00:00:00:00:03)", "6", "2437MHz", "-38dBm", "Busy"},
                {"Office", "(aa:00:00:00:00:01)", "6", "2437MHz", "-55dBm", "Busy"},
                {"Cafe", "(aa:00:00:00:00:04)", "6", "2437MHz", "-70dBm", "Busy"},
                {"Lab", "(aa:00:00:00:00:05)", "1", "2412MHz", "-60dBm", "Normal"},
                {"Attic5G", "(aa:00:00:00:00:06)", "-1", "5180MHz", "-75dBm", "Perfect"},
                {"Shop", "(aa:00:00:00:00:07)", "1", "2412MHz", "-65dBm", "Normal"}};
        // getCount includes footer views, so they are taken off.
        assertEquals(expected.length, list.getCount() - list.getFooterViewsCount());
        for (int i = 0; i < expected.length; i++) {
            // Each row is built afresh by getView with no recycled view, so what is checked is
            // what the adapter draws now.
            View row = list.getAdapter().getView(i, null, list);
            int[] ids = {R.id.channel_item_name, R.id.channel_item_mac, R.id.channel_item_channel_num,
                    R.id.channel_item_frequency, R.id.channel_item_level, R.id.channel_item_busy};
            for (int k = 0; k < ids.length; k++) {
                assertEquals(expected[i][k], text(row, ids[k]));
            }
            // Only the connected network's description is disabled (shown as connected).
            assertEquals(i != 0, row.findViewById(R.id.channel_item_dec).isEnabled());
        }
        // -38 dBm on a floor of -120 gives 100 - 31.
        assertEquals(69, ((ProgressBar) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.channel_item_progressBar)).getProgress());
    }

    @Test
    public void listsConnectedFirstWithChannelsAndRatings() {
        ChannelActivity activity = Robolectric.setupActivity(ChannelActivity.class);
        rescan();
        assertRows((ListView) activity.findViewById(R.id.channel_list));
    }

    @Test
    public void olderScreenListsTheSame() {
        // The second ChannelActivity class, under another package, must draw the same rows.
        Activity activity = Robolectric.setupActivity(com.brivelia.wifianalyze.channel.ChannelActivity.class);
        rescan();
        assertRows((ListView) activity.findViewById(R.id.channel_list));
    }

    @Test
    public void olderScreenListsEveryConnectedAccessPointFirstAndDropsNamelessEntries() {
        ListView rows = (ListView) Robolectric.setupActivity(com.brivelia.wifianalyze.channel.ChannelActivity.class).findViewById(R.id.channel_list);
        // Swapped in before the clock moves, so the screen's rescan reads these five entries.
        wifi.setScanResults(connectedFirst());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < rows.getCount() - rows.getFooterViewsCount(); i++) {
            listed.add(((ScanResult) rows.getItemAtPosition(i)).BSSID);
        }
        // The quoted "Home" counts as connected like the bare one, null and empty SSIDs go, and
        // the connected entries keep their scan order: b1, b2, then b3.
        assertEquals(Arrays.asList("b1", "b2", "b3"), listed);
    }

    /** Every access point of the connected network comes first; entries without a name go. */
    static List<ScanResult> connectedFirst() {
        ScanResult first = ap("Home", "b1", 2412, -50);
        ScanResult second = ap("\"Home\"", "b2", 5180, -60);
        ScanResult other = ap("Other", "b3", 2412, -70);
        return new ArrayList<>(Arrays.asList(other, first, ap("", "b4", 2412, -80), ap(null, "b5", 2412, -80), second));
    }

    @Test
    public void orderingPutsEveryConnectedAccessPointFirstAndDropsNamelessEntries() {
        ChannelActivity activity = Robolectric.setupActivity(ChannelActivity.class);
        List<ScanResult> list = connectedFirst();
        // The same list object is compared afterwards, so filterScanResults must reorder and trim
        // it in place rather than return a new list.
        List<ScanResult> expected = Arrays.asList(list.get(1), list.get(4), list.get(0));
        ChannelActivity.filterScanResults(activity, list);
        assertEquals(expected, list);
    }

    @Test
    public void arrowsWithNoSelectedRowMoveOnAsUsual() {
        // An empty scan and a removed adapter leave the list with no selected row.
        wifi.setScanResults(new ArrayList<>());
        ChannelActivity activity = Robolectric.setupActivity(ChannelActivity.class);
        ((ListView) activity.findViewById(R.id.channel_list)).setAdapter(null);
        // false means the screen did not consume the key, so the usual focus movement applies.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
    }

    @Test
    public void busyRatingCountsEveryAccessPointOnTheFrequency() {
        ChannelActivity activity = Robolectric.setupActivity(ChannelActivity.class);
        int[] frequencies = {2412, 2412, 2412, 2412, 2417, 2417, 2417, 2422, 2422, 2427};
        List<ScanResult> list = new ArrayList<>();
        for (int f : frequencies) {
            // The first entry has an empty SSID, so 2412 MHz holds four access points, of which
            // filterScanResults keeps three.
            list.add(ap(list.size() == 0 ? "" : "n" + list.size(), "b", f, -60));
        }
        // Filtered first: the ratings below must come from this list, since the six scan results
        // from setUp would rate 2412 MHz Normal.
        ChannelActivity.filterScanResults(activity, list);
        TextView busy = new TextView(activity);
        // Four on 2412, the nameless one still counted, give Busy; three on 2417 and two on 2422
        // give Normal; one on 2427 gives Perfect.
        String[] expected = {"Busy", "Normal", "Normal", "Perfect"};
        int[] checked = {2412, 2417, 2422, 2427};
        for (int i = 0; i < checked.length; i++) {
            ChannelActivity.updateItemView(activity, busy, checked[i]);
            assertEquals(expected[i], busy.getText().toString());
        }
        // Unselected text is white on the rating colour, selected text takes the rating colour.
        assertEquals(0xFFFFFFFF, busy.getTextColors().getDefaultColor());
        assertEquals(0xFF43A047, busy.getTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
    }

    @Test
    public void wifiOffDialogTurnsWifiOnAndClosesOnceEnabled() {
        wifiManager().setWifiEnabled(false);
        ChannelActivity activity = Robolectric.setupActivity(ChannelActivity.class);
        // Opening with wifi off shows this dialog during setup.
        CheckWifiDialog dialog = (CheckWifiDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dgNoWifi_confirm).performClick();
        assertTrue(wifiManager().isWifiEnabled());
        // The confirm click swaps the tip for a loading view while wifi comes up.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dgNoWifi_loading_layout).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dgNoWifi_tip_layout).getVisibility());

        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // idle delivers the broadcast on the main looper; with wifi now reading enabled, the
        // dialog closes and the screen stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
