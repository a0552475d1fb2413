/*
 * Callback interface that a MyScrollView's owner implements to react to item clicks.
 */
package unnamed;

import android.view.View;

/**
 * Told when an item of a MyScrollView is clicked, with the item's adapter position.
 */
public interface ScrollClickListener {

    void onItemClick(View view, View item, int position);
}
