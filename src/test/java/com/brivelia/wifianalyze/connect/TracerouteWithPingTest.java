/*
 * Checks that tracing an unresolvable host reports one onException callback carrying the caller's
 * `what`, and nothing after it. The callbacks arrive asynchronously, so a blocking queue collects
 * them.
 */
package com.brivelia.wifianalyze.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class TracerouteWithPingTest {

    @Test
    public void aHostThatDoesNotResolveIsAnExceptionWithItsWhat() throws Exception {
        // Callbacks may come from another thread, and the blocking queue lets the test wait for
        // them.
        final BlockingQueue<String> calls = new ArrayBlockingQueue<>(4);
        TracerouteWithPing ping = new TracerouteWithPing(null);
        ping.setOnTraceRouteListener(new TracerouteWithPing.OnTraceRouteListener() {
            public void onResult(int what, int loss, int delay) {
                calls.add("result " + what);
            }

            public void onTimeout(int what) {
                calls.add("timeout " + what);
            }

            public void onException(int what) {
                calls.add("exception " + what);
            }
        });
        // Not in the hosts file, which is all the test JVM resolves from: no lookup leaves it.
        ping.executeTraceroute("nowhere.invalid", 7);
        // Waits up to 10 s; poll returns null if nothing arrives, which fails the comparison.
        assertEquals("exception 7", calls.poll(10, TimeUnit.SECONDS));
        // A short grace period, so that any later result or timeout callback would show up as a
        // leftover.
        Thread.sleep(200);
        assertTrue(calls.isEmpty());
    }
}
