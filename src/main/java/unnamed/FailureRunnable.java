/*
 * Scroll step for an OptimizeActivity's list, run as a Runnable once the rows exist. It moves the
 * list by the height of the first visible child plus one divider, over 200 ms.
 */
package unnamed;

import android.widget.ListView;

import com.brivelia.tvman.activity.OptimizeActivity;

/**
 * Scrolls the check list of an OptimizeActivity by one row and a divider once the last row is
 * laid out.
 */
public class FailureRunnable implements Runnable {
    private final OptimizeActivity activity;

    public FailureRunnable(OptimizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ListView listView = OptimizeActivity.getListView(activity);
        // getChildAt(0) needs at least one laid-out child. The first child's height stands in for
        // every row's height.
        listView.smoothScrollBy(listView.getChildAt(0).getHeight()
                + listView.getDividerHeight(), 200);
    }
}
