/*
 * Shows a tip with a confirm button and can turn the same dialog into a full-screen resolution
 * test. The two-argument constructor builds the tip; the others add a dismiss callback or store
 * the test and option ids. onClick decides by optionId: zero means a plain tip that closes, and
 * any other value replaces the content with the test picture.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;

/**
 * Shows a display test's tip; its confirm button closes it. Built with a callback, the callback runs
 * once the tip is closed. Built with a resolution test id and the clicked option id, confirm shows
 * that test full screen in the same dialog instead, and a click or back closes it.
 */
public class TipDialog extends Dialog implements View.OnClickListener {
    /**
     * Zero unless the four-argument constructor set it; it is only compared with the 1080P test
     * id.
     */
    private int testId;
    /**
     * Zero for plain tips, which makes confirm just close the dialog.
     */
    private int optionId;

    public TipDialog(Context context, String text) {
        super(context, R.style.tip_dialog);
        setContentView(R.layout.dialog_tip);
        ((TextView) findViewById(R.id.tip_dialog_text)).setText(text);
        View confirm = findViewById(R.id.tip_dialog_confirm);
        confirm.setOnClickListener(this);
        confirm.requestFocus();
    }

    public TipDialog(Context context, String text, DialogInterface.OnDismissListener callback) {
        this(context, text);
        setOnDismissListener(callback);
    }

    public TipDialog(Context context, String text, int testId, int optionId) {
        this(context, text);
        this.testId = testId;
        this.optionId = optionId;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tip_dialog_confirm && optionId != 0) {
            setContentView(R.layout.dialog_resolution_test);
            // Makes the window fill the screen so that the test picture is shown at full size.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            ImageView test = (ImageView) findViewById(R.id.resolution_test_screen);
            test.setImageResource(resolutionTestRes());
            // The picture now takes the clicks, and its id is not the confirm id, so a click on it
            // dismisses the dialog.
            test.setOnClickListener(this);
            test.requestFocus();
        } else {
            dismiss();
        }
    }

    /**
     * The 1080P option shows the 1080P test; any other test id shows 4K, as ResolutionTestActivity
     * does.
     */
    private int resolutionTestRes() {
        // For example, 1080P with the video option shows resolution_test_1080p_video, and any
        // other option shows the picture version.
        boolean video = optionId == R.id.resolution_test_video;
        if (testId == R.id.display_test_menu_option_1080P) {
            return video ? R.drawable.resolution_test_1080p_video : R.drawable.resolution_test_1080p_picture;
        }
        return video ? R.drawable.resolution_test_4k_video : R.drawable.resolution_test_4k_picture;
    }
}
