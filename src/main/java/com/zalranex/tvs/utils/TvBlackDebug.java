/*
 * Passes verbose messages straight to android.util.Log under the caller's tag.
 */
package com.zalranex.tvs.utils;

import android.util.Log;

/**
 * The ad SDK's log.
 */
public class TvBlackDebug {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
