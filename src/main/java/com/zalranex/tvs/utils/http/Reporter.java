/*
 * Hands an ad event's tracker URLs to one pool task that GETs them one after another through
 * Util.httpGet. A slow tracker delays the ones after it, and the caller never learns whether any
 * request succeeded.
 */
package com.zalranex.tvs.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.brivelia.wifianalyze.utils.ThreadManager;
import com.brivelia.wifianalyze.utils.Util;
import com.zalranex.tvs.entity.ReportEntity;
import com.zalranex.tvs.utils.TvBlackDebug;

/**
 * Sends ad events to the ad's tracker URLs.
 */
public class Reporter {
	private static final String TAG = "Reporter";

	/**
	 * Requests each tracker URL once, in order, on a background thread; replies are ignored.
	 */
	public static void reportEvent(Context context, final String[] trackerUrls, String changeUrl, ReportEntity entity) {
		// A null or empty array returns before any thread is used.
		if (trackerUrls == null || trackerUrls.length == 0) {
			return;
		}
		ThreadManager.execute(new Runnable() {
			@Override
			public void run() {
				for (String url : trackerUrls) {
					// Null or empty entries are skipped, and the remaining URLs are still sent.
					if (!TextUtils.isEmpty(url)) {
						TvBlackDebug.v(TAG, "report: " + url);
						Util.httpGet(url);
					}
				}
			}
		});
	}
}
