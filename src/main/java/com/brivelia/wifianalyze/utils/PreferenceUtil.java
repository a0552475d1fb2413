/*
 * Wraps one private SharedPreferences file holding the last optimize time and the device id that
 * Analytic reads and stores.
 */
package com.brivelia.wifianalyze.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static final String PREF_NAME = "wifi_config";
	private static final String OPTIMIZE_TIME = "time";
	private static final String VUID = "vuid";

	private static SharedPreferences getSp(Context ctx){
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static void setOptimizeTime(Context ctx , long time){
		// commit writes synchronously, so the value is stored by the time the call returns.
		getSp(ctx).edit().putLong(OPTIMIZE_TIME, time).commit();
	}
	
	public static long getOptimizeTime(Context ctx){
		// Reads 0 when no time has been saved.
		return getSp(ctx).getLong(OPTIMIZE_TIME, 0);
	}
	
	public static void setVUID(Context ctx , String vuid){
		getSp(ctx).edit().putString(VUID, vuid).commit();
	}
	
	public static String getVUID(Context ctx){
		// Returns an empty string rather than null when no id has been saved.
		return getSp(ctx).getString(VUID, "");
	}
	
}
