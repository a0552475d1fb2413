/*
 * Saves a file to a removable drive. The constructor builds the dialog and fills it from the
 * currently mounted paths, and refresh can be called again when drives come or go. A click on a
 * path copies the file there under its own name, shows a toast with the outcome and closes the
 * dialog. The paths are held in a field so that a click maps its position back to the same list
 * the adapter shows.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.tvman.receiver.ExternalStorageBroadcastReceiver;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.utils.NetWorkUtils;
import com.brivelia.wifianalyze.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Lists the mounted USB drives; choosing one copies the picture onto it.
 */
public class SaveDialog extends Dialog implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final File file;
    private final TextView tip;
    private final ListView pathList;
    /**
     * Mount paths as strings, replaced on every refresh; positions in the list view index into
     * this list.
     */
    private List paths;

    public SaveDialog(Activity activity, File file) {
        super(activity, R.style.screenshot_dialog);
        this.activity = activity;
        this.file = file;
        setContentView(R.layout.dialog_screenshot_save);
        tip = (TextView) findViewById(R.id.screenshot_save_tip);
        pathList = (ListView) findViewById(R.id.screenshot_save_list);
        pathList.setOnItemClickListener(this);
        // Fills the tip and the list once at construction; later refreshes reuse the same views.
        refresh();
    }

    /**
     * Shows the drives mounted now, or that none is in.
     */
    public void refresh() {
        paths = ExternalStorageBroadcastReceiver.getMountPaths();
        // With no drive, the list is hidden and the tip alone is shown.
        if (paths.isEmpty()) {
            tip.setText(R.string.screenshot_save_no_drive);
            pathList.setVisibility(View.GONE);
        } else {
            tip.setText(R.string.screenshot_save_choose);
            pathList.setAdapter(new ArrayAdapter<String>(activity, R.layout.screenshot_save_item, (List<String>) paths));
            pathList.setVisibility(View.VISIBLE);
            // Focus moves to the list so that key presses can pick a drive at once.
            pathList.requestFocus();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The copy keeps the source's name; for example, picture.png chosen with path p is written
        // to p/picture.png.
        File target = new File((String) paths.get(position), file.getName());
        try {
            copy(file, target);
            NetWorkUtils.showToast(activity, true, activity.getResources().getString(R.string.screenshot_save_success, target.getPath()));
        } catch (IOException e) {
            NetWorkUtils.showToast(activity, false, activity.getResources().getString(R.string.screenshot_save_failed, target.getPath()));
        }
        // Closes after success and failure alike.
        dismiss();
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            // Copies in 8 KB chunks and writes only the bytes each read returned, so the last
            // partial chunk is not padded.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed whether the copy finished or threw; a stream that was never
            // opened is still null at this point.
            Util.closeIO(in);
            Util.closeIO(out);
        }
    }
}
