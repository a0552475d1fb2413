/*
 * Fades a view out or in with an AlphaAnimation. Each direction keeps one static animation and
 * cancels the previous one before starting a new one.
 */
package com.zalranex.tvs.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {
	private static AlphaAnimation mHideAnimation = null;
	private static AlphaAnimation mShowAnimation = null;

	public static void setHideAnimation(View view, int time, Animation.AnimationListener listener) {
		// A null view or negative time does nothing; time 0 is accepted and ends at once.
		if (view == null || time < 0) {
			return;
		}

		if (null != mHideAnimation) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(time);
		// Fill-after keeps the view at alpha 0 once the animation ends; its visibility is not
		// changed.
		mHideAnimation.setFillAfter(true);
		if (null != listener) {
			mHideAnimation.setAnimationListener(listener);
		}
		view.startAnimation(mHideAnimation);
	}

	public static void setShowAnimation(View view, int time, Animation.AnimationListener listener) {
		if (view == null || time < 0) {
			return;
		}

		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(time);
		if (null != listener) {
			mShowAnimation.setAnimationListener(listener);
		}
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}
}
