/*
 * Small static helpers for strings, HTTP, device parameters and files. httpGet blocks on the
 * shared HttpManager client, so callers run it on a background thread, as Reporter does.
 */
package com.brivelia.wifianalyze.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

public class Util {

    public static boolean isValid(String value) {
        // Text made only of whitespace counts as not valid.
        return value != null && value.trim().length() > 0;
    }

    /**
     * GETs url and returns the body, or "" when the request fails.
     */
    public static String httpGet(String url) {
        // try-with-resources closes the response on every path, including a non-success status.
        try (Response response = HttpManager.getManager().getHttp()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed request and an empty body both come back as empty text.
        return "";
    }

    /**
     * Null becomes empty text. The catch is reached only on a platform without UTF-8, and then the
     * raw value is returned.
     */
    public static String UrlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The query parameters that describe this device when it registers.
     */
    public static String buildDeviceParams(Context context) {
        // ANDROID_ID may be null, in which case UrlEncode sends empty text. Spaces are encoded as
        // "+", so a model "A B" goes out as "A+B".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "androidId=" + UrlEncode(androidId) + "&model=" + UrlEncode(Build.MODEL)
                + "&brand=" + UrlEncode(Build.BRAND) + "&sdk=" + Build.VERSION.SDK_INT;
    }

    /**
     * Deletes what file holds and, when deleteSelf is set, file itself.
     */
    public static void deleteFile(File file, boolean deleteSelf) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion. Children are always deleted first, because a directory can only be removed
        // once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    /**
     * Skips null and only prints a failed close, so it can sit in finally for streams that never
     * opened.
     */
    public static void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
