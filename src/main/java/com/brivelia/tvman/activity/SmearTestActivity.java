/*
 * Runs a motion trail test on a black container. onCreate shows a tip dialog with a
 * SmearTestCallback and records the screen size. The first tap replaces the container's content
 * with a layout of five images. Each image gets a TranslateAnimationFactory animation built from
 * its X and Y, screenHeight and a duration from 5000 down to 1000 ms. The second tap leaves the
 * screen, and initialPhase records which tap comes next.
 */
package com.brivelia.tvman.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

import unnamed.SmearTestCallback;
import unnamed.TipDialog;
import unnamed.TranslateAnimationFactory;

/**
 * 拖影测试
 */
public class SmearTestActivity extends BaseActivity implements View.OnClickListener {
	// 测试中用到的view
	private ImageView firstImage, secondImage, thirdImage, fourthImage,
			fifthImage;
	// 屏幕的宽高
	private int screenWidth, screenHeight;
	// 测试的提示语
	private final static String TIP_TEXT = "观察不同速率下白色立方体的运动轨迹，残留影像越不明显的则说明动态表现越好。";
	// 整个视图布局
	private LinearLayout container;
	// 测试布局
	private View currentView;
	// 是否在初始化阶段
	private boolean initialPhase;
	// 上下文
	private Context context;

	// 静态访问方法
	public static Context getActivityContext(SmearTestActivity activity) {
		return activity.context;
	}

	/**
	 * These setters are the only shown writes to currentView and the image fields. onClick works
	 * with local views and never assigns them.
	 */
	public static View setCurrentView(SmearTestActivity activity, View currentView) {
		activity.currentView = currentView;
		return currentView;
	}

	public static ImageView setFirstImage(SmearTestActivity activity, ImageView firstImage) {
		activity.firstImage = firstImage;
		return firstImage;
	}

	public static View getCurrentView(SmearTestActivity activity) {
		return activity.currentView;
	}

	public static ImageView setSecondImage(SmearTestActivity activity, ImageView secondImage) {
		activity.secondImage = secondImage;
		return secondImage;
	}

	public static ImageView getFirstImage(SmearTestActivity activity) {
		return activity.firstImage;
	}

	public static ImageView setThirdImage(SmearTestActivity activity, ImageView thirdImage) {
		activity.thirdImage = thirdImage;
		return thirdImage;
	}

	public static int getScreenWidth(SmearTestActivity activity) {
		return activity.screenWidth;
	}

	public static ImageView setFourthImage(SmearTestActivity activity, ImageView fourthImage) {
		activity.fourthImage = fourthImage;
		return fourthImage;
	}

	public static ImageView getSecondImage(SmearTestActivity activity) {
		return activity.secondImage;
	}

	public static ImageView setFifthImage(SmearTestActivity activity, ImageView fifthImage) {
		activity.fifthImage = fifthImage;
		return fifthImage;
	}

	public static ImageView getThirdImage(SmearTestActivity activity) {
		return activity.thirdImage;
	}

	public static ImageView getFourthImage(SmearTestActivity activity) {
		return activity.fourthImage;
	}

	public static ImageView getFifthImage(SmearTestActivity activity) {
		return activity.fifthImage;
	}

	public static LinearLayout getContainer(SmearTestActivity activity) {
		return activity.container;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Only the first tap builds the test. After it, initialPhase is false and any tap goes
		// back.
		if (initialPhase) {
			// 实例化测试中的布局
			View testView = LayoutInflater.from(context).inflate(
					R.layout.smear_test_horizontal_translate, null);
			// 获得五个View
			ImageView firstView = (ImageView) testView
					.findViewById(R.id.smear_test_first);
			ImageView secondView = (ImageView) testView
					.findViewById(R.id.smear_test_second);
			ImageView thirdView = (ImageView) testView
					.findViewById(R.id.smear_test_third);
			ImageView fourthView = (ImageView) testView
					.findViewById(R.id.smear_test_fourth);
			ImageView fifthView = (ImageView) testView
					.findViewById(R.id.smear_test_fifth);
			// 为各个View设置动画
			TranslateAnimation firstAnimation = TranslateAnimationFactory
					.create(firstView.getX(), firstView.getX(),
							firstView.getY(), screenHeight, 5000);
			// All five animations share the target screenHeight. Their durations step down by 1000
			// ms per image, from 5000 ms for the first to 1000 ms for the fifth, so the images
			// differ only in timing. X and Y are read before the test view is attached or laid
			// out.
			firstView.setAnimation(firstAnimation);

			TranslateAnimation secondAnimation = TranslateAnimationFactory
					.create(secondView.getX(), secondView.getX(),
							secondView.getY(), screenHeight, 4000);
			secondView.setAnimation(secondAnimation);

			TranslateAnimation thirdAnimation = TranslateAnimationFactory
					.create(thirdView.getX(), thirdView.getX(),
							thirdView.getY(), screenHeight, 3000);
			thirdView.setAnimation(thirdAnimation);

			TranslateAnimation fourthAnimation = TranslateAnimationFactory
					.create(fourthView.getX(), fourthView.getX(),
							fourthView.getY(), screenHeight, 2000);
			fourthView.setAnimation(fourthAnimation);

			TranslateAnimation fifthAnimation = TranslateAnimationFactory
					.create(fifthView.getX(), fifthView.getX(),
							fifthView.getY(), screenHeight, 1000);
			fifthView.setAnimation(fifthAnimation);
			// 清除上次测试中效果
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				// Stops the animations on the previous content before it is removed.
				view.clearAnimation();
			}

			// Sets equal left and right padding from smear_test_horizontal_space; top and bottom
			// stay 0.
			container.setPadding(getResources().getDimensionPixelSize(
					R.dimen.smear_test_horizontal_space), 0, getResources()
					.getDimensionPixelSize(
							R.dimen.smear_test_horizontal_space), 0);
			container.removeAllViews();
			// The test view gets a fixed size of 1920 x 1080 pixels, not screenWidth and
			// screenHeight.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1920, 1080);
			// 在容器中添加View
			container.addView(testView, params);
			// 测试阶段完成
			initialPhase = false;
		} else {
			// The second tap leaves the test.
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smear_test);
		context = SmearTestActivity.this;
		// 初始化阶段
		initialPhase = true;
		// 拖影测试使用的容器
		container = (LinearLayout) findViewById(R.id.smear_test);
		container.setBackgroundResource(R.color.black);
		container.setOnClickListener(this);
		// 提示框的回调
		SmearTestCallback callback = new SmearTestCallback(this);
		// The metrics are read after the dialog is shown; they are first needed at the first tap.
		new TipDialog(this, TIP_TEXT, callback).show();
		// 获得屏幕的宽高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		// The height in pixels becomes the animation target in onClick. screenWidth is only
		// exposed through getScreenWidth.
		screenHeight = metric.heightPixels;
	}

}
