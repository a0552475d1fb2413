/*
 * Moves the detail screen on after a delete. It re-lists the folder into the activity, has the
 * grid re-list too, then loads the picture at the possibly adjusted position. It finishes the
 * screen when the folder is empty. The old bitmap is recycled only after the image view shows the
 * new one.
 */
package unnamed;

import android.graphics.Bitmap;

import com.brivelia.tvman.activity.ScreenshotDetailActivity;

import java.io.File;

/**
 * After DeleteDialog deleted the shown picture: has the grid re-listed, then shows the picture
 * that took its place (the one before when it was the last), or leaves when none is left.
 */
public class DeleteCallback {
    private final ScreenshotDetailActivity activity;

    public DeleteCallback(ScreenshotDetailActivity activity) {
        this.activity = activity;
    }

    public void onDeleted() {
        // The result of the new listing replaces the activity's file list. The position below is
        // checked against this list.
        File[] files = ScreenshotDetailActivity.setScreenshotFiles(activity,
                ScreenshotDetailActivity.getScreenshotDir(activity).listFiles(FileUtil.imageFilter()));
        MountListener mountListener = ScreenshotDetailActivity.getMountListener(activity);
        // None when the detail screen was opened without the grid.
        if (mountListener != null) {
            mountListener.refresh();
        }
        if (null == files || files.length == 0) {
            activity.finish();
            return;
        }
        // Worked example: 5 files with index 4 shown. After the delete there are 4 files and 4 >=
        // 4, so the position drops to 3, the new last picture. A lower index keeps its position,
        // which now holds the next picture.
        if (ScreenshotDetailActivity.getPosition(activity) >= files.length) {
            ScreenshotDetailActivity.decrementPosition(activity);
        }
        // The old bitmap is kept aside until the view holds the new one. That way the view never
        // draws a recycled bitmap.
        Bitmap shown = ScreenshotDetailActivity.getBitmap(activity);
        Bitmap bitmap = ScreenshotDetailActivity.setBitmap(activity, BitmapLoader.load(ScreenshotDetailActivity.getHostActivity(activity),
                files[ScreenshotDetailActivity.getPosition(activity)].getPath(),
                ScreenshotDetailActivity.getImageWidth(activity), ScreenshotDetailActivity.getImageHeight(activity)));
        ScreenshotDetailActivity.getImageView(activity).setImageBitmap(bitmap);
        if (null != shown && !shown.isRecycled()) {
            shown.recycle();
        }
    }
}
