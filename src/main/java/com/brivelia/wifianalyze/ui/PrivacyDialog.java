/*
 * Shows a non-cancellable full-screen dialog asking the user to accept or refuse the privacy
 * terms. init wires three views to onClick. The privacy link opens WebViewActivity on a fixed
 * privacy page address. Confirm stores the "hasShowPrivacy" flag in MMKV, notifies the listener
 * and dismisses. Cancel notifies the listener, dismisses and kills the app process. The listener
 * is optional, so it must be set before the user taps for it to hear either choice.
 */
package com.brivelia.wifianalyze.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.base.WebViewActivity;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View mCancelView, mConfirmView;
    private PrivacyClickListener mPrivacyClickListener;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.exit_dialog);
        this.mContext = context;
        init();
    }

    private void init() {
        // Back presses and outside touches are both blocked, so the only ways out are the confirm
        // and cancel views.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View view = View.inflate(getContext(), R.layout.dialog_privacy, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        // The window is sized as well as the content view, so the dialog fills the screen and not
        // just its content area.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        findViewById(R.id.privacy_yinsi).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.privacy_title);
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);


        mCancelView = findViewById(R.id.privacy_cancle);
        mConfirmView = findViewById(R.id.privacy_confirm);
        mConfirmView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Focus starts on the confirm view, so key navigation lands there first once the dialog is
        // visible.
        mConfirmView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.privacy_yinsi) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // Setting the package restricts the intent to activities inside this app.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("url", "http://privacy.example/protocol.html");
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.privacy_cancle) {
            // The listener runs before the process is killed, which is the last point where its
            // code can run.
            if (mPrivacyClickListener != null) {
                mPrivacyClickListener.onCancle();
            }
            dismiss();
            // If killProcess throws, System.exit(0) is the fallback that ends the app.
            try {
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(0);
            }
        } else if (v.getId() == R.id.privacy_confirm) {
            // The flag is written before the listener call, so listener code already sees it
            // stored.
            MMKV.defaultMMKV().putBoolean("hasShowPrivacy", true);
            if (mPrivacyClickListener != null) {
                mPrivacyClickListener.onCanfirm();
            }
            dismiss();
        }
    }

    public interface PrivacyClickListener {
        void onCanfirm();

        void onCancle();
    }

    public void setPrivacyClickListener(PrivacyClickListener privacyClickListener) {
        this.mPrivacyClickListener = privacyClickListener;
    }
}
