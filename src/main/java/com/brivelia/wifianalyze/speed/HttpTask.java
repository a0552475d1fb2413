/*
 * Downloads the file at a shared URL and counts the bytes received. call enqueues an asynchronous
 * OkHttp request whose onResponse reads the body in 1024-byte chunks, adding each chunk's length
 * to a class-wide total. The total, stop flag and URL are static, so all instances running
 * together add to one counter. reset clears it before a run, getTotalLength samples it, and stop
 * makes every reader quit after its current chunk.
 */
package com.brivelia.wifianalyze.speed;

import android.util.Log;

import com.brivelia.wifianalyze.utils.HttpManager;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpTask implements Runnable {

    private static final String TAG = "HttpTask";
    private static final int READ_BUFFER_SIZE = 128 * 8;
    private static final int DURATION_TIME_OUT = 40 * 1000;
    private static String URL = "http://download.example/upload/speedtest.apk";

    public static void setUrl(String url) {
        URL = url;
    }
    public static String getUrl() {
        return URL;
    }

    static private long totalBodyLen;
    static private boolean stopTag;

    public void call() throws MeasurementError {
        Request request = new Request.Builder().url(URL).build();
        // enqueue returns at once and the body is read on OkHttp's callback thread, so run and its
        // executor thread finish before any bytes are counted. A failed request is ignored and
        // adds nothing.
        HttpManager.getManager().getHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        return;
                    }
                    byte[] data = new byte[READ_BUFFER_SIZE];
                    int length;
                    inputStream = responseBody.byteStream();
                    // The stop flag is checked after each read, so the chunk in hand when stop is
                    // set is not counted.
                    while ((length = inputStream.read(data)) > 0) {
                        if (stopTag)
                            break;
                        // Holds the same class lock as the static synchronized getTotalLength, so
                        // additions and sampled reads do not interleave.
                        synchronized (HttpTask.class) { totalBodyLen += length; }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Fails to close the input stream from the HTTP response");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void run() {
        try {
            call();
        } catch (MeasurementError measurementError) {
            measurementError.printStackTrace();
        }
    }

    static synchronized public float getTotalLength() {
        return (float) totalBodyLen;
    }

    static public void stop() {
        stopTag = true;
    }
    /**
     * Must run before the tasks start: it zeroes the shared total and clears the stop flag left by
     * the previous run.
     */
    static public void reset() {
        totalBodyLen = 0;
        stopTag = false;
    }

    /**
     * An exception to be thrown when something goes wrong during an {@link HttpTask}.
     */
    public class MeasurementError extends Exception {

        public MeasurementError(String message) {
            super(message);
        }

        public MeasurementError(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
