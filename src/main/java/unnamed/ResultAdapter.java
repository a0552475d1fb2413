/*
 * Binds each check of the connect screen to a reused row view. Rows are inflated once and their
 * child views are cached in a holder on the view's tag. Every call rewrites all of them from the
 * CheckInfo, so a recycled row never keeps another check's state. Calling notifyDataSetChanged
 * after a CheckInfo changes makes the visible rows redraw.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivelia.tvman.activity.ConnectActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.connect.CheckInfo;

/**
 * The rows of the connect screen: a spinner while a row is checking, else its result icon, which
 * is enabled for PASS, pressed for WARN and neither for FAIL.
 */
public class ResultAdapter extends ArrayAdapter<CheckInfo> {

    public ResultAdapter(Context context, ConnectActivity activity) {
        // Resource id 0 is never used because getView inflates its own rows.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckInfo info = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout params come from the ListView's
            // defaults.
            convertView = View.inflate(getContext(), R.layout.item_connect, null);
            holder = new ViewHolder();
            holder.checking = convertView.findViewById(R.id.connect_item_checking);
            holder.result = convertView.findViewById(R.id.connect_item_result);
            holder.dec = (TextView) convertView.findViewById(R.id.connect_item_dec);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dec.setText(info.getText());
        // The spinner and the result icon are always opposite, one visible and one invisible, so a
        // row keeps its space while it switches.
        holder.checking.setVisibility(info.isChecking() ? View.VISIBLE : View.INVISIBLE);
        holder.result.setVisibility(info.isChecking() ? View.INVISIBLE : View.VISIBLE);
        // Both states are written on every call; for FAIL both become false, which clears what a
        // recycled PASS or WARN row had set.
        holder.result.setEnabled(info.getResult() == CheckInfo.CheckResult.PASS);
        holder.result.setPressed(info.getResult() == CheckInfo.CheckResult.WARN);
        return convertView;
    }

    private static class ViewHolder {
        TextView dec;
        View checking;
        View result;
    }
}
