/*
 * Checks that registering sends an init request to a StubServer and stores the id from the reply
 * as the VUID. Page views sent after that carry that id. `await` polls the requests the server has
 * received in real time, since the network calls run off the test thread.
 */
package com.brivelia.wifianalyze.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivelia.tvman.activity.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticTest {
    /**
     * Started inside the test and stopped after it.
     */
    private StubServer stub;

    @After
    public void tearDown() {
        stub.stop();
    }

    /** The first request to path, waited for up to 10 s. */
    private StubServer.Request await(String path) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (StubServer.Request r : stub.received()) {
                if (r.path.equals(path)) {
                    return r;
                }
            }
        }
        throw new AssertionError("no request to " + path);
    }

    @Test
    public void registeringStoresTheServersIdAndPagesCarryIt() throws Exception {
        stub = StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Analytic.Register(context);

        // Only the query's start is fixed; the android id after it differs by device.
        assertTrue(await("/wifi/device").query.startsWith("op=init&androidId="));
        // The id is stored after the reply arrives on another thread, so this polls until it is
        // non-empty or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000;
                PreferenceUtil.getVUID(context).isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("vuid-1", PreferenceUtil.getVUID(context));

        Robolectric.setupActivity(AboutActivity.class);
        // Opening a screen sends an enter event with the stored id and the activity's simple class
        // name.
        assertEquals("op=enter&vuid=vuid-1&pageName=AboutActivity", await("/wifi/page").query);
    }
}
