/*
 * Shows a resolution test menu for the variant chosen by the "id" intent extra. applyResolution
 * fills the name, description and maximum-resolution texts. onCreate writes those texts into the
 * header and into the picture and video options. Clicking an option opens a TipDialog built from
 * the same texts. onFocusChange enlarges and highlights the focused option and restores it when
 * focus leaves.
 */
package com.brivelia.tvman.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

import unnamed.TipDialog;

/**
 * 分辨率测试
 */
public class ResolutionTestActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private String resolutionName;
	private String pictureDescription;
	private String videoDescription;
	
	private String maxResolution;
	private String unsupportedTip;
	
	/**
	 * The raw "id" extra, kept so it can be passed to TipDialog together with the clicked option's
	 * id.
	 */
	private int testId;
	
	/**
	 * Only the 1080P id gets its own texts. The 4K id, any other id and the default 0 all get the
	 * 4K texts, where the picture and video descriptions are the same string.
	 */
	private void applyResolution(int id) {
		switch (id) {
		case R.id.display_test_menu_option_4K:
			resolutionName = "4K";
			pictureDescription = getResources().getString(R.string.resolutiontest_standard) + resolutionName + getResources().getString(R.string.resolutiontest_resolution);
			videoDescription = getResources().getString(R.string.resolutiontest_standard) + resolutionName + getResources().getString(R.string.resolutiontest_resolution);
			maxResolution = resolutionName + getResources().getString(R.string.resolutiontest_resolution_3840);
			break;

		case R.id.display_test_menu_option_1080P:
			resolutionName = "1080P";
			pictureDescription = resolutionName + getResources().getString(R.string.resolutiontest_picture);
			videoDescription = resolutionName + getResources().getString(R.string.resolutiontest_video);
			maxResolution = resolutionName + getResources().getString(R.string.resolutiontest_resolution_1920);
			break;

		default:
			resolutionName = "4K";
			pictureDescription = getResources().getString(R.string.resolutiontest_standard) + resolutionName + getResources().getString(R.string.resolutiontest_resolution);
			videoDescription = getResources().getString(R.string.resolutiontest_standard) + resolutionName + getResources().getString(R.string.resolutiontest_resolution);
			maxResolution = resolutionName + getResources().getString(R.string.resolutiontest_resolution_3840);
			break;
		}
		
		// Formatted with maxResolution, so it must come after the switch has set that value.
		unsupportedTip = String.format(getResources().getString(R.string.resolutiontest_unsupport_resolution), maxResolution);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.resolution_test_picture
				|| v.getId() == R.id.resolution_test_video) {
			// The tip format receives maxResolution first and the already formatted unsupportedTip
			// second.
			String tip = String.format(getResources().getString(R.string.resolutiontest_tip), maxResolution, unsupportedTip);
			new TipDialog(this, tip, testId, v.getId()).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resolution_test);
		// A missing extra gives 0, which applyResolution treats as 4K.
		testId = getIntent().getIntExtra("id", 0);
		applyResolution(testId);
		View navigation = findViewById(R.id.resolution_test_navigation);
		TextView navigationName = (TextView) navigation.findViewById(R.id.name);
		navigationName.setText(resolutionName+getResources().getString(R.string.resolutiontest_test));
		TextView navigationTip = (TextView) navigation.findViewById(R.id.tip);
		navigationTip.setText("① "+resolutionName + getResources().getString(R.string.resolutiontest_dec_picture) + pictureDescription + "\n② "
				+ resolutionName + getResources().getString(R.string.resolutiontest_dec_video) + videoDescription);

		View picture = findViewById(R.id.resolution_test_picture);
		ImageView pictureLogo = (ImageView) picture.findViewById(R.id.logo);
		pictureLogo.setBackgroundResource(R.drawable.resolution_test_picture_logo);
		// 153 of 255 is 60% opacity for an unfocused logo; onFocusChange switches between 153 and
		// 255.
		pictureLogo.getBackground().setAlpha(153);
		TextView pictureName = (TextView) picture.findViewById(R.id.name);
		pictureName.setText(resolutionName + getResources().getString(R.string.resolutiontest_picture));
		picture.setOnClickListener(this);
		picture.setOnFocusChangeListener(this);

		View video = findViewById(R.id.resolution_test_video);
		ImageView videoLogo = (ImageView) video.findViewById(R.id.logo);
		videoLogo.setBackgroundResource(R.drawable.resolution_test_video_logo);
		videoLogo.getBackground().setAlpha(153);
		TextView videoName = (TextView) video.findViewById(R.id.name);
		videoName.setText(resolutionName + getResources().getString(R.string.resolutiontest_video));
		video.setOnClickListener(this);
		video.setOnFocusChangeListener(this);

	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		RelativeLayout menu = (RelativeLayout) findViewById(R.id.resolution_test_menu);
		LinearLayout option = (LinearLayout) v.findViewById(R.id.option);
		ImageView logo = (ImageView) v.findViewById(R.id.logo);
		TextView name = (TextView) v.findViewById(R.id.name);
		if (hasFocus) {
			menu.requestLayout();
			menu.invalidate();
			// Moves the focused option to the front of the menu's children so the enlarged view
			// draws on top of its neighbour.
			menu.bringChildToFront(v);
			// The scale is the focused size divided by the normal size. The float cast avoids
			// integer division, which would turn 330/300 into 1 instead of 1.1.
			v.setScaleX((float) getResources().getDimensionPixelSize(
					R.dimen.option_focus_width)
					/ getResources().getDimensionPixelSize(R.dimen.option_width));
			v.setScaleY((float) getResources().getDimensionPixelSize(
					R.dimen.option_focus_height)
					/ getResources().getDimensionPixelSize(R.dimen.option_height));
			option.setBackgroundResource(R.color.option_focus);
			logo.getBackground().setAlpha(255);
			name.setTextColor(getResources().getColor(
					R.color.option_text_focus));
		} else {
			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
			option.setBackgroundResource(R.color.option_transparent);
			logo.getBackground().setAlpha(153);
			name.setTextColor(getResources()
					.getColor(R.color.option_text));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The left key is reported as unhandled without calling the base onKeyDown, so the base
		// handling never sees it; every other key goes through super.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
