/*
 * Runs ConnectActivity's network check against DHCP values set on the shadow WifiManager, with a
 * stub server on port 8989 receiving the report. The gateway and internet pings run off the main
 * thread and queue their results as handler messages. await polls for such a message without
 * running the main looper, so a test can drop it and feed onResult or onTimeout instead. finish
 * then steps the looper clock until the verdict row appears. rows reads each row's state and text
 * as drawn, and report parses the query of the /wifi/connect request.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    // DhcpInfo keeps the first octet in the lowest byte.
    public static final int LOOPBACK = 0x0100007f; // 127.0.0.1
    // 127.255.255.255: ping refuses to send to it, so the gateway fails with no packet sent.
    static final int LOOPBACK_BROADCAST = 0xffffff7f;
    // 192.168.1.1, only handed to the DNS checker as a parameter.
    public static final int ROUTER_DNS = 0x0101a8c0;
    /**
     * what codes of the screen handler's messages carrying the gateway and internet ping results.
     */
    static final int GATEWAY = 3, INTERNET = 5;

    private StubServer stub;
    private ConnectActivity activity;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(8989);
        // Reports go out only once the device is registered.
        PreferenceUtil.setVUID(RuntimeEnvironment.getApplication(), "vuid-1");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void everyStepPassesAndTheReportIsSent() throws Exception {
        // The loopback gateway answers every ping, so every row passes; the DNS row shows the
        // server set as dns1.
        start(LOOPBACK, ROUTER_DNS);
        finish();
        // A regex, since measured delays vary; on failure the message shows the rows.
        assertTrue(rows(activity), rows(activity).matches("PASS Router connection OK\n"
                + "PASS Internet reachable\n"
                + "PASS DNS passed \\(server 192.168.1.1\\)\n"
                + "PASS Router delay \\d+ ms, packet loss 0%\n"
                + "PASS Internet delay \\d+ ms, packet loss 0%\n"
                + "PASS Check passed: the network works\n"));
        // A selected summary icon marks a passed connection; the failing test expects both icons
        // unselected.
        assertTrue(activity.findViewById(R.id.connect_local_connect_result).isSelected());
        assertTrue(activity.findViewById(R.id.connect_remote_connect_result).isSelected());
        Map<String, String> report = report();
        assertEquals("0", report.get("lanLoss"));
        assertEquals("0", report.get("wanLoss"));
        // The delay sent in the report is the one the row shows.
        assertTrue(rows(activity).contains("Router delay " + report.get("lanDelay") + " ms"));
        assertEquals("y", report.get("testResult"));
        assertEquals("y", report.get("isDns"));
        assertEquals("192.168.1.1", report.get("dns"));
        assertEquals("local network", report.get("dnsArea"));
    }

    @Test
    public void unreachableGatewayAndInternetFailTheirRowsTheDnsRowAndTheVerdict() throws Exception {
        start(LOOPBACK_BROADCAST, ROUTER_DNS);
        // The gateway's failed result is queued, then idle runs it so the checks go on to the
        // internet ping.
        await(GATEWAY);
        idle();
        // The hosts file maps the internet host to this machine, so its ping would answer: the
        // ping's timeout is given through the listener in its place.
        await(INTERNET);
        // The queued real result is dropped first, so only the simulated timeout counts.
        ConnectActivity.getHandler(activity).removeMessages(INTERNET);
        activity.onTimeout(INTERNET);
        finish();
        // Compared exactly: failed pings report 0 ms, so no part of the text varies.
        assertEquals("FAIL Router connection failed\n"
                + "FAIL Internet not reachable\n"
                + "FAIL DNS failed (server 192.168.1.1)\n"
                + "FAIL Router delay 0 ms, packet loss 100%\n"
                + "FAIL Internet delay 0 ms, packet loss 100%\n"
                + "FAIL Check failed: the network has problems\n", rows(activity));
        // Visible but unselected: the local icon shows a failure rather than staying hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect_local_connect_result).getVisibility());
        assertFalse(activity.findViewById(R.id.connect_local_connect_result).isSelected());
        assertFalse(activity.findViewById(R.id.connect_remote_connect_result).isSelected());
        Map<String, String> report = report();
        // Both pings report 100% loss and 0 ms delay, as their rows show.
        assertEquals("100", report.get("lanLoss"));
        assertEquals("0", report.get("lanDelay"));
        assertEquals("100", report.get("wanLoss"));
        assertEquals("0", report.get("wanDelay"));
        assertEquals("n", report.get("testResult"));
    }

    @Test
    public void partialGatewayLossFailsItsRowsAndTheVerdictAndARejectedDnsWarns() throws Exception {
        start(LOOPBACK, 0); // no DNS from DHCP: 0.0.0.0, which the checker rejects
        await(GATEWAY);
        // Only the gateway result is replaced: 20% loss is enough to fail the router rows and the
        // verdict, while the internet ping, left alone, still passes.
        ConnectActivity.getHandler(activity).removeMessages(GATEWAY);
        activity.onResult(GATEWAY, 20, 7); // 20 % loss, 7 ms
        finish();
        assertTrue(rows(activity), rows(activity).matches("FAIL Router connection failed\n"
                + "PASS Internet reachable\n"
                + "WARN DNS could not be verified \\(server 0.0.0.0\\)\n"
                + "FAIL Router delay 7 ms, packet loss 20%\n"
                + "PASS Internet delay \\d+ ms, packet loss 0%\n"
                + "FAIL Check failed: the network has problems\n"));
        Map<String, String> report = report();
        assertEquals("20", report.get("lanLoss"));
        assertEquals("7", report.get("lanDelay"));
        // isDns is n for the rejected server, matching the WARN row.
        assertEquals("n", report.get("isDns"));
        assertEquals("n", report.get("testResult"));
    }

    /**
     * Only gateway and dns1 are set, and they reach the shadow WifiManager before the screen is
     * built so its check uses them.
     */
    private void start(int gateway, int dns) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        dhcp.dns1 = dns;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // Not made visible, so nothing runs the main looper until the test does.
        activity = Robolectric.buildActivity(ConnectActivity.class).create().start().resume().get();
    }

    /** Waits, without running the main looper, until a ping's result is queued. */
    private void await(int what) throws InterruptedException {
        Handler handler = ConnectActivity.getHandler(activity);
        long end = System.currentTimeMillis() + 20000;
        // Polled with real sleeps, since the pings run on other threads; the assertion fails after
        // 20 s and names the message code.
        while (!handler.hasMessages(what)) {
            assertTrue("no result " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the checks on to the verdict, the clock passing the 3 s pause before the delay rows. */
    private void finish() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Each round advances the looper clock by 200 ms and sleeps 50 ms of real time for
        // background work; it gives up after 30 s, showing the rows so far.
        while (!rows(activity).contains("Check ")) {
            assertTrue(rows(activity), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows as the list draws them: result icon state and text. */
    public static String rows(android.app.Activity activity) {
        // Rows are built with getView and no recycled view, so the text is what the adapter draws
        // now.
        ListView list = activity.findViewById(R.id.connect_list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View result = row.findViewById(R.id.connect_item_result);
            // Visibility is tested first, then enabled, then pressed, so a hidden icon reads
            // CHECKING whatever its other states.
            String state = result.getVisibility() != View.VISIBLE ? "CHECKING"
                    : result.isEnabled() ? "PASS" : result.isPressed() ? "WARN" : "FAIL";
            rows.append(state).append(' ')
                    .append(((TextView) row.findViewById(R.id.connect_item_dec)).getText()).append('\n');
        }
        return rows.toString();
    }

    private Map<String, String> report() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The first /wifi/connect request wins; the requests are polled every 50 ms for up to
            // 10 s.
            for (StubServer.Request request : stub.received()) {
                if (request.path.equals("/wifi/connect")) {
                    Map<String, String> values = new HashMap<>();
                    for (String pair : request.query.split("&")) {
                        // Split at the first '=' only, so a value keeps any later '=' characters;
                        // only the values are URL-decoded.
                        String[] kv = pair.split("=", 2);
                        values.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                    }
                    return values;
                }
            }
            assertTrue("no report", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
