/*
 * Gates the forwarding of page resume and pause to VstAnalytic behind one static switch. The
 * switch starts off, so nothing is forwarded until setEnabled(true).
 */
package unnamed;

import android.content.Context;

import com.brivelia.dev.common.analytic.VstAnalytic;

/**
 * Forwards page resume and pause to VstAnalytic while it is enabled.
 */
public class ActivityMonitor {
    /**
     * volatile, so a change made on one thread is seen by lifecycle callbacks on another.
     */
    private static volatile boolean sEnabled;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void onResume(Context context) {
        if (sEnabled) {
            VstAnalytic.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (sEnabled) {
            VstAnalytic.onPause(context);
        }
    }
}
