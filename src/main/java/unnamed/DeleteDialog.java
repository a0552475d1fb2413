/*
 * Confirmation dialog for deleting one screenshot file, with the file name in its message. Both
 * buttons share one click handler. Only confirm deletes the file and hands control to
 * DeleteCallback, which re-lists and moves on.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;

import java.io.File;

/**
 * Asks before deleting the picture; once it is deleted the callback moves on.
 */
public class DeleteDialog extends Dialog implements View.OnClickListener {
    private final File file;
    private final DeleteCallback callback;

    public DeleteDialog(Activity activity, File file, DeleteCallback callback) {
        // Uses the screenshot dialog style instead of the default dialog theme.
        super(activity, R.style.screenshot_dialog);
        this.file = file;
        this.callback = callback;
        setContentView(R.layout.dialog_screenshot_delete);
        ((TextView) findViewById(R.id.screenshot_delete_message)).setText(
                activity.getResources().getString(R.string.screenshot_delete_message, file.getName()));
        View confirm = findViewById(R.id.screenshot_delete_confirm);
        confirm.setOnClickListener(this);
        findViewById(R.id.screenshot_delete_cancel).setOnClickListener(this);
        // Confirm starts with the focus, so the first key press selects it.
        confirm.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // The dialog closes for both buttons before any delete happens. Cancel only closes it.
        dismiss();
        if (v.getId() == R.id.screenshot_delete_confirm) {
            file.delete();
            // The callback re-lists the folder from disk, so the screen follows whatever the
            // delete left there.
            callback.onDeleted();
        }
    }
}
