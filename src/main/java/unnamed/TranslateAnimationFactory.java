/*
 * Builds linear translate animations that repeat without end. With the delta constructor, the
 * offsets are relative to the view's laid-out position, and each repeat restarts from the start
 * point.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Makes the smear test's moves: from one offset to another at a steady speed, repeated until the
 * test view is cleared.
 */
public class TranslateAnimationFactory {

    public static TranslateAnimation create(float fromX, float toX, float fromY, float toY, long duration) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
