/*
 * ScrollAnimatorListener calls onItemFocusGained when an item's focus-in animation starts.
 */
package unnamed;

import android.view.View;

/**
 * Told when an item of a MyScrollView gains or loses focus.
 */
public interface ScrollFocusListener {

    void onItemFocusGained(View view);

    void onItemFocusLost(View view);

    void onItemFocusCleared(View view);
}
