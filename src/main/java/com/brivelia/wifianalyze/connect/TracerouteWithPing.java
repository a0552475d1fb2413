/*
 * Runs the system ping command on the shared thread pool and parses its summary text into a loss
 * percent and an average delay. executeTraceroute returns at once. The listener is called later on
 * the pool thread with onResult, onTimeout or onException, always tagged with the caller's what so
 * several hosts can share one listener. The listener has to be set before executeTraceroute, since
 * ping uses it without a null check.
 */
package com.brivelia.wifianalyze.connect;

import android.content.Context;
import android.util.Log;

import com.brivelia.wifianalyze.utils.ThreadManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings a host with the system ping on a background thread and reports the packet loss (%) and the
 * average delay (ms) to its listener, tagged with the caller's what.
 */
public class TracerouteWithPing {
	private static final String TAG = "TracerouteWithPing";
	/**
	 * Four echo requests 0.2 s apart with a 2 s reply wait, so a normal run ends well inside
	 * TIMEOUT.
	 */
	private static final int PING_COUNT = 4;
	private static final long TIMEOUT = 10 * 1000;
	/**
	 * Captures the number before "% packet loss" in ping's summary, so "25% packet loss" gives 25.
	 */
	private static final Pattern LOSS = Pattern.compile("([\\d.]+)% packet loss");
	/**
	 * Takes the second field of the min/avg/max round-trip line: for "= 1.2/3.6/5.1/0.4 ms", group
	 * 1 is 3.6.
	 */
	private static final Pattern AVG = Pattern.compile("= [\\d.]+/([\\d.]+)/");
	private OnTraceRouteListener mListener;

	public interface OnTraceRouteListener {
		void onResult(int what, int loss, int delay);

		void onTimeout(int what);

		void onException(int what);
	}

	// The callers hand in their activity; the ping itself needs no context.
	public TracerouteWithPing(Context context) {
	}

	public void setOnTraceRouteListener(OnTraceRouteListener listener) {
		mListener = listener;
	}

	public void executeTraceroute(final String host, final int what) {
		ThreadManager.execute(new Runnable() {
			@Override
			public void run() {
				ping(host, what);
			}
		});
	}

	private void ping(String host, int what) {
		Process process = null;
		try {
			// The name is resolved here, so ping gets the address the app's own lookups give.
			String address = InetAddress.getByName(host).getHostAddress();
			process = new ProcessBuilder("ping", "-c", String.valueOf(PING_COUNT), "-i", "0.2", "-W", "2", address)
					.redirectErrorStream(true).start();
			// The output is read only after the process has exited. A run still going at TIMEOUT
			// is reported as a timeout and then killed in finally.
			if (!process.waitFor(TIMEOUT, TimeUnit.MILLISECONDS)) {
				mListener.onTimeout(what);
				return;
			}
			// redirectErrorStream merged stderr into this stream, so error text is captured here
			// too and logged below.
			StringBuilder output = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line).append('\n');
			}
			Matcher loss = LOSS.matcher(output);
			if (!loss.find()) {
				// No statistics: ping could not send at all (no route, refused address).
				Log.d(TAG, "ping " + host + ": " + output);
				mListener.onException(what);
				return;
			}
			Matcher avg = AVG.matcher(output);
			// No round-trip line, as when every packet is lost, gives delay 0. The average is
			// rounded, so 3.6 ms becomes 4.
			int delay = avg.find() ? Math.round(Float.parseFloat(avg.group(1))) : 0;
			// Loss is rounded as well, so 33.3% is reported as 33.
			mListener.onResult(what, Math.round(Float.parseFloat(loss.group(1))), delay);
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onException(what);
		} finally {
			// Runs on every path, so a ping that outlived the timeout is killed here as well.
			if (process != null) {
				process.destroy();
			}
		}
	}
}
