/*
 * Binds CheckInfo rows to item_optimize views through a ViewHolder kept in each row's tag. A row
 * shows either its checking view or its result view, never both. The finish view shows only on a
 * row that passed and has stopped checking.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivelia.tvman.activity.OptimizeActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.connect.CheckInfo;

/**
 * The check rows of an OptimizeActivity: a spinner while a row is checking, then its result, with
 * the done mark on a passed row.
 */
public class CheckListAdapter extends ArrayAdapter<CheckInfo> {

    public CheckListAdapter(Context context, OptimizeActivity activity) {
        // Resource 0 is never inflated, since getView builds each row itself.
        super(context, 0);
    }

    private static class ViewHolder {
        TextView dec;
        View checking;
        View finish;
        View result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckInfo info = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the layout attributes on item_optimize's root are not applied.
            convertView = View.inflate(getContext(), R.layout.item_optimize, null);
            viewHolder = new ViewHolder();
            viewHolder.checking = convertView.findViewById(R.id.optimize_item_checking);
            viewHolder.dec = (TextView) convertView.findViewById(R.id.optimize_item_dec);
            viewHolder.result = convertView.findViewById(R.id.optimize_item_result);
            viewHolder.finish = convertView.findViewById(R.id.optimize_item_finish);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every view is set on each bind, because a recycled row keeps the previous row's state.
        viewHolder.dec.setText(info.getText());
        // INVISIBLE rather than GONE keeps both views' space, so a row keeps its size when it
        // switches from checking to done.
        viewHolder.checking.setVisibility(info.isChecking() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.result.setVisibility(info.isChecking() ? View.INVISIBLE : View.VISIBLE);
        // Example: FAIL or WARN shows the result view with no finish mark, and PASS while still
        // checking shows only the spinner.
        viewHolder.finish.setVisibility((info.getResult() == CheckInfo.CheckResult.PASS
                && !info.isChecking()) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
