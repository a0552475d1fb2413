/*
 * Records page views and app events on Android, keeps them in a local database and uploads them to
 * an HTTP endpoint. The lifecycle callbacks onResume and onPause, and onEvent, run on the caller's
 * thread: they build AnalyticInfo records and pass them as messages to a single background thread.
 * On that thread TaskHandler inserts or updates rows through VstAnalyticDb, links each event to
 * the entry path of its previous page, and then calls post2Server. post2Server sends every pending
 * row as a gzip-compressed JSON array and deletes a row once the server answers "ok". Shared state
 * includes the page maps, mPrePage and the session start time, and init must run before any upload
 * so that the screen size is known.
 */
package com.brivelia.dev.common.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.brivelia.dev.common.analytic.Analytic;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import junit.framework.Assert;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class TestAnalytic implements Analytic {

	private final static String TAG = "StubVstAnalytic";
	/**
	 * Base upload URL: post2Server appends the action name, as in host + "page". It is static, so
	 * setHost changes it for every instance.
	 */
	private static String ANALYTIC_HOST = "http://stat.analytics.example/action/"; 
	
	/**
	 * Placeholder used for the previous page, current page or page code when none is known.
	 */
	private static final String NO_PREPAGE = "unknown";

	/**
	 * Name of the folder that setupFinalRootDir creates under external storage to hold the uuid
	 * file.
	 */
	private static final String ROOT_NAME = "VST";

	/**
	 * Joins entry paths: a parent entry "home" and an event entry "movie" become "home|&movie".
	 */
	public static final String entrySeparator = "|&";
	
	/**
	 * Message codes sent to mTaskHandler; each one selects a branch in TaskHandler.handleMessage.
	 */
	private static final int MSG_INIT = 1;
	private static final int MSG_UPDATE = 2;
	private static final int MSG_INSERT = 3;
	private static final int MSG_EVENT = 4;
	private static final int MSG_REMOVE_PAGE = 5;
	
	/**
	 * Bound to the "vstAnalytic" HandlerThread, so database writes and uploads run one after
	 * another, in the order they were sent.
	 */
	private Handler mTaskHandler;
	private static final String ver = "202204012130";
	private static final int VERSION = 2;
	public static final String SETTING_PREFERENCES = "setting";
	public static final String UM_CHANNEL = "channel";
	
	/**
	 * Ten minutes in milliseconds (600000), the longest a session lasts before checkSession starts
	 * a new one.
	 */
	private static final long SESSION_EXP = 10 * 60 * 1000;
	/**
	 * Start time of the current session; setBaseInfo joins it with the custom uuid to form the
	 * session id.
	 */
	private long mSession;
	
	/**
	 * page 停留时间
	 */
	private HashMap<String, Long> mPageTimeMap = new HashMap<String, Long>();
	
	/**
	 * 记录页面的上一个页面
	 */
	private HashMap<String, String> mLastPageMap = new HashMap<String, String>();

	/**
	 * Maps a page code (page name plus intent hash) to the previous page recorded when that page
	 * instance was first inserted. Only the handler thread reads or changes it.
	 */
	private HashMap<String, String> mFromPageMap = new HashMap<String, String>();
	
	/**
	 * 页面堆栈
	 */
	private ArrayList<String> mPageStack = new ArrayList<String>();
	
	/**
	 * Name of the page paused last; onResume stores it as the previous page of the page being
	 * resumed.
	 */
	private String mPrePage = "";
	
	/**
	 * Maps a nameId to the entry path captured at its movie click, so later play events for the
	 * same nameId reuse that path. Entries are never removed.
	 */
	private HashMap<String, MovieClickEntry> mMovieClickMap = new HashMap<String, TestAnalytic.MovieClickEntry>();

	private Context mContext;
	
	/**
	 * Device description built once by getDefaultInfo and merged into every upload.
	 */
	private JSONObject mDefaultInfo;

	/**
	 * JSON keys under which getDefaultInfo stores device fields.
	 */
	public static final String ANDROID_ID = "androidId";

	public static final String DEVICE_ID = "deviceId";

	public static final String SERIAL_NUMBER = "serial";

	public static final String WIFI_MAC = "wlan0Mac";

	public static final String ETH_MAC = "eth0Mac";

	public static final String CID = "cid";

	public static final String BUILD_MODEL = "bdModel";

	public static final String BUILD_CPU = "bdCpu";

	public static final String BUILD_BOARD = "buildBoard";

	public static final String PACKAGE_NAME = "pkg";

	public static final String LARGE_MEM = "largeMem";

	public static final String LIMIT_MEM = "limitMem";

	public static final String SCREEN = "screen";

	public static final String DPI = "dpi";

	public static final String CPU_NAME = "cpuName";

	public static final String CPU_COUNT = "cpuCnt";

	public static final String VIP = "vip";

	public static final String DEVICE_NAME = "deviceName";

	public static final String OS_VERSION = "osVersion";

	public static final String ANALYTIC_VER = "anylstVer";

	/**
	 * Keys that onEvent copies out of the caller's JSON into AnalyticInfo fields and then strips
	 * from the data payload.
	 */
	public static final String ENTRY = "entry1";

	public static final String ENTRY_ID = "entry1Id";

	public static final String POSITION = "pos";

	public static final String SPECID = "specId";

	public static final String TOPIC = "topic";

	public static final String TOPIC_ID = "topicId";

	public static final String TOPIC_CID = "topicCid";

	public static final String TOPIC_TYPE = "topicType";

	public static final String NAME_ID = "nameId";

	public static final String NAME = "name";

	public static final String PICTURE_URL = "url";

	public static final String TYPE_YES = "yes";

	public static final String TYPE_NO = "no";

	public static final String AD_TYPE = "adType";

	public static final String KEY_IP = "ip";

	public static final String KEY_COUNTRY = "country";

	public static final String KEY_REGION = "region";

	public static final String CUSTOM_UUID = "custom_uuid";

	public static final String KEY_CITY = "city";

	public static final String KEY_ISP = "isp";

	public static final String KEY_AREA = "area";

	public static final String KEY_AREA_ID = "area_id";

	public static final String KEY_CITY_ID = "city_id";

	public static final String KEY_COUNTRY_ID = "country_id";

	public static final String KEY_REGION_ID = "region_id";

	public static final String KEY_ISP_ID = "isp_id";

	/**
	 * Action names; the action is also the last segment of the upload URL.
	 */
	public static final String ACTION_CLICK = "click";

	public static final String ACTION_FAVOR = "movie_hold";

	public static final String FAVOR_TYPE = "optType";

	public static final String ACTION_PAGE = "page";

	public static final String ACTION_ENTRY = "entry";

	public static final String ACTION_ORDER = "movie_order";

	public static final String ACTION_SETTING = "setting_click";

	public static final String ACTION_USER = "user";

	public static final String ACTION_USER_DAYLY = "user_dayly";

	public static final String ACTION_MOVIE_CLICK = "movie_click";

	public static final String ACTION_PLAY = "movie_play";

	public static final String ACTION_PICTURE = "picture";

	public static final String ACTION_AD_PLAY = "advertisement";

	public static final String ACTION_APP = "app_click";

	public static final String ACTION_SEARCH = "search";

	public static final String IGNORE_ENTRY = "ignoreEntry";

	public static final String APP_PACKAGE = "appPkg";

	public static final String ENTRY_DECORATION = "decorationTitle";
	
	/**
	 * Snapshot of the entry and entryId present when a movie was clicked.
	 */
	private class MovieClickEntry {
		public MovieClickEntry(String entry, String entryId) {
			this.entry = entry;
			this.entryId = entryId;
		}
		String entry;
		String entryId;
	}

	/**
	 * Runs every database and upload step on the background looper. Because the page maps are only
	 * touched here, the steps need no locking.
	 */
	private class TaskHandler extends Handler {

		public TaskHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT:
				
				// Rows left over from a previous run are closed by setting their end time to their
				// start time, as if the page had no duration.
				VstAnalyticDb analyticDb = VstAnalyticDb.getInstance(mContext);
				ArrayList<AnalyticInfo> analyticInfoList = analyticDb.getResrveData();
				for (AnalyticInfo info : analyticInfoList) {
					info.setEndTime(info.getStartTime());
					VstAnalyticDb.getInstance(mContext).update(info);
				}
				
				break;
			case MSG_UPDATE:
				VstAnalyticDb.getInstance(mContext).update((AnalyticInfo) msg.obj);
				break;
			case MSG_INSERT:
				AnalyticInfo info = (AnalyticInfo) msg.obj;
				// Only the first insert for a page code is kept. When the user returns to a page
				// from a child page, its recorded origin is still the page it was first entered
				// from.
				if (ACTION_PAGE.equals(info.getAction()) && !mFromPageMap.containsKey(info.getPageCode())) {
					mFromPageMap.put(info.getPageCode(), info.getPrePage());
				}
				
				VstAnalyticDb.getInstance(mContext).insert((AnalyticInfo) msg.obj);
				// Every insert triggers an upload attempt for all pending rows. Rows that fail
				// stay in the database until a later attempt.
				post2Server(mContext);
				
				break;
			case MSG_EVENT:
				
				AnalyticInfo entryInfo = (AnalyticInfo) msg.obj;
				String prePage = "";
				//登录页/启动页作为入口，不需要查询上一页面
				if ("com.brivelia.live.LauncherActivity".equals(entryInfo.getCurrentPage())
						|| "com.brivelia.live.VstLiveActivity".equals(entryInfo.getCurrentPage())) {
					prePage = NO_PREPAGE;
				} else {
					// Use the origin recorded when this page instance first appeared, falling back
					// to the event's own previous page.
					if (mFromPageMap.containsKey(entryInfo.getPageCode())) {
						prePage = mFromPageMap.get(entryInfo.getPageCode());
					} else {
						prePage = entryInfo.getPrePage();
					}
				}
				
				Log.d(TAG, "prepage:" + prePage + ",mPageStack:" + (mPageStack.size() > 1));
				// Only the first row that getEntry returns for the previous page serves as the
				// parent path.
				ArrayList<AnalyticInfo> entryList = VstAnalyticDb.getInstance(mContext).getEntry(prePage);
				if (entryList != null && entryList.size() > 0) {
					AnalyticInfo lastInfo = entryList.get(0);
					// With parent entry "home" and event entry "rank" the result is "home|&rank".
					// If the event entry is empty, the result is just "home".
					entryInfo.setEntry(lastInfo.getEntry() + (TextUtils.isEmpty(entryInfo.getEntry()) ? "" : entrySeparator + entryInfo.getEntry()));
					entryInfo.setEntryId(lastInfo.getEntryId() + (TextUtils.isEmpty(entryInfo.getEntryId()) ? "" : entrySeparator + entryInfo.getEntryId()));
					
					// The topic is inherited only when the event has no topic type of its own, the
					// parent row is not from the details page, and the event is not a click on the
					// details page.
					if (TextUtils.isEmpty(entryInfo.getTopicType())
							&& !"net.myvst.v2.details.DetailsActivity".equals(lastInfo.getCurrentPage())
							&& !("net.myvst.v2.details.DetailsActivity".equals(entryInfo.getCurrentPage()) 
									&& ACTION_CLICK.equals(entryInfo.getAction()))) {
						entryInfo.setTopic(lastInfo.getTopic());
						entryInfo.setTopicId(lastInfo.getTopicId());
						entryInfo.setTopicCid(lastInfo.getTopicCid());
						entryInfo.setTopicType(lastInfo.getTopicType());
					}
				}
				
				// Runs after chaining, so a movie click stores the full path and a later play
				// event replaces its own path with it.
				addPlayEntry(entryInfo);
				
				// msg.obj is entryInfo, so the stored row already holds the chained entry and
				// topic values.
				VstAnalyticDb.getInstance(mContext).insert((AnalyticInfo) msg.obj);
				
				// Stores this event as a parent path for later pages, except for play and ad-play
				// events. Events flagged ignoreEntry store the parent's path unchanged, so the
				// chain does not grow.
				if (!TextUtils.isEmpty(entryInfo.getEntry()) 
						&& !ACTION_PLAY.equals(entryInfo.getAction())
						&& !ACTION_AD_PLAY.equals(entryInfo.getAction())) {
					if (entryInfo.isIgnoreEntry() && entryList.size() > 0) {
						entryInfo.setEntry(entryList.get(0).getEntry());
						entryInfo.setEntryId(entryList.get(0).getEntryId());
					}
					
					VstAnalyticDb.getInstance(mContext).updateEntry(entryInfo);
				}
				
				post2Server(mContext);
				break;
			case MSG_REMOVE_PAGE:
				Log.d(TAG, "remove:" + msg.obj);
				// The key is built in onPause the same way setPageCode builds it, so it matches
				// the key stored at insert time.
				if (mFromPageMap.containsKey(msg.obj)) {
					mFromPageMap.remove(msg.obj);
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Returns at once when there is no nameId. Movie clicks record their entry path, and play or
	 * ad-play events with a known nameId take that recorded path.
	 */
	private void addPlayEntry(AnalyticInfo info) {
		if (TextUtils.isEmpty(info.getNameId())) {
			return;
		}
		
		if (!TextUtils.isEmpty(info.getNameId()) && ACTION_MOVIE_CLICK.equals(info.getAction())) {
			mMovieClickMap.put(info.getNameId(), new MovieClickEntry(info.getEntry(), info.getEntryId()));
		}
		
		if (!TextUtils.isEmpty(info.getNameId()) && 
				(ACTION_PLAY.equals(info.getAction()) || ACTION_AD_PLAY.equals(info.getAction()))) {
			MovieClickEntry entry = mMovieClickMap.get(info.getNameId());
			if (entry != null) {
				info.setEntry(entry.entry);
				info.setEntryId(entry.entryId);
			}
		}
	}

	/**
	 * Deletes the "okttpcaches" folder on external storage and starts the worker thread.
	 * HandlerThread.getLooper blocks until the looper exists, so the handler is ready when the
	 * constructor returns. The first session starts now.
	 */
	public TestAnalytic(Context context) {
		try {
			delete(new File(Environment.getExternalStorageDirectory(), "okttpcaches"));
			Log.d(TAG, "删除缓存");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, "bi ver = " + getVersion());
		mContext = context;
		HandlerThread thread = new HandlerThread("vstAnalytic");
		thread.start();
		mTaskHandler = new TaskHandler(thread.getLooper());
		mSession = getServerTime();
	}

	/**
	 * Deletes depth-first, children before the folder. It returns true whenever the file existed,
	 * whether or not each delete succeeded.
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File child : files) {
					delete(child);
				}
			}
		}
		file.delete();
		return true;
	}
	
	/**
	 * MSG_INIT is queued before any message sent after init returns, so rows left from the last
	 * run are closed first. The screen size is cached here; if init is never called,
	 * getDefaultInfo reports "0x0".
	 */
	@Override
	public void init(Context context) {
		mTaskHandler.sendEmptyMessage(MSG_INIT);
		checkSession();
		
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        sWidth = dm.widthPixels;
        sHeight = dm.heightPixels;
	}

	/**
	 * Adds openId and uid to obj only when a uid is stored, and returns the same obj.
	 */
	public JSONObject getUserJson(JSONObject obj){
		try {
			SharedPreferences sp = getContext().getSharedPreferences(SETTING_PREFERENCES, Context.MODE_MULTI_PROCESS);
			String uid = sp.getString("key_mUid","");
			if(!TextUtils.isEmpty(uid) && obj != null){
				try {
					obj.put("openId", sp.getString("key_openId","") );
					obj.put("uid", uid);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return  obj;
	}

	/**
	 * Assert raises an error for a non-Activity context. The resume time kept in mPageTimeMap
	 * becomes the start time of the later pause update.
	 */
	@Override
	public void onResume(Context context) {
		Assert.assertTrue(context instanceof Activity);
		checkSession();
		String pageName = getRunningActivityName(context);
		Log.d(TAG, "onResume:" + pageName);
		
		long resumeTime = getServerTime();
		mPageTimeMap.put(pageName, resumeTime);
		if (TextUtils.isEmpty(mPrePage)) {
			mPrePage = NO_PREPAGE;
		}
		
		// Keyed by page name, not page instance; onEvent reads it to find an event's previous
		// page.
		mLastPageMap.put(pageName, mPrePage);
		addPageResumeRecord(context, pageName, mPrePage, resumeTime);
	}
	
	@Override
	public void onPause(Context context) {
		Assert.assertTrue(context instanceof Activity);
		
		String pageName = getRunningActivityName(context);
		Log.d(TAG, "onPause:" + pageName);

		Activity activity = (Activity) context;
		// A page code is forgotten when the activity is finishing or is the screen saver. The key
		// mirrors setPageCode, using the intent's hashCode.
		if (activity.isFinishing() || "com.brivelia.dev.common.screenSaver.ScreenSaverActivity".equals(pageName)) {
			Message msg = mTaskHandler.obtainMessage(MSG_REMOVE_PAGE);
			Intent intent = activity.getIntent();
			msg.obj = intent != null ? (pageName + intent.hashCode()) : pageName;
			mTaskHandler.sendMessage(msg);
		}
		
		updatePagePauseRecord(context, pageName);
		// Set after the pause record, so the next resumed page sees this page as its predecessor.
		mPrePage = pageName;
	}

	@Override
	public void onEvent(Context context, String actionType, JSONObject info) {
		checkSession();
		
		// Events from a non-Activity context get NO_PREPAGE as page and ignoreEntry set to true.
		// When info is given, its ignoreEntry value (false if absent) replaces that flag.
		boolean isActivity = context instanceof Activity;
		String pageName = NO_PREPAGE;
		AnalyticInfo aInfo = new AnalyticInfo();
		if (isActivity) {
			pageName = getRunningActivityName(context);
		} else {
			aInfo.setIgnoreEntry(true);
		}
		
		aInfo.setAction(actionType);
		if (info != null) {
			aInfo.setEntry(info.optString(ENTRY));
			aInfo.setEntryId(info.optString(ENTRY_ID));
			aInfo.setTopic(info.optString(TOPIC));
			aInfo.setTopicId(info.optString(TOPIC_ID));
			aInfo.setTopicCid(info.optString(TOPIC_CID));
			aInfo.setTopicType(info.optString(TOPIC_TYPE));
			aInfo.setNameId(info.optString(NAME_ID));
			aInfo.setIgnoreEntry(info.optBoolean(IGNORE_ENTRY));
			
			// The removed keys travel as separate fields; everything else, including nameId, stays
			// in the data JSON.
			info.remove(ENTRY);
			info.remove(ENTRY_ID);
			info.remove(TOPIC);
			info.remove(TOPIC_ID);
			info.remove(TOPIC_CID);
			info.remove(TOPIC_TYPE);
			info.remove(IGNORE_ENTRY);
			
			try {
				// Uploads always carry specId and pos, defaulting to 0; play events also carry
				// vip, defaulting to false.
				if (!info.has(SPECID)) {
					info.put(SPECID, 0);
				}
				
				if (!info.has(POSITION)) {
					info.put(POSITION, 0);
				}
				
				if (ACTION_PLAY.equals(actionType) && !info.has(VIP)) {
					info.put(VIP, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			info = new JSONObject();
		}
		
		aInfo.setData(info.toString());
		aInfo.setCurrentPage(pageName);
		// Previous page rule: the page last recorded for this page name; else mPrePage for movie
		// clicks; else NO_PREPAGE. The first set call is always overwritten by the branch that
		// follows.
		String lastPage = mLastPageMap.get(pageName);
		aInfo.setPrePage(TextUtils.isEmpty(lastPage) ? NO_PREPAGE : lastPage);
		if (!TextUtils.isEmpty(lastPage)) {
			aInfo.setPrePage(lastPage);
		} else if (ACTION_MOVIE_CLICK.equals(aInfo.getAction()) && !TextUtils.isEmpty(mPrePage)) {
			aInfo.setPrePage(mPrePage);
		} else {
			aInfo.setPrePage(NO_PREPAGE);
		}
		
		// An event has no duration; start and end are both taken now, and may differ by a
		// millisecond.
		aInfo.setStartTime(getServerTime());
		aInfo.setEndTime(getServerTime());
		
		setBaseInfo(context, aInfo);
		
		if (isActivity) {
			setPageCode((Activity) context, pageName, aInfo);
		} else {
			aInfo.setPageCode(NO_PREPAGE);
		}
		
		// Only queued here; the entry chaining runs later on the handler thread.
		insertEvent(context, aInfo);
	}
	
	/**
	 * The session is measured from its start, not from the last activity. With mSession 0, a call
	 * at 600001 ms starts a new session, while a call at 600000 keeps the old one.
	 */
	private void checkSession() {
		if (Math.abs(getServerTime() - mSession) > SESSION_EXP) {
			mSession = getServerTime();
		}
	}

	/**
	 * 添加一条 page resume 记录
	 * @param context
	 * @param pageName
	 */
	private void addPageResumeRecord(Context context, String pageName, String preName, long resumeTime) {
		// End time is left unset here; updatePagePauseRecord later sends it via MSG_UPDATE.
		AnalyticInfo info = new AnalyticInfo();
		info.setAction(ACTION_PAGE);
		info.setCurrentPage(pageName);
		info.setPrePage(preName);
		info.setStartTime(resumeTime);
		setPageCode((Activity) context, pageName, info);
		setBaseInfo(context, info);
		
		insertData(context, info);
	}
	
	/**
	 * A page code names one activity instance. Two copies of the same activity with different
	 * Intent objects normally get different codes.
	 */
	private void setPageCode(Activity activity, String pageName, AnalyticInfo info) {
		Intent intent = activity.getIntent();
		if (intent != null) {
			info.setPageCode(pageName + intent.hashCode());
		} else {
			info.setPageCode(pageName);
		}
	}
	
	/**
	 * Location and ISP values come from preferences. getIP is called twice, and its spaces are
	 * stripped. The session id looks like "uuid_600000".
	 */
	private void setBaseInfo(Context context, AnalyticInfo info) {
		if (getIP(context) != null){
			info.setIp(getIP(context).replaceAll(" ", ""));
		}
		if(getIsp(context) != null){
			info.setIsp(getIsp(context));
		}
		
		info.setVerCode(getVersionCode(mContext) + "");
		info.setVerName(getVesionName(mContext));
		info.setCustomUuid(getCustomUuid());
		if (context instanceof Activity) {
			info.setTouch(((Activity) context).getWindow().getDecorView().isInTouchMode());
		}
		
		info.setCountry(getCountry(context));
		info.setRegion(getProvince(context));
		info.setCity(getCity(context));
		info.setSession(info.getCustomUuid() + "_" + mSession);
	}
	
	/**
	 * 更新page pause record
	 * @param context
	 * @param pageName
	 */
	private void updatePagePauseRecord(Context context, String pageName) {
		// Sends the update only when a resume time is known. mPageTimeMap is keyed by page name
		// and never cleared, so the start time is the last resume of any page with that name.
		long pauseTime = getServerTime();
		AnalyticInfo info = new AnalyticInfo();
		info.setAction(ACTION_PAGE);
		info.setCurrentPage(pageName);
		
		if (mPageTimeMap.get(pageName) != null) {
			info.setStartTime(mPageTimeMap.get(pageName));
			info.setEndTime(pauseTime);
			Message msg = mTaskHandler.obtainMessage(MSG_UPDATE);
			msg.obj = info;
			mTaskHandler.sendMessage(msg);
		}
	}
	
	/**
	 * MSG_INSERT stores the row as is; insertEvent below sends MSG_EVENT, which first chains entry
	 * paths.
	 */
	private void insertData(Context context, AnalyticInfo info) {
		Message msg = mTaskHandler.obtainMessage(MSG_INSERT);
		msg.obj = info;
		mTaskHandler.sendMessage(msg);
	}
	
	private void insertEvent(Context context, AnalyticInfo info) {
		Message msg = mTaskHandler.obtainMessage(MSG_EVENT);
		msg.obj = info;
		mTaskHandler.sendMessage(msg);
	}
	
	/**
	 * Built on the first call and cached, even if an exception stopped it partway. Serial and
	 * model are URL-encoded as UTF-8.
	 */
	private JSONObject getDefaultInfo(Context context) {
		if (mDefaultInfo == null) {
			JSONObject info = new JSONObject();
			try {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				int memMax = am.getMemoryClass();
				int largeMem = am.getLargeMemoryClass();
				
				info.put(DEVICE_ID, getDeviceID(context));
				info.put(ANDROID_ID, getAndroidID(context));
				info.put(SERIAL_NUMBER, URLEncoder.encode(getSerialNumber(), "UTF-8"));
				info.put(WIFI_MAC, getWlan0Mac());
				info.put(ETH_MAC, getEth0Mac());
				
				info.put(BUILD_MODEL, android.os.Build.MODEL);
				info.put(BUILD_CPU, android.os.Build.CPU_ABI);
				info.put(BUILD_BOARD, android.os.Build.BOARD);
				info.put(PACKAGE_NAME, context.getPackageName());
				info.put(LIMIT_MEM, memMax);
				info.put(LARGE_MEM, largeMem);
				info.put(SCREEN, getScreenWidth(context) +"x" + getScreenHeight(context));
				info.put(DPI, getDensityDpi(context));
				info.put(CPU_NAME, getCpuName());
				info.put(CPU_COUNT, getCpuNumCores());
				info.put(UM_CHANNEL, getUmengChannel(context));
				info.put(DEVICE_NAME, URLEncoder.encode(android.os.Build.MODEL.trim(), "UTF-8"));
				info.put(OS_VERSION, android.os.Build.VERSION.SDK_INT);
				info.put(ANALYTIC_VER, VERSION);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mDefaultInfo = info;
		}
		return mDefaultInfo;
	}
	
	@Override
	public void setHost(String host) {
		ANALYTIC_HOST = host;
	}

	/**
	 * Each pending row is sent as its own request. Keys are merged in this order: the row's JSON,
	 * then device info overwrites it, then the row's data JSON overwrites both.
	 */
	private void post2Server(Context context) {
		
		VstAnalyticDb analyticDb = VstAnalyticDb.getInstance(context);
		ArrayList<AnalyticInfo> listData = analyticDb.getPostData();
		for (AnalyticInfo analyticInfo : listData) {
			// Entry rows only serve as parents for chaining; they are never uploaded or deleted
			// here.
			if (ACTION_ENTRY.equals(analyticInfo.getAction())) {
				continue;
			}
			
			String hostUrl = ANALYTIC_HOST + analyticInfo.getAction();
			JSONObject postInfo = analyticInfo.toJson();
			Log.d(TAG, "postInfo:" + postInfo);
			postInfo = mergeJson(postInfo, getDefaultInfo(context));
			if (!TextUtils.isEmpty(analyticInfo.getData())) {
				try {
					JSONObject dataInfo = new JSONObject(analyticInfo.getData());
					postInfo = mergeJson(postInfo, dataInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String data = "[" + postInfo + "]";
			Log.e(TAG,"post2Server:" + data);
			try {
			    String result = null;
			    Header[] headers = new Header[]{new BasicHeader("Content-Type",
			            "application/x-www-form-urlencoded")};
                // This Content-Type header replaces the octet-stream type set in postData. The
                // body is gzip-compressed and the reply is read uncompressed.
                result = postData(String.format(hostUrl), data, headers, false, true);
                Log.i(TAG, "checkAndSend:" + result + "," + result);
                // Only the exact reply "ok" deletes the row; any other reply or failure leaves it
                // for the next upload.
                if ("ok".equals(result)) {
                    Log.e(TAG,"result:" + VstAnalyticDb.getInstance(context).delete(analyticInfo));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Uses the platform default charset, and returns null for null or empty input.
	 */
	private static ByteArrayOutputStream compress(String str) throws IOException {  
        if (str == null || str.length() == 0) {  
            return null;  
        }   
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        GZIPOutputStream gzip = new GZIPOutputStream(out);  
        gzip.write(str.getBytes());  
        gzip.close();  
        return out;
    }
	
    /**
     * Returns the response body, or null when the URL or content is empty or any step throws.
     * Connect and read timeouts are five seconds each.
     */
    public static String postData(String requestUrl, String content, Header[] headers,
            boolean getStream, boolean byteArc) {
        String result = null;

        if (TextUtils.isEmpty(requestUrl) || TextUtils.isEmpty(content)) {
            return result;
        }

        HttpURLConnection uc = null;
        PrintWriter pw = null;
        InputStream is = null;
        OutputStream os = null;
        try {

            URL url = new URL(requestUrl);
            Log.i("devlog", "url=" + requestUrl + ",content：" + content);
            uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(5000);
            uc.setReadTimeout(5000);
            uc.setRequestMethod("POST");
            uc.setDoInput(true);
            uc.setDoOutput(true);

            uc.setRequestProperty("Content-Type", "application/octet-stream");

            // Content-Type headers replace the default; other headers are added alongside any
            // existing value.
            if (headers != null && headers.length > 0) {
                for (int i = 0; i < headers.length; i++) {
                    String name = headers[i].getName();
                    if (TextUtils.equals(name, "Content-Type")) {
                        uc.setRequestProperty(name, headers[i].getValue());
                    } else {
                        uc.addRequestProperty(name, headers[i].getValue());
                    }
                }
            }

            os = uc.getOutputStream();
            if(byteArc == true) {
				os.write( compress( content ).toByteArray() );
            } else{
				pw = new PrintWriter(os);
				pw.write(content);
				pw.flush();
            }

            // getResponseCode sends the request and waits for the reply before the body is read.
            Log.i(TAG, "responseCode=" + uc.getResponseCode()+",url:"+requestUrl);
            // getStream: the response body is gzip-compressed
            if (getStream) {
                is = new GZIPInputStream(uc.getInputStream());
            } else {
                is = uc.getInputStream();
            }
            byte[] bytes = new byte[1024];
            int len;
            StringBuffer sb = new StringBuffer("");
            if (is != null) {
                while ((len = is.read(bytes, 0, bytes.length)) != -1) {
                    sb.append(new String(bytes, 0, len));
                }
                result = sb.toString();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (uc != null) {
                uc.disconnect();
            }
            closeIO(is);
            closeIO(pw);
            closeIO(os);
        }
        return result;
    }
	
    //自定义的id
    public String getCustomUuid() {
    	// Lookup order: preferences, the analytic_uuid file, Settings.System, and finally a new
    	// random UUID. Each value found is written back to the stores that lack it, so the id
    	// survives data clearing. Returns "" on any error.
    	try {
    		String sp_uuid = getSp().getString(CUSTOM_UUID, null);
    		if (TextUtils.isEmpty(sp_uuid)) {
    			File uuidFile = getSdCardFile(getContext(), "analytic_uuid");
    			if (exists(uuidFile)) {
    				sp_uuid = readFile(uuidFile);
    			}
    			if (TextUtils.isEmpty(sp_uuid)) {
    				sp_uuid = getUuid2System();
    				if (TextUtils.isEmpty(sp_uuid)) {
    					sp_uuid = UUID.randomUUID().toString();
    					getSp().edit().putString(CUSTOM_UUID, sp_uuid ).commit();
    					if (exists(uuidFile)) {
        	       			 writeFile(sp_uuid, uuidFile);
        	    		}
        	    		putUuid2System(sp_uuid);
    				}else{
        	       		 if (exists(uuidFile)) {
        	       			 writeFile(sp_uuid, uuidFile);
        	    		}
        	    		getSp().edit().putString(CUSTOM_UUID, sp_uuid ).commit();
    				}
    				
    			}else{
    				getSp().edit().putString(CUSTOM_UUID, sp_uuid ).commit();
    			}
    		}

    		return sp_uuid;
    	}catch (Throwable e){
    		e.printStackTrace();
    	}
    	return "";
    	
    }
    
	/**
	 * Returns null when the setting cannot be read.
	 */
	private String getUuid2System() {
		try {
		    return Settings.System.getString(getContext().getContentResolver(), CUSTOM_UUID);
		} catch (Exception e) {
			e.printStackTrace();
			 Log.d("zip", "getUuid2System fail");
			return null;
		}
		
	}
	/**
	 * Writing Settings.System requires the WRITE_SETTINGS permission; a failure is logged and
	 * ignored.
	 */
	private void putUuid2System(String uuid){
		try {
			Settings.System.putString(getContext().getContentResolver(), CUSTOM_UUID, uuid);
		} catch (Exception e) {
			e.printStackTrace();
			 Log.d("zip", "putUuid2System fail");
		}
	}
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Creates an empty file when it is missing, and returns null if it still does not exist.
	 */
	public static File getSdCardFile(Context context, String path) {
		try {
			File parentFile = new File(setupFinalRootDir(context), path);
			if (!exists(parentFile)) {
				parentFile.createNewFile();
			}
			if (exists(parentFile)) {
				return parentFile;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Prefers the VST folder on mounted external storage, then the app cache folder, and throws
	 * only if neither can be created.
	 */
	public static String setupFinalRootDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File tempFile = Environment.getExternalStorageDirectory();
            tempFile = new File(tempFile, ROOT_NAME);
            if (!tempFile.exists()) {
            	// 在VST下创建自己的目录
                tempFile.mkdirs();
            }
            if (tempFile.exists()){
                modifyFile(tempFile);
                return tempFile.getAbsolutePath();
            }
        }

        File cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (cacheDir.exists()) {
            return cacheDir.getAbsolutePath();
        }
        throw new IllegalArgumentException("您的设备不支持缓存目录的创建，会影响你的使用体验！！！");
    }
	
	public static void modifyFile(File file) {
        modifyFile(file.getAbsolutePath());
    }

    public static void modifyFile(String filePath) {
        modifyFile(filePath, "777");
    }

    /**
     * Starts chmod as a separate process without waiting for it or checking its result; errors are
     * ignored.
     */
    public static void modifyFile(String filePath, String route) {
        try {
            String command = "chmod -R " + route + " " + filePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (Exception e) {
        }
    }
    
    public static boolean exists(File file) {
        return file != null && file.exists();
    }
    
    /**
     * Reads the whole file using the default charset; returns null when the file is missing or
     * reading fails.
     */
    public static String readFile(File url) {
		String sUrl = null;
		if (!url.exists()) {
			return sUrl;
		}
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(url);
			byte[] bytes = new byte[1024];
			int len = 0;
			StringBuffer buffer = new StringBuffer();
			while ((len = inputStream.read(bytes, 0, bytes.length)) != -1) {
				buffer.append(new String(bytes, 0, len));
			}

			return buffer.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeIO(inputStream);
		}
		return null;
	}
    
 /**
  * Empty data leaves the file untouched; otherwise the file is deleted and recreated with only the
  * new data.
  */
 public static void writeFile(String data, File file) {
		if (TextUtils.isEmpty(data)) {
			return;
		}

		FileOutputStream fos = null;
		try {
			// 如果文件存在，则删除文件
			if (file.exists()) {
				file.delete();
			}
			// 创建文件
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(data.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeIO(fos);
		}
	}
	
    /**
     * Returns the width cached by init; the context is not used.
     */
    public static int getScreenWidth(Context context) {
        return sWidth;
    }

    public static int getScreenHeight(Context context) {
        return sHeight;
    }

    static int sDensityDpi;
    static int sWidth;
    static int sHeight;
    /**
     * Reads the density once and reuses it for the life of the process.
     */
    public static int getDensityDpi(Context context) {
        if(sDensityDpi == 0) {
        	synchronized (TestAnalytic.class) {
    	        if(sDensityDpi == 0) {
    	        	DisplayMetrics dm = new DisplayMetrics();
    				WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    				wm.getDefaultDisplay().getMetrics(dm);
    				sDensityDpi = dm.densityDpi;
    	        }
    		}
        }
        return sDensityDpi;
    }

	/**
	 * Uses the device clock, not a server clock.
	 */
	public static long getServerTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns "" when the id is null or the call throws, for example without phone permission.
	 */
	@SuppressLint("MissingPermission")
	public static String getDeviceID(Context context) {
		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * Returns "" when the value is null or the lookup throws.
	 */
	public static String getAndroidID(Context context) {
		String id = "";
		try {
			id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id != null) {
				return id;
			}
			id = "";
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return id;
	}

	public static String getSerialNumber() {
		String id = android.os.Build.SERIAL;
		return id == null ? "" : id;
	}

	/**
	 * Reads the first line of the sysfs address file through cat and trims it; returns "" on
	 * failure.
	 */
	public static String getWlan0Mac() {
		LineNumberReader lnr = null;
		InputStreamReader ir = null;
		try {
			String line = "", mac = "";
			java.lang.Process pro = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
			ir = new InputStreamReader(pro.getInputStream());
			lnr = new LineNumberReader(ir);
			while (line != null) {
				line = lnr.readLine();
				if (line != null) {
					mac = line.trim();
					break;
				}
			}
			return mac;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeIO(lnr);
			closeIO(ir);
		}
		return "";
	}

	/**
	 * Same approach as getWlan0Mac, for the wired interface.
	 */
	public static String getEth0Mac() {
		LineNumberReader lnr = null;
		InputStreamReader ir = null;
		try {
			String line = "", mac = "";
			java.lang.Process pro = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
			ir = new InputStreamReader(pro.getInputStream());
			lnr = new LineNumberReader(ir);
			while (line != null) {
				line = lnr.readLine();
				if (line != null) {
					mac = line.trim();
					break;
				}
			}
			return mac;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeIO(lnr);
			closeIO(ir);
		}
		return "";
	}

	 
	/**
	 * The location getters read preference values stored under the KEY_ names; the param argument
	 * is unused.
	 */
	public String getCountry(Context context) {
		return getLocationForKey(context, KEY_COUNTRY, null);
	}

	 
	public String getCity(Context context) {
		return getLocationForKey(context, KEY_CITY, null);
	}

	 
	public String getProvince(Context context) {
		return getProvince(context, null);
	}

	 
	public String getProvince(Context context, Object param) {
		// Falls back to a fixed region name when no region is stored.
		String result = getLocationForKey(context, KEY_REGION, param);
		return TextUtils.isEmpty(result) ? "北京" : result; 
	}

	 
	public String getIsp(Context context) {
		return getLocationForKey(context, KEY_ISP, null);
	}

	 
	public String getIP(Context context) {
		return getLocationForKey(context, KEY_IP, null);
	}

	 
	/**
	 * Joins the ver string and VERSION with an underscore.
	 */
	public String getVersion() {
		return ver + "_" + VERSION;
	}
	
	public String getString(String key) {
		try {
			return getString(key, "");
		} catch (Exception e) {
			return "";
		}
	}
	
	public String getString(String key, String defaultValue) {
		try {
			return getSp().getString(key, defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}	

	}
	
	public SharedPreferences getSp(){
		return getContext().getApplicationContext().getSharedPreferences(SETTING_PREFERENCES, Context.MODE_MULTI_PROCESS);
	}
	
	public void putString(String key, String value) {
		try {
			SharedPreferences.Editor editor = getSp().edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String mInfo;

	/**
	 * 返回地址信息
	 */
	private synchronized String getLocationForKey(Context context, String key, Object param) {
		// mInfo is static, so the method is synchronized and the returned value is read while the
		// lock is still held.
		mInfo=getString(key);
		return mInfo;
	}

	
	/**
	 * Relies on the default Object.toString form "ClassName@hash": "a.b.MainActivity@1f2e" gives
	 * "a.b.MainActivity".
	 */
	public static String getRunningActivityName(Context context) {
		String contextString = context.toString();
		return contextString.split("@")[0];

	}

	/**
	 * Takes the text after the first colon on the first line of /proc/cpuinfo.
	 */
	public static String getCpuName() {
		String str1 = "/proc/cpuinfo";
		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		String[] arrayOfString = null;
		try {
			fr = new FileReader(str1);
			localBufferedReader = new BufferedReader(fr);
			String str2 = localBufferedReader.readLine();
			arrayOfString = str2.split(":\\s+", 2);
			for (int i = 0; i < arrayOfString.length; i++) {
			}
			fr.close();
			return arrayOfString[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts entries named cpu0 to cpu9. Pattern.matches needs the whole name to match, so only
	 * single-digit names count. Returns 1 when the folder cannot be listed.
	 */
	public static int getCpuNumCores() {
		try {
			File dir = new File("/sys/devices/system/cpu/");

			if (dir == null || dir.listFiles() == null || dir.listFiles().length <= 0) {
				return 1;
			}

			File[] files;
			files = dir.listFiles();
			int result = 0;
			for (File file : files) {
				if (Pattern.matches("cpu[0-9]", file.getName())) {
					result++;
				}
			}
			return result;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Reads the "VSTChannel" preference, falling back to a fixed channel name.
	 */
	public static String getUmengChannel(Context context) {
		String umengChannel = context.getSharedPreferences(SETTING_PREFERENCES, ContextWrapper.MODE_MULTI_PROCESS).getString("VSTChannel", null);
		return umengChannel == null ? "91vst" : umengChannel;
	}
	
	/**
	 * Copies every key of objTwo into objOne, overwriting keys present in both, and returns objOne
	 * itself.
	 */
	public static JSONObject mergeJson(JSONObject objOne,JSONObject objTwo){
		Iterator itSource = objTwo.keys();
		String sourceKey = "";
		while (itSource.hasNext()) {
			sourceKey = (String) itSource.next();
			try {
				objOne.put(sourceKey, objTwo.opt(sourceKey));
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
		}
		return objOne;
	}
	
	 /**
	 * 安装的安裝包
	 *
	 * @param context the context
	 * @return the real version code
	 */
	public  static int getRealVersionCode(final Context context) {
	    // Returns 0 when the package info cannot be read.
	    int versionCode=0;
		try {
			PackageInfo pi= context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode =pi.versionCode;
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}

	    return versionCode;

	}
	 public static int getVersionCode(Context context){
		 return getRealVersionCode(context);
	 }

	 /**
	     * 获取版本名
	     *  
	     * @return 当前应用的versionName
	     */
	    public  static String getVesionName(Context context) {
	    	 // Returns null when the package is not found.
	    	 String versionName=null;
	        try {
	            // ---get the package info---
	        	PackageInfo pi= context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        	versionName =pi.versionName;
	            
	        } catch (PackageManager.NameNotFoundException e) {
	        	Log.e("", e.getMessage());
	        }
	        return versionName;
	    }
	
	/**
	 * Skips null; a close failure is logged, not thrown.
	 */
	public static void closeIO(Closeable close) {
		if (close != null) {
			try {
				close.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Always returns null.
	 */
	public static Bundle getLocationInfo(){
		return null;
	}

}
