/*
 * Decides whether a link is a web URL or a deep link and whether any installed activity can open
 * an intent.
 */
package com.zalranex.tvs.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class DeepLinkUtils {

    public static boolean deviceCanHandleIntent(Context context, Intent deepLinkIntent) {
        try {

            // Check whether the user has any app on their device able to handle the deeplink.
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 applies no extra match filter; any resolving activity counts.
            List<ResolveInfo> result = packageManager.queryIntentActivities(deepLinkIntent, 0);

            return !result.isEmpty();

        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean isDeepLink(String url) {
        // Anything not starting with http: or https: counts as a deep link, including null and
        // upper-case "HTTP:".
        return !isHttpUrl(url);
    }

    public static boolean isHttpUrl(String url) {
        return (url != null && (url.startsWith("http:") || url.startsWith("https:")));
    }

}
