/*
 * Runs the connect screen's full check with the Wi-Fi DHCP info pointing the gateway at this
 * machine. A StubServer listens on port 8989 meanwhile. The test alternates real sleeps, which let
 * the ping and DNS threads work, with 200 ms looper idles, until a "Check " row appears or 30 s
 * pass. It then matches all six rows as passes.
 */
package com.brivelia.wifianalyze.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    @Test
    public void everyStepPassesWithTheGatewayOnThisMachine() throws Exception {
        // Bound to a fixed port, and stopped in the finally block so a failed assertion does not
        // leave it open.
        StubServer stub = StubServer.start(8989);
        try {
            DhcpInfo dhcp = new DhcpInfo();
            // Gateway and DNS values come from the tvman ConnectActivityTest constants, so both
            // tests use the same ones.
            dhcp.gateway = com.brivelia.tvman.activity.ConnectActivityTest.LOOPBACK;
            dhcp.dns1 = com.brivelia.tvman.activity.ConnectActivityTest.ROUTER_DNS;
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
            ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
            long end = System.currentTimeMillis() + 30000;
            String rows;
            // Let the pings and the DNS check run, and the clock pass the 3 s pause.
            while (!(rows = com.brivelia.tvman.activity.ConnectActivityTest.rows(activity)).contains("Check ")) {
                // The rows so far serve as the failure message when the deadline passes.
                assertTrue(rows, System.currentTimeMillis() < end);
                Thread.sleep(50);
                // Each pass also moves the looper clock 200 ms, so the screen's 3 s pause passes
                // after about 15 passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            // Delays may be any number of ms. Parentheses are escaped, and the packet loss must be
            // exactly 0%.
            assertTrue(rows, rows.matches("PASS Router connection OK\n"
                    + "PASS Internet reachable\n"
                    + "PASS DNS passed \\(server 192.168.1.1\\)\n"
                    + "PASS Router delay \\d+ ms, packet loss 0%\n"
                    + "PASS Internet delay \\d+ ms, packet loss 0%\n"
                    + "PASS Check passed: the network works\n"));
        } finally {
            stub.stop();
        }
    }
}
