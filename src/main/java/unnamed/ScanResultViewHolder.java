/*
 * Caches the views of one meter row so that binding a recycled row needs no repeated findViewById
 * lookups; it is built once, when the row is inflated.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;

/**
 * Views of one meter row; contentView is the whole row, which the screen dims when another row is
 * selected.
 */
public class ScanResultViewHolder {
    public View contentView;
    public TextView nameText;
    public ImageView levelImage;

    public ScanResultViewHolder(View contentView) {
        this.contentView = contentView;
        nameText = (TextView) contentView.findViewById(R.id.meter_item_name);
        levelImage = (ImageView) contentView.findViewById(R.id.meter_item_level);
    }
}
