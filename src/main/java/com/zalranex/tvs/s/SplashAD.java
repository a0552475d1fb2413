/*
 * Shows a full-screen splash advertisement on top of a host Activity. Construction builds a hidden
 * overlay, arms a fetch timeout and sends a JSON ad request from an AsyncTask. The reply's
 * material type picks the display path: video (cached file, m3u8 stream or download), image
 * (decoded on a worker thread and passed to the main-thread `handle`), or GIF/HTML loaded into the
 * WebView. Each path ends in `onSplashShow` and `countDown`, which ticks a badge once per second,
 * and closing is blocked until the forced-display period ends. While active, the object replaces
 * the Activity's Window.Callback to catch BACK and forwards other events, and its exit paths hand
 * the callback back to the Activity.
 */
package com.zalranex.tvs.s;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.entity.ADResponse;
import com.zalranex.tvs.entity.Failed;
import com.zalranex.tvs.entity.ReportEntity;
import com.zalranex.tvs.ui.VideoPlayerView;
import com.zalranex.tvs.utils.AnimationUtils;
import com.zalranex.tvs.utils.PreloadUtil;
import com.zalranex.tvs.utils.RequestParamUtils;
import com.zalranex.tvs.utils.ResponseParseUtils;
import com.zalranex.tvs.utils.TvBlackDebug;
import com.zalranex.tvs.utils.display.WebViewUtils;
import com.zalranex.tvs.utils.display.WindowSizeUtils;
import com.zalranex.tvs.utils.file.Downloader;
import com.zalranex.tvs.utils.file.FileHandler;
import com.zalranex.tvs.utils.http.HttpCallBack;
import com.zalranex.tvs.utils.http.Reporter;
import com.zalranex.tvs.utils.http.TvBlackADWebHandler;
import com.zalranex.tvs.utils.other.StringUtils;
import com.zalranex.tvs.utils.sp.ADConfig;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three things at once: the click listener of the black overlay, the Activity window's
 * callback while the ad is up, and the listener of the video player.
 */
public class SplashAD implements View.OnClickListener, Window.Callback, VideoPlayerView.VideoListener {
	private static final String TAG = "SplashAD";
	private SplashADListener listener;
	private WebView splashWebView;
	private ViewGroup splashDialogView;
	private FrameLayout splashDialogHouse;
	/**
	 * Both are wall-clock milliseconds. Reports use the difference between them as show latency,
	 * and the time since `last_show_time` as display duration.
	 */
	private long last_request_time, last_show_time;
	private Activity _activity;
	private Handler handler;
	/**
	 * `isDestory` makes late responses, posted UI updates and video errors do nothing once
	 * `destory` has run. `pause` freezes the countdown while the overlay lacks window focus.
	 */
	private boolean isDestory, pause;
	private Thread timeoutThread;
	/**
	 * Set once a creative is ready to show. The timeout checks it to decide failure, and the
	 * WebView progress poll uses it so the WebView is added only once.
	 */
	private boolean isPreparedFinish;
	private ViewGroup activityView;
	private String adLocationID;
	/**
	 * In milliseconds. It is both the default and the upper bound of the fetch timeout.
	 */
	private final static int OUTTIME = 10000;
	/**
	 * In seconds. The image, GIF and HTML paths reset it to 5, and a positive value from the
	 * response then overrides it for every path.
	 */
	private int showTime = 15; // 屏幕显示的时间
	private int forcedDisplayTime = 5; // 强制显示时间
	private boolean isForcedDisplayTime = true; // 是否处于强制显示时间
	private TextView tv_hold;
	private int fetchTimeout = OUTTIME; // 开屏请求超时时间
	/**
	 * When positive, `countDown` starts from this value instead of showTime + 1. The badge also
	 * shows it as its first text.
	 */
	private int kInterval;
	private int videoDownloadFlag;
	/**
	 * Holds the cache path without extension, derived from the md5 of the video URL. `videoSplash`
	 * later overwrites it with the path actually played, and `onVideoError` deletes that path.
	 */
	private String mediaPath;
	private String paterPath;
	private VideoPlayerView videoPlayer;
	/**
	 * Both start at 0f and are changed only by `setVolume`.
	 */
	private float mLeftVolume;
	private float mRightVolume;
	/**
	 * Set from the parsed response. `countDown` uses it to pick the badge label, and `_evUrl`
	 * holds the creative URL, which the image path replaces with the response's html field.
	 */
	private Constants.materielType _materielType;
	private String _evUrl;

	/**
	 * Passing 0 as the timeout makes `setfetchTimeout` fall back to the 10000 ms default.
	 */
	public SplashAD(Activity activity, String appid, String adLocationID, SplashADListener listener) {
		intoSplashAD(activity, appid, adLocationID, listener, 0);
	}

	/**
	 * `fetchTimeout` is in milliseconds and is clamped to 5000..10000 by `setfetchTimeout`.
	 */
	public SplashAD(Activity activity, String appid, String adLocationID, SplashADListener listener, int fetchTimeout) {
		intoSplashAD(activity, appid, adLocationID, listener, fetchTimeout);
	}

	/**
	 * The order matters. Arguments are validated first, then a throwaway WebView supplies the user
	 * agent, and `new Handler()` binds to the calling thread's Looper, so this needs a looper
	 * thread such as the main one. The appid is stored as "appkey" before `newSplash`, because the
	 * request and the reports read it back from ADConfig.
	 */
	private void intoSplashAD(Activity activity, String appid, String adLocationID, SplashADListener listener,
			int fetchTimeout) {
		check(activity, listener, adLocationID);
		Constants.ua = new WebView(activity).getSettings().getUserAgentString();
		this.adLocationID = adLocationID;
		this._activity = activity;
		this.listener = listener;
		this.isDestory = false;
		this.pause = false;
		this.isPreparedFinish = false;
		this.mLeftVolume = 0f;
		this.mRightVolume = 0f;
		setfetchTimeout(fetchTimeout);
		handler = new Handler();
		ADConfig.putValue(activity, "appkey", appid);
		newSplash();
	}

	/**
	 * For example, 0 or -1 gives 10000, 3000 is raised to 5000, 12000 is cut to 10000, and 7000 is
	 * kept.
	 */
	private void setfetchTimeout(int fetchTimeout) {
		int min = 5000;
		int max = 10000;
		if (fetchTimeout <= 0) {
			this.fetchTimeout = OUTTIME;
		} else if (fetchTimeout < min) {
			this.fetchTimeout = min;
		} else if (fetchTimeout > max) {
			this.fetchTimeout = max;
		} else {
			this.fetchTimeout = fetchTimeout;
		}
	}

	/**
	 * `splashPosID` receives `adLocationID`. An empty string is rejected the same way as null.
	 */
	private void check(Activity activity, SplashADListener listener, String splashPosID) {
		if (activity == null) {
			throw new RuntimeException("The param \"activity\" should not be null!!");
		}
		if (listener == null) {
			throw new RuntimeException("The param \"listener\" should not be null!!");
		}
		if (splashPosID == null || "".equals(splashPosID)) {
			throw new RuntimeException("The param \"splashPosID\" should not be null!!");
		}
	}

	/**
	 * Builds `activityView` (hidden until a creative is ready), which holds the black clickable
	 * `splashDialogView`, which holds `splashDialogHouse` for the image or WebView. It also adds
	 * the `tv_hold` countdown badge and, in debug mode, a banner. The window callback is installed
	 * first so BACK is intercepted from the start.
	 */
	private void creatViwe() {
		_activity.getWindow().setCallback(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		activityView = new FrameLayout(_activity);
		activityView.setVisibility(View.GONE);
		_activity.addContentView(activityView, layoutParams);
		ViewGroup.LayoutParams vvlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		splashDialogView = new FrameLayout(_activity);
		splashDialogView.setLayoutParams(vvlp);
		splashDialogView.setBackgroundColor(Color.BLACK);
		activityView.addView(splashDialogView);
		// Window focus changes of this container drive the `pause` flag, so the countdown stops
		// while another window, such as a dialog, has focus.
		splashDialogHouse = new FrameLayout(_activity) {
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if (hasWindowFocus) {
					resume();
				} else {
					pause();
				}
			}
		};
		FrameLayout.LayoutParams flhlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		flhlp.gravity = Gravity.CENTER;
		splashDialogView.addView(splashDialogHouse, flhlp);
		splashDialogView.setOnClickListener(this);
		splashWebView = WebViewUtils.buildWebViewWithTransparentBackground(_activity);
		splashWebView.setWebViewClient(new MyWebViewClient());
		FrameLayout.LayoutParams outsideLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		splashWebView.setLayoutParams(outsideLp);
		splashWebView.setFocusable(false);
		splashWebView.setFocusableInTouchMode(false);
		tv_hold = new TextView(_activity);
		// An alpha of 102/255 gives about 40% opaque black behind the badge. The text is about 80%
		// opaque white (204/255).
		tv_hold.setBackgroundColor(Color.argb(102, 0, 0, 0));
		tv_hold.setTextColor(Color.argb(204, 255, 255, 255));
		tv_hold.setGravity(Gravity.CENTER);
		// The badge is 70x35 dp. Its margins are 10 raw pixels, not dp.
		FrameLayout.LayoutParams flhlp1 = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(_activity, 70), WindowSizeUtils.dip2px(_activity, 35));
		flhlp1.gravity = Gravity.TOP | Gravity.RIGHT;
		flhlp1.rightMargin = 10;
		flhlp1.topMargin = 10;
		tv_hold.setLayoutParams(flhlp1);
		tv_hold.setClickable(true);
		tv_hold.setTextSize(12);
		tv_hold.setText(String.valueOf(kInterval));
		activityView.addView(tv_hold);
		if (TvBlackDebug.isDebugMode()) {
			TextView testView = new TextView(_activity);
			testView.setText("注意：现在是测试环境");
			testView.setGravity(Gravity.CENTER);
			testView.setBackgroundColor(0xffff0000);
			testView.setTextColor(0xffffffff);
			testView.setTextSize(25);
			activityView.addView(testView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void newSplash() {
		// Recorded before the views are built, so the latency reported on show includes view
		// construction.
		last_request_time = System.currentTimeMillis();
		creatViwe();
		if (_activity == null) {
			splashFailed(Failed.FAILED_REQUEST_PARAMS_ERROR);
			_activity.getWindow().setCallback(_activity);
			return;
		}
		final TvBlackADWebHandler tvBlackADWebHandler = new TvBlackADWebHandler(Constants.url.getSplashUrl(),
				_activity);
		// Armed before the request is sent. If nothing sets `isPreparedFinish` within
		// `fetchTimeout`, the splash fails and is destroyed.
		checktimeout();
		// `doInBackground` builds the request body off the main thread, because device and app
		// parameters are gathered there. `onPostExecute` runs on the main thread and sends the
		// request.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean buildParam = true;
				try {
					JSONObject jo = new JSONObject();
					jo.put("id", "0");// requestid
					jo.put("adLocationID", adLocationID);// 广告位ID
					jo.put("sdkVersion", Constants.VERSION);// sdk版本号
					jo.put("initBackData", new JSONObject());// init back data
					jo.put("device", RequestParamUtils.buildDeviceParam(_activity, false)); // 设备信息
					jo.put("app", RequestParamUtils.buildAppParam(_activity, ADConfig.getString(_activity, "appkey")));// 媒体信息
					jo.put("imp", RequestParamUtils.buildImpressionSplashParam()); // 广告展示参数
					jo.put("is_tail", 0);// 是否小尾巴
					jo.put("test", 0);// 测试模式
					tvBlackADWebHandler.addValue(jo);
				} catch (Exception e) {
					// Any exception while building the body turns into FAILED_REQUEST_PARAMS_ERROR
					// in `onPostExecute`.
					buildParam = false;
					TvBlackDebug.e(TAG, "", e);
				}
				return buildParam;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					splashFailed(Failed.FAILED_REQUEST_PARAMS_ERROR);
					_activity.getWindow().setCallback(_activity);
					TvBlackDebug.e(TAG, "参数获取错误");
				} else {
					tvBlackADWebHandler.request(new HttpCallBack() {
						@Override
						public void onCallBack(String result, String extral) {
							// Responses that arrive after `destory`, including a destroy caused by
							// the timeout, are dropped.
							if (!isDestory) {
								TvBlackDebug.v(TAG, "------------1" + result);
								// A null body is reported as a timeout rather than as a parse
								// error.
								if (result == null) {
									_activity.getWindow().setCallback(_activity);
									splashFailed(Failed.FAILED_REQUEST_OUTTIME);
								} else {
									try {
										JSONObject response = new JSONObject(result);
										TvBlackDebug.v(TAG, "------------2" + result);
										// `getString` throws a JSONException when "code" is
										// missing, and that lands in the catch as
										// FAILED_SHOW_UNPARSING. A fill needs code "0" and a
										// non-null "seatbid".
										String code = response.getString("code");
										if (code != null && !"null".equals(code) && "0".equals(code)
												&& !response.isNull("seatbid")) {
											// 解析返回参
											ADResponse adResponse = ResponseParseUtils.parseResponseJson(_activity,
													response);
											if (adResponse == null) {
												splashFailed(Failed.FAILED_SHOW_UNPARSING);
												_activity.getWindow().setCallback(_activity);
												TvBlackDebug.e(TAG, "开屏 广告返回解析失败！");
												((ViewGroup) activityView.getParent()).removeView(activityView);
											} else {
												_materielType = adResponse.getMaterielType();
												_evUrl = adResponse.getEvUrl();
												// The WebView tag carries the ADResponse for every
												// material type, because `onSplashShow`,
												// `onSplashFinish` and `onSplashClose` read it back
												// from there.
												splashWebView.setTag(adResponse);
												// A video ad with an empty URL matches none of the
												// later type checks and falls through to the final
												// branch, which loads its html into the WebView.
												if (adResponse.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO
														&& _evUrl != null && !"".equals(_evUrl)) {
													// Video keeps the default of 15 seconds unless the
													// response gives a positive time.
													if (adResponse.getEvDispTime() > 0) {
														showTime = adResponse.getEvDispTime();
													}
													if (adResponse.getForcedDisplayTime() > 0) {
														forcedDisplayTime = adResponse.getForcedDisplayTime();
													}
													// The cache file is root + VIDEO_CACHE + separator +
													// md5(url), with ".mp4" appended when checking for
													// it.
													paterPath = FileHandler.getFinalRootDir(_activity) + Constants.dir.VIDEO_CACHE;
													mediaPath = paterPath + File.separator + StringUtils.md5(_evUrl);
													try {
														File file = new File(mediaPath + ".mp4");
														if (file.exists()) {
															TvBlackDebug.v(TAG, "视频文件存在");
															isPreparedFinish = true;
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
													// m3u8 is streamed directly and marked prepared at
													// once, so the fetch timeout cannot fire while the
													// stream loads.
													if (_evUrl.endsWith(".m3u8")) {
														TvBlackDebug.v(TAG, "播放m3u8文件");
														isPreparedFinish = true;
														videoSplash(_evUrl);
													} else {
														// A cached file plays at once. Otherwise a download
														// starts, and the fetch timeout stays armed until it
														// completes.
														if (isPreparedFinish) {
															videoSplash(mediaPath + ".mp4");
														} else {
															downloaderVideo(_evUrl);
														}
													}
												} else if (adResponse.getMaterielType() == Constants.materielType.MATERIEL_TYPE_IMG) {
													_evUrl = adResponse.getHtml();
													showTime = 5; // 默认开屏广告显示时间
													if (adResponse.getEvDispTime() > 0) {
														showTime = adResponse.getEvDispTime();
													}
													if (adResponse.getForcedDisplayTime() > 0) {
														forcedDisplayTime = adResponse.getForcedDisplayTime();
													}
													TvBlackDebug.v(TAG, "showTime;forcedDisplayTime" + showTime + ";" + forcedDisplayTime);
													// The image is fetched on a plain thread because
													// network access is not allowed on the main thread.
													// The bitmap is sent to `handle` with what = 0, even
													// when it is null.
													new Thread(new Runnable() {
														@Override
														public void run() {
															Bitmap bitmap = getURLimage(_evUrl);
															Message message = new Message();
															message.what = 0;
															message.obj = bitmap;
															System.out.println("000");
															handle.sendMessage(message);
														}
													}).start();
												} else if (adResponse.getMaterielType() == Constants.materielType.MATERIEL_TYPE_GIF) {
													// Unlike the image path, the overlay becomes visible
													// now, before the page has finished loading.
													activityView.setVisibility(View.VISIBLE);
													showTime = 5; // 默认开屏广告显示时间
													if (adResponse.getEvDispTime() > 0) {
														showTime = adResponse.getEvDispTime();
													}
													if (adResponse.getForcedDisplayTime() > 0) {
														forcedDisplayTime = adResponse.getForcedDisplayTime();
													}
													StringBuffer sb = new StringBuffer();
													// The image URL is HTML-encoded before it goes into
													// the src attribute, so quotes in it cannot break
													// the tag.
													sb.append("<HTML>").append("<body bgcolor='#f3f3f3'>").append("<div align=center>")
															.append("<IMG src='" + TextUtils.htmlEncode(String.valueOf(adResponse.getHtml())) + "'/>")
															.append("</div>").append("</body>").append("</html>");
													splashWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
												} else {
													activityView.setVisibility(View.VISIBLE);
													showTime = 5; // 默认开屏广告显示时间
													if (adResponse.getEvDispTime() > 0) {
														showTime = adResponse.getEvDispTime();
													}
													if (adResponse.getForcedDisplayTime() > 0) {
														forcedDisplayTime = adResponse.getForcedDisplayTime();
													}
													// The markup is loaded as given.
													// `MyWebViewClient.onPageFinished` shows it once
													// progress reaches 100.
													splashWebView.loadDataWithBaseURL(null, adResponse.getHtml(), "text/html", "UTF-8", null);
												}
											}
										} else {
											splashFailed(Failed.FAILED_REQUEST_NO_FILL);
											TvBlackDebug.e(TAG, "开屏 无广告");
											// This runs after the failure is reported. If
											// "message" is missing, the JSONException goes to the
											// catch, whose second `splashFailed` does nothing
											// because the listener is already null.
											String message = response.getString("message");
											_activity.getWindow().setCallback(_activity);
											if (message != null) {
												TvBlackDebug.e(TAG, "response message : " + message);
											}
										}
									} catch (JSONException e) {
										splashFailed(Failed.FAILED_SHOW_UNPARSING);
										_activity.getWindow().setCallback(_activity);
										TvBlackDebug.e(TAG, "开屏请求失败", e);
									}
								}
							}
						}

						@Override
						public void error(String string) {
							if (listener != null) {
								listener.onFail(string);
								listener = null;
							}
							_activity.getWindow().setCallback(_activity);
						}
					});
					super.onPostExecute(result);
				}
			}
		}.execute();

	}

	/**
	 * Created during field initialisation, before the constructor body runs, so it exists before
	 * `newSplash`. It uses the constructing thread's Looper.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					// A null bitmap is skipped, which leaves `isPreparedFinish` false, so the
					// fetch timeout later reports failure.
					if (splashDialogHouse != null && msg.obj != null && !isDestory) {
						activityView.setVisibility(View.VISIBLE);
						System.out.println("111");
						Bitmap bitmap = (Bitmap) msg.obj;
						isPreparedFinish = true;
						ImageView mImageView = new ImageView(_activity);
						mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						splashDialogHouse.addView(mImageView);
						mImageView.setImageBitmap(bitmap);
						onSplashShow();
						countDown();
					}
					break;

				default:
					break;
			}
		}

	};
	/**
	 * 下载视频
	 */
	private void downloaderVideo(String path) {
		// On success with a playlist, the third URL is played when there are at least 3, otherwise
		// the last one. For example, 5 entries give index 2 and 2 entries give index 1. An empty
		// or null list gives null, which counts as a failure.
		Downloader downloader = new Downloader(_activity, new Downloader.DownloadListener() {
			@Override
			public void onDownloadComplate(boolean isSucess, int flag, String path, String suffixPath) {
				String playPath;
				if (isSucess) {
					TvBlackDebug.i(TAG, "onDownloadComplate path = " + path);
					isPreparedFinish = true;
					if (suffixPath == ".m3u8") {
						ArrayList<String> list = PreloadUtil.GetUrlByFlie(path);
						if (list != null && list.size() > 0) {
							if (list.size() >= 3) {
								playPath = list.get(2);
							} else {
								playPath = list.get(list.size() - 1);
							}
						} else {
							playPath = null;
						}
					} else {
						playPath = path;
					}
				} else {
					playPath = path;
				}
				if (isSucess && playPath != null) {
					videoSplash(playPath);
				} else {
					splashFailed(Failed.FAILED_VIDEODOWNLOAD_FAILED);
					_activity.getWindow().setCallback(_activity);
				}
			}
		});
		File paterFile = new File(paterPath);
		// When the cache root is missing or is not a directory, that same path is passed to
		// `deleteDirectory` before downloading.
		if (!paterFile.exists() || !paterFile.isDirectory()) {
			String rootPath = FileHandler.getFinalRootDir(_activity) + Constants.dir.VIDEO_CACHE;
			downloader.deleteDirectory(rootPath);
		}
		// The download target is `mediaPath`, which has no ".mp4" suffix.
		videoDownloadFlag = downloader.startDownload(path, mediaPath);
	}

	/**
	 * Shows the ad and starts the countdown right away. The overlay itself becomes visible only in
	 * `onVideoPrepared`. The player goes into `splashDialogView`, not `splashDialogHouse`, so
	 * `destory` stops and releases it separately.
	 */
	private void videoSplash(String path) {
		mediaPath = path;
		Log.e(TAG, "" + path);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoPlayer = new VideoPlayerView(_activity, this);
		videoPlayer.showCountDown(WindowSizeUtils.dip2px(_activity, 80));
		if (path.endsWith(".m3u8")) {
			videoPlayer.seturi(path);
		} else {
			videoPlayer.setData(path);
		}
		videoPlayer.start();
		splashDialogView.addView(videoPlayer, params);
		onSplashShow();
		countDown();
	}

	/**
	 * Returns false for directories and missing paths, for example when `mediaPath` holds an m3u8
	 * URL.
	 */
	private boolean deleteFile(String path) {
		boolean bret = false;
		File file = new File(path);
		if (file.isFile() && file.exists()) {
			bret = file.delete();
		}
		return bret;
	}

	/**
	 * The thread only schedules a runnable on `handler`. The check itself runs on the handler's
	 * thread after `fetchTimeout` ms.
	 */
	private void checktimeout() {
		timeoutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isDestory) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isPreparedFinish) {
								splashFailed(Failed.FAILED_REQUEST_OUTTIME);
								_activity.getWindow().setCallback(_activity);
								destory();
							}
						}
					}, fetchTimeout);
				}
			}
		});
		timeoutThread.start();
	}

	private void splashFailed(Failed failed) {
		onSplashFailed(failed);
	}

	/**
	 * With showTime 15 the count starts at 16, so the first tick displays 15. Paused iterations
	 * still post the badge text and sleep 1 s, but do not decrement. After the loop,
	 * `splashFinish` is posted to the handler.
	 */
	private void countDown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int showTimes = showTime + 1;
				Log.e(TAG, "showTime=" + showTime);
				if (kInterval > 0) {
					showTimes = kInterval;
				}
				// The loop does not read `isDestory` and keeps running after destroy until the
				// count reaches 0. Only the posted runnables check the flag.
				while (showTimes > 0) {
					if (!pause) {
						--showTimes;
					}
					// Forced time ends once the remaining count reaches showTime minus
					// forcedDisplayTime, or 0 when forcedDisplayTime is the longer. For example,
					// showTime 15 and forcedDisplayTime 5 end it at 10, six ticks after a start of
					// 16. Until then, BACK, clicks and the natural finish are all ignored.
					if (showTimes == Math.max(showTime - forcedDisplayTime, 0)) {// 强制显示时间结束
						isForcedDisplayTime = false;
					}
					final int stimes = showTimes;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!isDestory) {
								String text = String.valueOf(stimes);
								if (isForcedDisplayTime) { // 强制有效曝光时长，不能显示跳转时间
									text = "广告 " + String.valueOf(stimes) + "秒";
								} else {
									// After the forced period, the video badge widens to 130 dp to
									// fit the back-key hint.
									if (_materielType == Constants.materielType.MATERIEL_TYPE_VIDEO) {
										FrameLayout.LayoutParams flhlp1 = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(_activity, 130),
												WindowSizeUtils.dip2px(_activity, 35));
										flhlp1.gravity = Gravity.TOP | Gravity.RIGHT;
										flhlp1.rightMargin = 10;
										flhlp1.topMargin = 10;
										tv_hold.setLayoutParams(flhlp1);
										text = "广告 " + String.valueOf(stimes) + "秒" + "|" + "按返回键跳过";
									} else {
										text = "广告 " + String.valueOf(stimes) + "秒";
									}
								}
								tv_hold.setText(text);
								// At 0 the badge is hidden, just before the loop ends.
								if (stimes <= 0) {
									tv_hold.setVisibility(View.GONE);
								}
							}
						}
					});

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestory) {
							if (_activity != null) {
								splashFinish();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Reports the natural end only after the forced period. If a positive `kInterval` starts below
	 * showTime minus forcedDisplayTime, the count never meets that mark and nothing is reported
	 * here.
	 */
	private void splashFinish() {
		if (!isForcedDisplayTime) {
			onSplashFinish();
		}
	}

	/**
	 * Tells the host the ad ran to its end with `onClose(true)`, then reports show-complete, or
	 * media-play-complete for video, with the duration since display.
	 */
	private void onSplashFinish() {
		if (listener != null) {
			listener.onClose(true);
		}
		_activity.getWindow().setCallback(_activity);
		long expire_time = System.currentTimeMillis();
		try {
			if (splashWebView != null) {
				// A missing tag throws a NullPointerException, which the catch only logs.
				ADResponse adResponse = (ADResponse) splashWebView.getTag();
				int eventtype = Constants.eventtype.AD_EVENT_SHOW_COMPLETE;
				if (adResponse.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO) {
					eventtype = Constants.eventtype.AD_EVENT_MEDIA_PLAYCOMPLETE;
				}
				ReportEntity reportEntity = new ReportEntity(ADConfig.getString(_activity, "appkey"),
						ADConfig.getString(_activity, "uuid"), adResponse.getRequestId(), adResponse.getAdId(),
						eventtype, 1, 9999, 1, ADConfig.getString(_activity, "initBackData"),
						adResponse.getRequestBackData(), adResponse.getDisplayTrackerUrlString(),
						adResponse.getClickTrackerUrlString(), null, 0L, expire_time - last_show_time, 0, 0);
				// Video ends are also sent to the display-finish tracker and the change URL.
				if (adResponse.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO) {
					Reporter.reportEvent(_activity, adResponse.getDisplayFinishTrackerUrl(), adResponse.getChangeUrl(),
							reportEntity);
				} else {
					Reporter.reportEvent(_activity, reportEntity);
				}
			}
		} catch (Exception e) {
			TvBlackDebug.e(TAG, "onSplashShow report error", e);
		}
	}

	/**
	 * Handles a user close: `onClose(false)` and a DISMISS event, or media-play-complete for
	 * video, reported without tracker URLs.
	 */
	private void onSplashClose() {
		tv_hold.setVisibility(View.GONE);
		if (listener != null) {
			listener.onClose(false);
		}
		_activity.getWindow().setCallback(_activity);
		long expire_time = System.currentTimeMillis();
		try {
			ADResponse adResponse = (ADResponse) splashWebView.getTag();
			int eventtype = Constants.eventtype.AD_EVENT_DISMISS;
			if (adResponse.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO) {
				eventtype = Constants.eventtype.AD_EVENT_MEDIA_PLAYCOMPLETE;
			}
			ReportEntity reportEntity = new ReportEntity(ADConfig.getString(_activity, "appkey"),
					ADConfig.getString(_activity, "uuid"), adResponse.getRequestId(), adResponse.getAdId(),
					eventtype, 1, 9999, 1, ADConfig.getString(_activity, "initBackData"),
					adResponse.getRequestBackData(), adResponse.getDisplayTrackerUrlString(),
					adResponse.getClickTrackerUrlString(), null, 0L, expire_time - last_show_time, 0, 0);
			Reporter.reportEvent(_activity, reportEntity);
		} catch (Exception e) {
			TvBlackDebug.e(TAG, "onSplashShow report error", e);
		}
	}

	private boolean isColose = false;

	/**
	 * Sets `isDestory` first so pending callbacks see it, and clears the listener so no further
	 * callbacks fire. It then gives the window callback back, empties and detaches the overlay,
	 * destroys the WebView and releases the player.
	 */
	public void destory() {
		isDestory = true;
		_activity.getWindow().setCallback(_activity);
		listener = null;
		if (splashDialogHouse != null) {
			splashDialogHouse.removeAllViews();
		}
		if (splashDialogView != null) {
			splashDialogView.removeView(splashDialogHouse);
		}
		if (splashWebView != null) {
			splashWebView.destroy();
		}
		if (videoPlayer != null) {
			videoPlayer.stop();
			videoPlayer.release();
		}
		if (activityView != null) {
			ViewGroup viewGroup = (ViewGroup) activityView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(activityView);
			}
		}
	}

	private DialogInterface.OnKeyListener _keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean boo = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				closeSplash();
				boo = true;
			}
			return boo;
		}
	};

	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		return _activity.dispatchGenericMotionEvent(ev);
	}

	/**
	 * While this callback is installed, BACK key-down is always consumed. During the forced period
	 * it is swallowed without effect. Other keys, and BACK key-up, go to the Activity.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean boo = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!isForcedDisplayTime) {
				if (videoPlayer != null) {
					videoPlayer.pause();
				}
				closeSplash();
			}
			boo = true;
		} else {
			boo = _activity.dispatchKeyEvent(event);
		}
		return boo;
	}

	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return _activity.dispatchKeyShortcutEvent(event);
	}

	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return _activity.dispatchPopulateAccessibilityEvent(event);
	}

	/**
	 * Touches go through the Activity to the view tree, which is how taps reach `onClick` on the
	 * overlay.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return _activity.dispatchTouchEvent(ev);
	}

	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return _activity.dispatchTrackballEvent(ev);
	}

	public void onActionModeFinished(ActionMode mode) {
		_activity.onActionModeFinished(mode);
	}

	public void onActionModeStarted(ActionMode mode) {
		_activity.onActionModeStarted(mode);
	}

	public void onAttachedToWindow() {
		_activity.onAttachedToWindow();
	}

	/**
	 * Does nothing during the forced period. `onSplashClose` must run before `destory`, because it
	 * reads the WebView tag that `destory` destroys.
	 */
	private void closeSplash() {
		if (!isForcedDisplayTime) {
			onSplashClose();
			destory();
		}
	}

	public void onClick(View v) {
		closeSplash();
	}

	public void onContentChanged() {
		_activity.onContentChanged();
	}

	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return _activity.onCreatePanelMenu(featureId, menu);
	}

	public View onCreatePanelView(int featureId) {
		return _activity.onCreatePanelView(featureId);
	}

	public void onDetachedFromWindow() {
		_activity.onDetachedFromWindow();
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return _activity.onMenuItemSelected(featureId, item);
	}

	public boolean onMenuOpened(int featureId, Menu menu) {
		return _activity.onMenuOpened(featureId, menu);
	}

	public void onPanelClosed(int featureId, Menu menu) {
		_activity.onPanelClosed(featureId, menu);
	}

	public boolean onPreparePanel(int featureId, View v, Menu menu) {
		return _activity.onPreparePanel(featureId, v, menu);
	}

	public boolean onSearchRequested() {
		return _activity.onSearchRequested();
	}

	public boolean onSearchRequested(SearchEvent searchEvent) {
		return _activity.onSearchRequested(searchEvent);
	}

	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		_activity.onWindowAttributesChanged(attrs);
	}

	/**
	 * Only forwarded. The countdown pause is driven by `splashDialogHouse`'s own focus callback
	 * instead.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		_activity.onWindowFocusChanged(hasFocus);
	}

	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return _activity.onWindowStartingActionMode(callback);
	}

	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		return _activity.onWindowStartingActionMode(callback, type);
	}

	/**
	 * Notifies the host, stamps the show time and fades the WebView in over 500 ms on every path.
	 * It then reports a show event, or media-play for video, with the latency since the request.
	 */
	private void onSplashShow() {
		if (listener != null) {
			listener.onShow();
		}
		last_show_time = System.currentTimeMillis();
		AnimationUtils.setShowAnimation(splashWebView, 500, null);
		try {
			ADResponse adResponse = (ADResponse) splashWebView.getTag();
			int eventtype = Constants.eventtype.AD_EVENT_SHOW;
			if (adResponse.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO) {
				eventtype = Constants.eventtype.AD_EVENT_MEDIA_PLAY;
			}
			ReportEntity reportEntity = new ReportEntity(ADConfig.getString(_activity, "appkey"),
					ADConfig.getString(_activity, "uuid"), adResponse.getRequestId(), adResponse.getAdId(),
					eventtype, 1, 9999, 1, ADConfig.getString(_activity, "initBackData"),
					adResponse.getRequestBackData(), adResponse.getDisplayTrackerUrlString(),
					adResponse.getClickTrackerUrlString(), null, 0L, last_show_time - last_request_time, 0, 0);
			// If the start tracker is null, `toString` throws and the catch skips the show report.
			TvBlackDebug.v("sddddd---------------", adResponse.getDisplayStartTrackerUrl().toString());
			if (adResponse.getMaterielType() == Constants.materielType.MATERIEL_TYPE_VIDEO) {
				Reporter.reportEvent(_activity, adResponse.getDisplayStartTrackerUrl(), adResponse.getChangeUrl(),
						reportEntity);
			} else {
				Reporter.reportEvent(_activity, adResponse.getDisplayTrackerUrl(), adResponse.getChangeUrl(),
						reportEntity);
			}
		} catch (Exception e) {
			TvBlackDebug.e(TAG, "onSplashShow report error", e);
		}
	}

	/**
	 * Only the first failure reaches the host, because the listener is cleared after it.
	 */
	private void onSplashFailed(Failed failed) {
		if (listener != null) {
			listener.onFail(failed.getMsg());
			listener = null;
		}
	}

	private void resume() {
		pause = false;
	}

	private void pause() {
		pause = true;
	}

	/**
	 * The player gets the new value at once if it exists. Otherwise the value is only stored.
	 */
	public void setVolume(float volume) {
		mRightVolume = volume;
		mLeftVolume = volume;
		if (videoPlayer != null) {
			videoPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}

	/**
	 * Keeps every navigation inside the splash WebView.
	 */
	class MyWebViewClient extends WebViewClient {
		private MyWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in the same view and returns true, so no external app is opened.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			@SuppressWarnings("deprecation")
			int progress = view.getProgress();
			TvBlackDebug.v(TAG, "开屏进度=" + progress + "%");
			// Re-checks progress every second until it reaches 100 or the splash is destroyed.
			// isPreparedFinish makes sure the WebView is added and shown only once.
			if (progress >= 100 && !isPreparedFinish) {
				// The flag is set before `addView`, so the 1-second retries stop adding the view.
				isPreparedFinish = true;
				splashDialogHouse.addView(splashWebView);
				onSplashShow();
				countDown();
			} else if (!isPreparedFinish && !isDestory) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						TvBlackDebug.v(TAG, "过1秒后再次检测进度");
						onPageFinished(view, url);
					}
				}, 1000);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			TvBlackDebug.v(TAG, "errorCode=" + errorCode);
			super.onReceivedError(webView, errorCode, description, failingUrl);
		}
	}

	/**
	 * Allows 6 s to connect. It returns null on any exception or when the stream cannot be decoded
	 * as an image.
	 */
	private Bitmap getURLimage(String url) {
		Bitmap bmp = null;
		HttpURLConnection conn = null;
		try {
			URL myfileurl = new URL(url);
			conn = (HttpURLConnection) myfileurl.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.connect();
			InputStream is = conn.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bmp;

	}

	@Override
	public void onVideoGetFocus() {

	}

	@Override
	public void onVideoLoseFocus() {

	}

	@Override
	public void onVideoPrepared(int paramVideoDur, int paramCurrentDur, int paramCurrentPos) {
		// The overlay stays hidden until the player is prepared, even though the countdown is
		// already running.
		activityView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onVideoCompletion() {

	}

	@Override
	public void onVideoError(int errorCode) {
		if (!isDestory) {
			splashFailed(Failed.FAILED_VIDEOPLAY_FAILED);
			_activity.getWindow().setCallback(_activity);
			deleteFile(mediaPath);
		}
	}
}
