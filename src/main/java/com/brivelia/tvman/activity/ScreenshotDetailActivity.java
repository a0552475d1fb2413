/*
 * Shows one screenshot from the screenshot directory, chosen by the "position" extra. It offers
 * export through SaveDialog, or deletion through DeleteDialog with a DeleteCallback. While alive
 * it listens for the "com.brivelia.mount" broadcast, and it uses the MountListener stored in App.
 * The static accessors let outside code read the list, directory and position, replace the bitmap,
 * list or dialog, and step the position back. onDestroy frees the bitmap and unregisters the
 * receiver.
 */
package com.brivelia.tvman.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.tvman.base.App;
import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

import java.io.File;

import unnamed.BitmapLoader;
import unnamed.DeleteCallback;
import unnamed.DeleteDialog;
import unnamed.FileUtil;
import unnamed.MountListener;
import unnamed.MountReceiver;
import unnamed.SaveDialog;

/**
 * 截图详情
 * 
 * 详情中可以对当前截图完成查看，删除和导出的操作
 */
public class ScreenshotDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 从截图列表上的哪个位置打开的详情
	 */
	private int position;
	/**
	 * 截图的父目录
	 */
	private File screenshotDir;
	/**
	 * 截图的文件列表
	 */
	private File[] screenshotFiles;
	/**
	 * 显示截图的控件
	 */
	private ImageView imageView;
	/**
	 * 显示截图的宽 高
	 */
	private int imageWidth, imageHeight;
	/**
	 * 显示的bitmap
	 */
	private Bitmap bitmap;
	/**
	 * U盘监听事件
	 */
	private MountListener mountListener;
	/**
	 * 当前Activity
	 */
	private Activity hostActivity;
	/**
	 * 导出对话框
	 */
	private SaveDialog saveDialog;
	/**
	 * 接收U盘插拔广播
	 */
	private MountReceiver mountReceiver;

	// 静态访问方法
	public static Bitmap setBitmap(ScreenshotDetailActivity activity, Bitmap bitmap) {
		activity.bitmap = bitmap;
		return bitmap;
	}

	public static SaveDialog setSaveDialog(ScreenshotDetailActivity activity, SaveDialog saveDialog) {
		activity.saveDialog = saveDialog;
		return saveDialog;
	}

	public static File[] getScreenshotFiles(ScreenshotDetailActivity activity) {
		return activity.screenshotFiles;
	}

	public static File[] setScreenshotFiles(ScreenshotDetailActivity activity, File[] screenshotFiles) {
		activity.screenshotFiles = screenshotFiles;
		return screenshotFiles;
	}

	public static int getPosition(ScreenshotDetailActivity activity) {
		return activity.position;
	}

	public static Activity getHostActivity(ScreenshotDetailActivity activity) {
		return activity.hostActivity;
	}

	public static File getScreenshotDir(ScreenshotDetailActivity activity) {
		return activity.screenshotDir;
	}

	public static MountListener getMountListener(ScreenshotDetailActivity activity) {
		return activity.mountListener;
	}

	public static int decrementPosition(ScreenshotDetailActivity activity) {
		// Post-decrement: it returns the old position, then lowers it by one.
		return activity.position--;
	}

	public static int getImageWidth(ScreenshotDetailActivity activity) {
		return activity.imageWidth;
	}

	public static int getImageHeight(ScreenshotDetailActivity activity) {
		return activity.imageHeight;
	}

	public static Bitmap getBitmap(ScreenshotDetailActivity activity) {
		return activity.bitmap;
	}

	public static ImageView getImageView(ScreenshotDetailActivity activity) {
		return activity.imageView;
	}

	public static SaveDialog getSaveDialog(ScreenshotDetailActivity activity) {
		return activity.saveDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshot_detail);
		// Defaults to 0 when the extra is missing. The value indexes screenshotFiles below.
		position = getIntent().getIntExtra("position", 0);
		hostActivity = this;
		mountReceiver = new MountReceiver(this, null);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brivelia.mount");
		// The receiver is registered here and unregistered in onDestroy. It receives only the
		// "com.brivelia.mount" action.
		this.registerReceiver(mountReceiver, intentFilter);
		// 实例化提示栏
		View navigation = findViewById(R.id.screenshot_detail_navigation);
		TextView title = (TextView) navigation.findViewById(R.id.name);
		title.setText("截图管理");
		TextView tip = (TextView) navigation.findViewById(R.id.tip);
		tip.setText("选择导出至U盘或删除");
		// 控件初始化
		// 获得截图的父目录
		screenshotDir = new File(App.screenshotPath);
		// 获得截图文件列表
		screenshotFiles = screenshotDir.listFiles(FileUtil.imageFilter());
		imageView = (ImageView) this.findViewById(R.id.screenshot_detail_image);
		// 显示区域使用的宽高
		imageWidth = hostActivity.getResources().getDimensionPixelSize(
				R.dimen.screenshot_detail_image_width);
		imageHeight = hostActivity.getResources().getDimensionPixelSize(
				R.dimen.screenshot_detail_image_height);
		// The directory must list at least position + 1 files; a null listing or a position past
		// the end throws here. The image is loaded at the display area's size taken from the
		// dimension resources.
		bitmap = BitmapLoader.load(hostActivity,
				screenshotFiles[position].getPath(), imageWidth, imageHeight);
		imageView.setImageBitmap(bitmap);
		// This listener is the one ScreenshotActivity registered with App; it is only read here,
		// not created.
		mountListener = App.getInstance().getMountListener();

		((Button) this.findViewById(R.id.screenshot_detail_button_save))
				.setOnClickListener(this);
		((Button) this.findViewById(R.id.screenshot_detail_button_delete))
				.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees whatever bitmap the field holds at this point, including one swapped in through
		// setBitmap, and clears the field so it is not recycled twice.
		if (null != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (null != mountReceiver) {
			unregisterReceiver(mountReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.screenshot_detail_button_save) {
			// Kept in saveDialog so it can be reached through getSaveDialog. Both dialogs act on
			// the file at the current position.
			saveDialog = new SaveDialog(hostActivity, screenshotFiles[position]);
			saveDialog.show();
		} else if (v.getId() == R.id.screenshot_detail_button_delete) {
			new DeleteDialog(hostActivity, screenshotFiles[position],
					new DeleteCallback(this)).show();
		}
	}

}
