/*
 * Re-lists the screenshot folder into ScreenshotActivity and rebuilds its grid. The detail screen
 * calls it after a delete, so the grid reflects the folder as it now is.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.brivelia.tvman.activity.ScreenshotActivity;
import com.brivelia.wifianalyze.R;

import java.io.File;

/**
 * Kept in App by the screenshot grid, so the detail screen can have the grid re-listed after it
 * changed the folder.
 */
public class MountListener {
    private final ScreenshotActivity activity;

    public MountListener(ScreenshotActivity activity) {
        this.activity = activity;
    }

    /**
     * Lists the folder again: the grid of what is left, or the tip when nothing is.
     */
    public void refresh() {
        // The new listing replaces the activity's stored file array before either branch uses it.
        File[] files = ScreenshotActivity.setScreenshotFiles(activity,
                ScreenshotActivity.getScreenshotDir(activity).listFiles(FileUtil.imageFilter()));
        TextView none = (TextView) ScreenshotActivity.getHostActivity(activity).findViewById(R.id.screenshot_none_tip);
        if (null == files || files.length == 0) {
            ScreenshotActivity.getGridView(activity).setVisibility(View.GONE);
            none.setVisibility(View.VISIBLE);
            // When the folder is empty, the grid is hidden and the tip is shown in its place.
            none.setText(R.string.screenshor_no_pictured);
        } else {
            // A new adapter is made on every refresh instead of updating the old one.
            ScreenshotActivity.setGridAdapter(activity, new ScreenshotAdapter(files,
                    ScreenshotActivity.getHostActivity(activity), ScreenshotActivity.getImageOptions(activity)));
            ScreenshotActivity.getGridView(activity).setAdapter(ScreenshotActivity.getGridAdapter(activity));
        }
    }
}
