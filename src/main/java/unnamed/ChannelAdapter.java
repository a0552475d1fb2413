/*
 * Fills each row from a ScanResult, reusing rows through a ViewHolder kept in the view's tag. The
 * channel number, BSSID format, signal floor, busy text and current connection all come from
 * ChannelActivity helpers tied to the activity passed in, so this adapter works only inside that
 * screen. The connected row is recognised by comparing SSIDs with quotes stripped.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivelia.tvman.activity.ChannelActivity;
import com.brivelia.wifianalyze.R;

/**
 * One row per access point: name, BSSID, channel, frequency, level, signal bar and busy rating.
 * The connected network's description is disabled.
 */
public class ChannelAdapter extends ArrayAdapter<ScanResult> {
    private ChannelActivity activity;

    public ChannelAdapter(Context context, ChannelActivity activity) {
        // Resource 0 is never used, since getView inflates the row itself.
        super(context, 0);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScanResult item = getItem(position);

        ViewHolder holder = null;
        // Only a new row inflates and looks up its views; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            // parent supplies the layout params, and attach is false because the list adds the row
            // itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_channel, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.channel_item_name);
            holder.mac = (TextView) convertView.findViewById(R.id.channel_item_mac);
            holder.channelNum = (TextView) convertView.findViewById(R.id.channel_item_channel_num);
            holder.frequency = (TextView) convertView.findViewById(R.id.channel_item_frequency);
            holder.level = (TextView) convertView.findViewById(R.id.channel_item_level);
            holder.dec = (TextView) convertView.findViewById(R.id.channel_item_dec);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.channel_item_progressBar);
            holder.busy = (TextView) convertView.findViewById(R.id.channel_item_busy);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(item.SSID);
        // The BSSID is the only argument to ChannelActivity.CHANNEL_FORMAT.
        holder.mac.setText(String.format(ChannelActivity.CHANNEL_FORMAT, item.BSSID));

        // ChannelActivity derives the channel number from the frequency in MHz.
        holder.channelNum.setText(String.valueOf(ChannelActivity.frequencyToChannel(activity, item.frequency)));
        holder.frequency.setText(item.frequency + "MHz");
        holder.level.setText(item.level + "dBm");
        // Integer math against ChannelActivity.MIN_SIGNAL_LEVEL: a level equal to that floor gives
        // 0, half of it gives 50, and 0 dBm gives 100. The division truncates toward zero.
        holder.progress.setProgress(100 - item.level * 100 / ChannelActivity.MIN_SIGNAL_LEVEL);

        ChannelActivity.updateItemView(activity, holder.busy, item.frequency);

        // Read again on every bind, so the disabled row follows the connection whenever the list
        // redraws.
        WifiInfo wifiInfo = ChannelActivity.getWifiInfo(activity);
        // WifiInfo.getSSID wraps the name in quotes, so quotes are removed from both sides before
        // comparing.
        if (wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().replaceAll("\"", "").equals(item.SSID.replaceAll("\"", ""))) {
            holder.dec.setEnabled(false);
        } else {
            // Set explicitly because a recycled row may still be disabled from where the connected
            // network was shown before.
            holder.dec.setEnabled(true);
        }

        return convertView;
    }

    /**
     * Caches a row's views so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        TextView name;
        TextView mac;
        TextView channelNum;
        TextView frequency;
        TextView level;
        TextView dec;
        ProgressBar progress;
        TextView busy;
    }
}
