/*
 * Walks the user through two screen tests, one tap per frame. First the red, green and blue
 * gray-level layouts are swapped into a container. Then the container's background steps through
 * four gradients, and the last tap leaves the screen. layoutIndex, backgroundIndex and
 * isGrayLevelTest together record the position in this sequence.
 */
package com.brivelia.tvman.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

import unnamed.TipDialog;

/**
 * 图像测试
 * 
 * 包含灰阶测试 和背光测试
 */
public class PictureTestActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 灰阶测试的页面布局id
	 */
	private static final int[] LAYOUTS = { R.layout.gray_level_red, R.layout.gray_level_green, R.layout.gray_level_blue };
	/**
	 * 背光测试的背景图片id
	 */
	private static final int[] BACKGROUNDS = { R.drawable.gradient_black_white, R.drawable.gradient_black_red,
			R.drawable.gradient_black_blue, R.drawable.gradient_black_green };
	/**
	 * 灰阶测试布局下标
	 */
	private int layoutIndex = 0;
	/**
	 * 背光测试背景图下标
	 */
	private int backgroundIndex = 0;
	/**
	 * 标识当前是不是灰阶测试 true表示是灰阶测试 否则为false
	 */
	private boolean isGrayLevelTest = true;
	/**
	 * 灰阶测试的容器 存放灰阶测试的布局
	 */
	private LinearLayout grayLevelTestContainer;
	/**
	 * 当前在显示灰阶测试的view
	 */
	private View grayLevelView;
	/**
	 * 测试提示语
	 */
	private static String tipText;

	@Override
	public void onClick(View v) {
		// Example: taps 1 and 2 show green and blue, tap 3 switches to the first gradient, taps 4
		// to 6 reach the fourth gradient, and tap 7 exits.
		if (isGrayLevelTest) {
			// 完成最后一个灰阶测试，进入背光测试
			if (layoutIndex == LAYOUTS.length - 1) {
				// The gray view is removed so it does not cover the gradient background.
				grayLevelTestContainer.removeAllViews();
				grayLevelTestContainer.setBackgroundResource(BACKGROUNDS[backgroundIndex]);
				isGrayLevelTest = false;
			} else {
				layoutIndex++;
				grayLevelView = LayoutInflater.from(this).inflate(
						LAYOUTS[layoutIndex], null);
				grayLevelTestContainer.removeAllViews();
				grayLevelTestContainer.addView(grayLevelView);
			}
		} else {
			// 灰阶和背光都测试结束 退出测试
			if (backgroundIndex == BACKGROUNDS.length - 1) {
				super.onBackPressed();
			} else {
				backgroundIndex++;
				grayLevelTestContainer
						.setBackgroundResource(BACKGROUNDS[backgroundIndex]);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_test);
		// 灰阶和背光测试提示语
		tipText = this.getResources().getString(R.string.picturetest_tip);
		// The tip dialog opens over the first gray layout, which is set up right after.
		new TipDialog(this, tipText).show();
		// 初始化灰阶测试
		grayLevelTestContainer = (LinearLayout) findViewById(R.id.picture_test);
		// 布局填充 第一个灰阶测试画面
		grayLevelView = LayoutInflater.from(this).inflate(
				LAYOUTS[layoutIndex], null);
		grayLevelTestContainer.removeAllViews();
		// 在容器里加入灰阶测试view
		grayLevelTestContainer.addView(grayLevelView);
		grayLevelTestContainer.setOnClickListener(this);
	}

}
