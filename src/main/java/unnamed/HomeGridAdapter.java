/*
 * Builds one row of home items for MyGridLayout. It inflates an item view per position, sets its
 * id, icon and label from parallel string arrays, and sizes and measures it ahead of time. The
 * three arrays must have at least getCount() entries, because getCount uses only the names array.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.tvman.activity.HomeActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.ui.MyGridLayout;

/**
 * One home row's items, from the row's name, icon-name and id-name arrays. Each item view takes
 * the id named in the ids array, which is how HomeActivity tells the items apart.
 */
public class HomeGridAdapter implements MyGridLayout.GridAdatper {

    private final HomeActivity activity;
    private final String[] names;
    private final String[] icons;
    private final String[] ids;

    public HomeGridAdapter(HomeActivity activity, String[] names, String[] icons, String[] ids) {
        this.activity = activity;
        this.names = names;
        this.icons = icons;
        this.ids = ids;
    }

    @Override
    public View getView(int pos) {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        View view = View.inflate(activity, R.layout.item_home, null);
        // getIdentifier returns 0 for a name it cannot find. That leaves the view without a usable
        // id, and an unknown icon name sets no picture.
        view.setId(resources.getIdentifier(ids[pos], "id", packageName));
        ((ImageView) view.findViewById(R.id.item_home_icon))
                .setImageResource(resources.getIdentifier(icons[pos], "drawable", packageName));
        ((TextView) view.findViewById(R.id.item_home_name)).setText(names[pos]);

        int width = resources.getDimensionPixelSize(R.dimen.homeActivity_item_width);
        int margin = resources.getDimensionPixelSize(R.dimen.homeActivity_item_margin);
        // Width and height come from dimension resources, so every item has the same fixed size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                resources.getDimensionPixelSize(R.dimen.homeActivity_item_height));
        // Equal margins on all sides. The scroll step below counts both horizontal margins.
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        // MyScrollView sizes itself from its children's measured sizes without measuring them.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
        // The row scrolls by one item's slot: its width and both margins.
        HomeActivity.setItemWidth(activity, width + 2 * margin);
        return view;
    }

    @Override
    public int getCount() {
        // Only names sets the count, so icons and ids must be at least this long.
        return names.length;
    }
}
