/*
 * Reads strings from the app-private SharedPreferences file named by PREF_NAME, through whatever
 * context is passed in.
 */
package com.zalranex.tvs.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's stored settings (appkey, uuid, initBackData).
 */
public class ADConfig {
	private static final String PREF_NAME = "ADConfig";

	private static SharedPreferences getSp(Context context) {
		// MODE_PRIVATE restricts the file to this app.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" when nothing is stored under key.
	 */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}
}
