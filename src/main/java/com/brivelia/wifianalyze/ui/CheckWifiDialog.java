/*
 * Asks the user to turn Wi-Fi on and blocks the screen until they answer. Confirm asks WifiManager
 * to enable Wi-Fi and swaps the tip for a loading view, but leaves the dialog open. Cancel or back
 * finishes the host when it is an Activity, then dismisses. show resets both layouts each time, so
 * a reopened dialog starts again from the tip.
 */
package com.brivelia.wifianalyze.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.WindowManager;

import com.brivelia.wifianalyze.R;

public class CheckWifiDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private View loadingLayout;
    private View tipLayout;
    private View confirmTxt;

    public CheckWifiDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
        init();
    }

    private void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_nowifi_tip);
        loadingLayout = findViewById(R.id.dgNoWifi_loading_layout);
        tipLayout = findViewById(R.id.dgNoWifi_tip_layout);
        confirmTxt = findViewById(R.id.dgNoWifi_confirm);
        confirmTxt.setOnClickListener(this);
        findViewById(R.id.dgNoWifi_cancel).setOnClickListener(this);
        // Set last, this makes the dialog ignore both back-key cancel and the outside-touch cancel
        // enabled above, because Dialog cancels on outside touch only while cancelable.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dgNoWifi_confirm) {
            WifiManager mWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiManager.setWifiEnabled(true); // turn wifi on
            // The dialog stays showing with the loading view, so closing it is left to whoever
            // later sees Wi-Fi come up.
            tipLayout.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.dgNoWifi_cancel) {
            // With a non-Activity context only the dialog closes and the host stays.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        tipLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        confirmTxt.requestFocus();
        super.show();
    }

    @Override
    public void onBackPressed() {
        if (isShowing())
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
                // Non-cancelable, so super leaves the dialog open; it goes with its host.
                dismiss();
            }
        super.onBackPressed();
    }
}
