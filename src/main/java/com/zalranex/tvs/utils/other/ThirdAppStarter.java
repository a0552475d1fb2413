/*
 * Looks up an installed app's launch intent, trying the normal launcher entry first and then the
 * TV one, and starts it. A package with neither is only logged.
 */
package com.zalranex.tvs.utils.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalranex.tvs.utils.TvBlackDebug;

/**
 * Starts another installed app by its package name.
 */
public class ThirdAppStarter {
	private static final String TAG = "ThirdAppStarter";

	public static void startApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			// A TV app may offer only a leanback launcher entry.
			intent = pm.getLeanbackLaunchIntentForPackage(packageName);
		}
		if (intent == null) {
			TvBlackDebug.v(TAG, "no launch intent for " + packageName);
			return;
		}
		// NEW_TASK allows the start from a non-activity context such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
