/*
 * Runs on the UI thread once the delay check's wait ends. It swaps the pending row for the two
 * result rows, then sends TYPE_ROUTER so ConnectHandler shows the verdict. The verdict message is
 * sent only after the rows are in the adapter, so the verdict never comes before them.
 */
package unnamed;

import com.brivelia.tvman.activity.ConnectActivity;
import com.brivelia.wifianalyze.connect.CheckInfo;

/**
 * Posted 3 s after the delay check starts: replaces the pending row with the router and internet
 * delay rows, then asks ConnectHandler for the verdict.
 */
public class DelayUpdateTask implements Runnable {
    private final ConnectActivity activity;
    private final CheckInfo routerItem;
    private final CheckInfo internetItem;

    public DelayUpdateTask(ConnectActivity activity, CheckInfo routerItem, CheckInfo internetItem) {
        this.activity = activity;
        this.routerItem = routerItem;
        this.internetItem = internetItem;
    }

    @Override
    public void run() {
        ResultAdapter adapter = ConnectActivity.getResultAdapter(activity);
        // The result rows are added before the pending row is removed, so the list is never empty
        // between the two steps.
        adapter.add(routerItem);
        adapter.add(internetItem);
        adapter.remove(ConnectActivity.getPendingItem(activity));
        // One notify after all three changes redraws the list once.
        adapter.notifyDataSetChanged();
        ConnectActivity.getHandler(activity).sendEmptyMessage(ConnectActivity.TYPE_ROUTER);
    }
}
