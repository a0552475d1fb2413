/*
 * Shows short messages in a custom toast whose view is a TextView inflated from the basic_toast
 * layout. Duration, gravity and offsets live in static fields, so every toast from the
 * two-argument overloads shares them. The five-argument overload takes its own position but still
 * uses the shared duration.
 */
package com.brivelia.wifianalyze.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelia.wifianalyze.R;

public class BasicToast {

    private static int gravity = Gravity.BOTTOM
            | Gravity.CENTER_HORIZONTAL;
    private static int xOffset = 0;
    private static int yOffset = 100;
    /**
     * Starts at 0, which is Toast.LENGTH_SHORT, until setDuration changes it for every later
     * toast.
     */
    private static int duration;
    private static String TAG = "BasicToast";

    public static void show(Context context, CharSequence charSequence) {
        if(context == null){
            return;
        }
        Toast toast = new Toast(context);
        TextView msg = (TextView) View
                .inflate(context, R.layout.basic_toast, null);
        msg.setText(charSequence);
        toast.setView(msg);
        toast.setDuration(duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /**
     * Resolves the string resource through the given context, then hands the text to the
     * CharSequence overload.
     */
    public static void show(Context context, int rId) {
        String str = context.getResources().getString(rId);
        show(context, str);
    }

    /**
     * These parameters shadow the static fields and are never stored, so later default-position
     * toasts are unaffected.
     */
    public static void show(Context context, CharSequence charSequence, int gravity, int xOffset, int yOffset) {
        if(context == null){
            return;
        }
        Toast toast = new Toast(context);
        TextView msg = (TextView) View
                .inflate(context, R.layout.basic_toast, null);
        msg.setText(charSequence);
        toast.setView(msg);
        toast.setDuration(duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }


    /**
     * 恢复默认位置
     */
    public static void setDefaultGravity() {
        // Restores the same values the static fields start with.
        gravity = Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL;
        xOffset = 0;
        yOffset = 100;
    }

    public static void setDuration(int duration) {
        BasicToast.duration = duration;
    }
}
