/*
 * Lazily builds one OkHttp client and shares it through getManager. downLoafFileFromNet runs a
 * blocking GET on that client, so it must be called off the main thread. It streams the body into
 * the file in 8 KB chunks and reports progress as it goes.
 */
package com.brivelia.wifianalyze.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one OkHttp client.
 */
public class HttpManager {
    private static HttpManager sManager;
    private final OkHttpClient mHttp;

    private HttpManager() {
        // These timeouts apply per connect and per read, so a long download keeps going as long as
        // some data arrives within 30 s.
        mHttp = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpManager getManager() {
        if (sManager == null) {
            sManager = new HttpManager();
        }
        return sManager;
    }

    public OkHttpClient getHttp() {
        return mHttp;
    }

    /**
     * Told the percentage downloaded as bytes arrive.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    /**
     * Downloads url into file; true only when the whole body was written.
     */
    public static boolean downLoafFileFromNet(File file, String url) {
        return downLoafFileFromNet(file, url, null);
    }

    /**
     * The same, telling listener (when given) the progress whenever the length is known.
     */
    public static boolean downLoafFileFromNet(File file, String url, ProgressListener listener) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // execute blocks the calling thread. Network errors throw and end in the catch below
            // with false.
            Response response = getManager().getHttp().newCall(new Request.Builder().url(url).build()).execute();
            // The response is closed here because the finally below closes only the streams.
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return false;
            }
            // contentLength is -1 when the server sends no length, and then the check in the loop
            // reports no progress at all.
            long total = response.body().contentLength();
            in = response.body().byteStream();
            // Truncates any earlier file at this path.
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (listener != null && total > 0) {
                    // Multiplying before dividing keeps whole percents: 4096 of 8192 bytes gives
                    // 50.
                    listener.onProgress((int) (done * 100 / total));
                }
            }
            return true;
        } catch (Exception e) {
            // A download cut off midway returns false, but the bytes already written stay in the
            // file.
            e.printStackTrace();
            return false;
        } finally {
            // Closed on every path. Either stream may still be null when the request failed before
            // it opened, and closeIO skips null.
            Util.closeIO(in);
            Util.closeIO(out);
        }
    }
}
