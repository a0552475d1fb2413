/*
 * Collects a password for one scanned network and passes it to a listener, then shows a connecting
 * state until the caller reports the result. setInfo must come before the connect tap, since the
 * title shows the network's SSID and the listener receives that result. The caller reports failure
 * through onFailed or onTimeout, which bring back the input with an error message. Editing the
 * password hides the message and restores the button. Every dismissal runs reset and hides the
 * soft keyboard, so a reopened dialog starts empty.
 */
package com.brivelia.wifianalyze.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;

public class ConnectDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, TextWatcher {
    private Context mContext;

    private TextView titleTxt;
    private EditText pwdTxt;
    private View connectBtn;
    private View loading;
    private TextView resultTxt;
    private View inputLayout;

    /**
     * Null until setInfo is called; passed unchanged to the listener on connect.
     */
    private ScanResult mResult;

    private OnConnectListener mOnConnectListener;
    /**
     * True from the connect tap until onError or reset runs; callers read it through
     * getIsConnecting.
     */
    private boolean isConnecting;

    public ConnectDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
        init();
    }

    private void init() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_meter);
        titleTxt = (TextView) findViewById(R.id.dgConnect_name);
        pwdTxt = (EditText) findViewById(R.id.dgConnect_pwd);
        connectBtn = findViewById(R.id.dgConnect_connect);
        resultTxt = (TextView) findViewById(R.id.dgConnect_loadResult);
        inputLayout = findViewById(R.id.dgConnect_input_layout);
        loading = findViewById(R.id.dgConnect_loading);
        pwdTxt.requestFocus();
        setOnDismissListener(this);
        pwdTxt.addTextChangedListener(this);
        connectBtn.setOnClickListener(this);
    }

    /**
     * result must be non-null, since its SSID is read immediately.
     */
    public void setInfo(ScanResult result) {
        this.mResult = result;
        titleTxt.setText(result.SSID);
    }

    public ScanResult getInfo() {
        return mResult;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.mOnConnectListener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Switches to the spinner and connecting text before calling the listener. With no
        // listener set, the dialog still shows the connecting state and isConnecting becomes true.
        if (v.getId() == R.id.dgConnect_connect) {
            inputLayout.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            resultTxt.setVisibility(View.VISIBLE);
            resultTxt.setText(R.string.dialog_connect_connecting);
            if (mOnConnectListener != null)
                mOnConnectListener.onConnect(mResult, String.valueOf(pwdTxt.getText()));
            isConnecting = true;
        } else if (v.getId() == R.id.dgConnect_pwd) {
            resultTxt.setVisibility(View.INVISIBLE);
            connectBtn.setVisibility(View.VISIBLE);
        }
    }

    public void onFailed() {
        onError(R.string.dialog_connect_result_pwd_error);
    }

    /**
     * Shows the same password-error text as onFailed.
     */
    public void onTimeout() {
        onError(R.string.dialog_connect_result_pwd_error);
    }

    /**
     * Brings back the password field with the message visible and hides the connect button.
     * onTextChanged shows the button again once the user edits the password.
     */
    private void onError(int errorId){
        resultTxt.setVisibility(View.VISIBLE);
        resultTxt.setText(errorId);
        inputLayout.setVisibility(View.VISIBLE);
        loading.setVisibility(View.INVISIBLE);
        connectBtn.setVisibility(View.GONE);
        isConnecting = false;
    }
    public interface OnConnectListener {
        void onConnect(ScanResult result, String pwd);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on any edit, including the clear in reset, so a stale error disappears as soon as
        // the password changes.
        resultTxt.setVisibility(View.INVISIBLE);
        connectBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns the views to the input state and clears the password. Called from onDismiss, so
     * every dismissal passes through here.
     */
    public void reset() {
        inputLayout.setVisibility(View.VISIBLE);
        resultTxt.setVisibility(View.INVISIBLE);
        connectBtn.setVisibility(View.VISIBLE);
        loading.setVisibility(View.INVISIBLE);
        pwdTxt.setText("");
        isConnecting = false;
    }

    public boolean getIsConnecting(){
        return isConnecting;
    }

    /**
     * Registered on itself in init, so this runs for dismiss calls from any source.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        reset();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method is active and some view in this
        // dialog's window holds focus, since the window token comes from that view.
        if (imm.isActive()
                && getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }
}
