/*
 * Scrolls the optimize check list: it reads the height of the first visible row and smooth-scrolls
 * by that much over 200 ms.
 */
package unnamed;

import android.widget.ListView;

import com.brivelia.tvman.activity.OptimizeActivity;

/**
 * Scrolls the check list of an OptimizeActivity by one row once the fourth row is laid out.
 */
public class StepDelayRunnable implements Runnable {
    private final OptimizeActivity activity;

    public StepDelayRunnable(OptimizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ListView listView = OptimizeActivity.getListView(activity);
        // At least one row must be laid out, because its height is the scroll distance.
        listView.smoothScrollBy(listView.getChildAt(0).getHeight(), 200);
    }
}
