/*
 * Backs a grid of screenshot files. getView shows a placeholder at once, then decodes the
 * thumbnail on a ThreadManager worker and posts the result back to the UI thread. The ImageView's
 * tag holds the file it should show, and a posted result is dropped if the tag has moved on to
 * another file, so a picture never lands in a view that has moved on to another file.
 * DisplayOptions supplies the empty, loading and error images and the bitmap config.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.utils.ThreadManager;

import java.io.File;

/**
 * The screenshot grid: one thumbnail per file, loaded in the background.
 */
public class ScreenshotAdapter extends BaseAdapter {
    /**
     * Fixed at construction; the count, the items and the ids all follow this array, so position n
     * always maps to files[n].
     */
    private final File[] files;
    private final Activity activity;
    private final DisplayOptions options;

    public ScreenshotAdapter(File[] files, Activity activity, DisplayOptions options) {
        this.files = files;
        this.activity = activity;
        this.options = options;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.screenshot_grid_item, parent, false);
        }
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.screenshot_grid_item_image);
        final File file = files[position];
        // A recycled view may still be loading another file: only the last file asked for shows.
        imageView.setTag(file);
        // A missing file gets the empty image and no load. Its tag is already set, so a load still
        // running for the view's previous file is dropped.
        if (!file.exists()) {
            imageView.setImageResource(options.getEmptyImage());
            return convertView;
        }
        imageView.setImageResource(options.getLoadingImage());
        // The target size is read here on the UI thread and captured for the worker, which decodes
        // at that size.
        final int width = activity.getResources().getDimensionPixelSize(R.dimen.screenshot_grid_image_width);
        final int height = activity.getResources().getDimensionPixelSize(R.dimen.screenshot_grid_image_height);
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapLoader.load(file.getPath(), width, height, options.getBitmapConfig());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Compares by identity: the tag must be this very File object, set by the
                        // latest getView for this view.
                        if (imageView.getTag() != file) {
                            return;
                        }
                        // A null bitmap means the decode produced nothing, so the error image is
                        // shown instead.
                        if (bitmap == null) {
                            imageView.setImageResource(options.getErrorImage());
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        return convertView;
    }
}
