/*
 * Ties a MyScrollView item's focus-in animation to the scroll view. The focus listener is told
 * when the animation starts, and a layout pass runs so the enlarged item is measured.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.brivelia.tvman.ui.MyScrollView;

/**
 * Runs beside an item's focus-in animation: tells the scroll view's focus listener at the start
 * and reverts the item at the end if focus has already left it.
 */
public class ScrollAnimatorListener implements Animator.AnimatorListener {

    private final MyScrollView scrollView;
    private final View view;

    public ScrollAnimatorListener(MyScrollView scrollView, View view) {
        this.scrollView = scrollView;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        ScrollFocusListener focusListener = scrollView.getFocusListener();
        if (focusListener != null) {
            focusListener.onItemFocusGained(view);
        }
        // onLayout gives the newly focused item its enlarged bounds.
        scrollView.requestLayout();
        // Redraws the scroll view at once while the item grows.
        scrollView.invalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Focus can leave during the animation; without this check, the item would stay in its
        // focus-in state.
        if (!view.isFocused()) {
            scrollView.animateFocusOut(view);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
