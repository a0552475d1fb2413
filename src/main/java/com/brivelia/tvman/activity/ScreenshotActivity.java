/*
 * Lists the image files in the screenshot directory and shows them as thumbnails in a grid, or
 * shows a "no screenshots" text when there are none. Tapping a thumbnail opens
 * ScreenshotDetailActivity with the tapped position. A MountListener built on this activity is
 * registered with the App. The static accessors let outside code read the directory and options
 * and replace the file list and adapter.
 */
package com.brivelia.tvman.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brivelia.tvman.base.App;
import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

import java.io.File;

import unnamed.DisplayOptions;
import unnamed.DisplayOptionsBuilder;
import unnamed.FileUtil;
import unnamed.MountListener;
import unnamed.ScreenshotAdapter;

/**
 * 截图管理的主页
 */
public class ScreenshotActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * 缩略图显示
	 */
	private GridView gridView;
	/**
	 * 显示的所有截图
	 */
	private File[] screenshotFiles;
	/**
	 * 显示的所有截图文件的父文件
	 */
	private File screenshotDir;
	/**
	 * 缩略图显示适配器
	 */
	private ScreenshotAdapter gridAdapter;
	/**
	 * 图片显示选项
	 */
	private DisplayOptions imageOptions;
	/**
	 * 当前Activity
	 */
	private Activity hostActivity;

	// 静态访问方法
	public static File getScreenshotDir(ScreenshotActivity activity) {
		return activity.screenshotDir;
	}

	public static ScreenshotAdapter setGridAdapter(ScreenshotActivity activity, ScreenshotAdapter gridAdapter) {
		activity.gridAdapter = gridAdapter;
		return gridAdapter;
	}

	public static File[] setScreenshotFiles(ScreenshotActivity activity, File[] screenshotFiles) {
		activity.screenshotFiles = screenshotFiles;
		return screenshotFiles;
	}

	public static File[] getScreenshotFiles(ScreenshotActivity activity) {
		return activity.screenshotFiles;
	}

	public static GridView getGridView(ScreenshotActivity activity) {
		return activity.gridView;
	}

	public static Activity getHostActivity(ScreenshotActivity activity) {
		return activity.hostActivity;
	}

	public static DisplayOptions getImageOptions(ScreenshotActivity activity) {
		return activity.imageOptions;
	}

	public static ScreenshotAdapter getGridAdapter(ScreenshotActivity activity) {
		return activity.gridAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiy_screenshot);
		// Kept as a field so getHostActivity can hand it out. The display options built next cache
		// thumbnails neither in memory nor on disk, and decode them as RGB_565, which uses two
		// bytes per pixel instead of the four of ARGB_8888.
		hostActivity = this;
		// 图片显示选项
		imageOptions = new DisplayOptionsBuilder()
				.setLoadingImage(R.drawable.loading)
				.setErrorImage(R.drawable.load_error)
				.setEmptyImage(R.drawable.load_error).setCacheInMemory(false)
				.setCacheOnDisk(false).setRecycleOnDestroy(true)
				.setBitmapConfig(Bitmap.Config.RGB_565).build();
		// 实例化提示栏
		View navigation = this.findViewById(R.id.screenshot_navigation);
		TextView title = (TextView) navigation.findViewById(R.id.name);
		title.setText(R.string.screenshor_title);
		TextView tip = (TextView) navigation.findViewById(R.id.tip);
		tip.setText(R.string.screenshor_vendor);
		// 当没有截图时显示的文字提示
		TextView none = (TextView) this
				.findViewById(R.id.screenshot_none_tip);
		// 截图显示网格
		gridView = (GridView) this.findViewById(R.id.screenshot_grid_view);
		// 获得截图父目录
		screenshotDir = new File(App.screenshotPath);
		// 目录中的截图文件列表
		screenshotFiles = screenshotDir.listFiles(FileUtil.imageFilter());
		// 没有截图
		if (null == screenshotFiles || screenshotFiles.length == 0) {
			// listFiles returns null when the path is not a readable directory. Both that case and
			// an empty list hide the grid and show the text.
			gridView.setVisibility(View.GONE);
			none.setVisibility(View.VISIBLE);
			none.setText(R.string.screenshor_no_pictured);
		} else {
			// The adapter is created only when files exist, so getGridAdapter returns null after
			// an empty listing.
			gridAdapter = new ScreenshotAdapter(screenshotFiles, this,
					imageOptions);
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(this);
			gridView.setVisibility(View.VISIBLE);
		}
		// Registered on every create; ScreenshotDetailActivity reads this listener back from App.
		App.getInstance().setMountListener(new MountListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, ScreenshotDetailActivity.class);
		// Only the index is passed. The detail screen lists the same directory again and indexes
		// into its own array.
		intent.putExtra("position", position);
		startActivity(intent);
	}

}
