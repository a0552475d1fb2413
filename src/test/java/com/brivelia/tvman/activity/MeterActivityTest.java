/*
 * Tests the signal meter screen against Robolectric's Wi-Fi and connectivity shadows. It checks
 * the scan list and its level icons, the needle angle for the selected row, the order
 * filterScanResults leaves, the connect dialog's success and failure paths, and the dialog shown
 * when Wi-Fi is off. setUp uses ChannelActivityTest.connectedTo to put the shadow manager into a
 * connected state with scan results before any activity is built. The returned shadow is kept so
 * tests can read saved configurations and inject an add-network failure.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.ui.CheckWifiDialog;
import com.brivelia.wifianalyze.ui.ConnectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeterActivityTest {

    private ShadowWifiManager wifi;

    @Before
    public void setUp() {
        // The connected SSID is Home, which heads the list in the first test.
        wifi = ChannelActivityTest.connectedTo("Home");
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock by the given time and runs every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int iconOf(View row) {
        // Reads which drawable resource the row's level icon was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.meter_item_level)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selectingARowMovesTheNeedleAndDimsTheOthers() {
        MeterActivity activity = Robolectric.setupActivity(MeterActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.meter_list);
        // Six rows come from the scan results that ChannelActivityTest sets up.
        assertEquals(6, list.getCount());
        String[] names = {"Home", "Office", "Cafe", "Lab", "Attic5G", "Shop"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.meter_item_name)).getText());
        }
        // -38 dBm three bars, -55 two, -70 one.
        assertEquals(R.drawable.icon_meter_level_three, iconOf(list.getChildAt(0)));
        assertEquals(R.drawable.icon_meter_level_two, iconOf(list.getChildAt(1)));
        assertEquals(R.drawable.icon_meter_level_one, iconOf(list.getChildAt(2)));

        list.requestFocus();
        list.setSelection(0);
        // Focus and selection on row 0 are settled before the DOWN key moves to row 1.
        idle(500);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        idle(500);

        // "Office" at -55 dBm: 56 - (-55 + 40) * 112 / (-100 + 40) = 28 degrees.
        assertEquals(28f, activity.findViewById(R.id.meter_finger).getRotation(), 0.01f);
        // The level label shows the selected row's signal in dBm.
        assertEquals("-55dBm", ((TextView) activity.findViewById(R.id.meter_level)).getText().toString());
        // The selected row is fully opaque and the others are dimmed to 0.6.
        assertEquals(1.0f, list.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.6f, list.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.6f, list.getChildAt(2).getAlpha(), 0f);
    }

    @Test
    public void everyConnectedAccessPointComesFirst() {
        MeterActivity activity = Robolectric.setupActivity(MeterActivity.class);
        List<ScanResult> list = ChannelActivityTest.connectedFirst();
        List<ScanResult> expected = Arrays.asList(list.get(1), list.get(4), list.get(0));
        // filterScanResults rearranges the list in place: both connected entries (1 and 4) come
        // first, then entry 0, and entries 2 and 3 are dropped.
        MeterActivity.filterScanResults(activity, list);
        assertEquals(expected, list);
    }

    @Test
    public void connectDialogConnectsAndShowsARefusal() {
        MeterActivity activity = Robolectric.setupActivity(MeterActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.meter_list);
        // Clicking row 1 opens the connect dialog for Office.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ConnectDialog dialog = (ConnectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Office", ((TextView) dialog.findViewById(R.id.dgConnect_name)).getText().toString());

        ((EditText) dialog.findViewById(R.id.dgConnect_pwd)).setText("secret123");
        dialog.findViewById(R.id.dgConnect_connect).performClick();
        // The first network the screen adds is saved at index 0.
        WifiConfiguration config = wifi.getWifiConfiguration(0);
        // SSID and key are stored in double quotes, the form WifiConfiguration uses for plain-text
        // values.
        assertEquals("\"Office\"", config.SSID);
        assertEquals("\"secret123\"", config.preSharedKey);
        assertTrue(wifi.isNetworkEnabled(0));
        // The dialog stays in its connecting state until the network broadcast arrives.
        assertTrue(dialog.getIsConnecting());

        // The network comes up on the chosen SSID: the dialog closes with a toast.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        wifi.setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connection info and the CONNECTED network info must both be set before the
        // broadcast, which then reports a connection to the chosen SSID.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // idle(0) runs the work the broadcast posted without advancing the clock.
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());

        // A wrong password: the manager refuses, and the error shows 300 ms later.
        wifi.setAddNetworkFailure();
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The same dialog instance is reused and now shows the Cafe network.
        assertEquals("Cafe", ((TextView) dialog.findViewById(R.id.dgConnect_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.dgConnect_pwd)).setText("wrong");
        dialog.findViewById(R.id.dgConnect_connect).performClick();
        TextView result = (TextView) dialog.findViewById(R.id.dgConnect_loadResult);
        // At 200 ms the result still reads connecting; the error shows only after 300 ms.
        idle(200);
        assertEquals(activity.getString(R.string.dialog_connect_connecting), result.getText().toString());
        idle(100);
        assertEquals(activity.getString(R.string.dialog_connect_result_pwd_error), result.getText().toString());
        // After the refusal the connect button is hidden but the password input stays, and the
        // dialog remains open.
        assertEquals(View.GONE, dialog.findViewById(R.id.dgConnect_connect).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dgConnect_input_layout).getVisibility());
        assertFalse(dialog.getIsConnecting());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void wifiOffDialogCancelAndBackCloseTheScreen() {
        // Wi-Fi is switched off before the activity is built, so the no-Wi-Fi dialog shows as the
        // screen starts.
        ChannelActivityTest.wifiManager().setWifiEnabled(false);
        MeterActivity activity = Robolectric.setupActivity(MeterActivity.class);
        CheckWifiDialog dialog = (CheckWifiDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dgNoWifi_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());

        // A second activity checks that the back key on its own dialog also finishes the screen.
        MeterActivity second = Robolectric.setupActivity(MeterActivity.class);
        ((CheckWifiDialog) ShadowDialog.getLatestDialog()).onBackPressed();
        assertTrue(second.isFinishing());
    }
}
