/*
 * Binds wifi scan results to meter rows. Row views are reused through a ScanResultViewHolder kept
 * in each view's tag.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brivelia.tvman.activity.MeterActivity;
import com.brivelia.wifianalyze.R;

/**
 * One meter row per network: its name and a level icon, three bars from RSSI_STRONG, two from
 * RSSI_WEAK, one below.
 */
public class ScanResultAdapter extends ArrayAdapter<ScanResult> {

    /**
     * The caller passes its own screen as the second argument; rows need nothing from it.
     */
    public ScanResultAdapter(Context context, MeterActivity activity) {
        // Resource 0 is never used, since getView inflates the row itself.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanResult item = getItem(position);

        ScanResultViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, because the ListView attaches rows
            // itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_meter, parent, false);
            holder = new ScanResultViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ScanResultViewHolder) convertView.getTag();
        }

        holder.nameText.setText(item.SSID);
        // The checks run strongest first, so RSSI_STRONG must be the higher threshold. Every
        // branch sets an image, which overwrites the old icon of a recycled row.
        if (item.level >= MeterActivity.RSSI_STRONG) {
            holder.levelImage.setImageResource(R.drawable.icon_meter_level_three);
        } else if (item.level >= MeterActivity.RSSI_WEAK) {
            holder.levelImage.setImageResource(R.drawable.icon_meter_level_two);
        } else {
            holder.levelImage.setImageResource(R.drawable.icon_meter_level_one);
        }

        return convertView;
    }
}
