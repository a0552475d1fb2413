/*
 * Fetches an ordered list of ad sources from the merge endpoint, then tries them one by one,
 * passing lifecycle calls on to the current ad. The constructor posts the request. loaded() parses
 * the reply into entries, and createAd() pops the head entry, builds a SplashAd or TXSplashAd that
 * reports back to this object, replays the recorded lifecycle state and reports the request URLs.
 * A child's fail() moves on to the next entry until none remain, and show() is passed up before
 * the success and impression URLs are reported.
 */
package com.zalranex.tvs.merge;

import android.app.Activity;
import android.util.Log;

import com.zalranex.tvs.constants.Constants;
import com.zalranex.tvs.http.TVBHttp;
import com.zalranex.tvs.http.TVBHttpLoadListenString;
import com.zalranex.tvs.http.TVBHttpManager;
import com.zalranex.tvs.http.TVBThreadPoolExecutor;
import com.zalranex.tvs.utils.RequestParamUtils;
import com.zalranex.tvs.utils.http.TvBlackADWebHandler;
import com.zalranex.tvs.utils.sp.ADConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergeAd extends AdImpl implements TVBHttpLoadListenString, Listener {
    private static final String TAG = "MergeAd";
    private static final String TEST = "{\"code\": 0,\"message\": \"ok\",\"data\": [{\"name\": \"91vst\",\"config\": {\"ssp_appkey\":\"aa\",\"ssp_pos\": \"bb\",\"ssp_secret\":\"cc\"},\"req_succ_urls\": [\"https://www.bejson.com/\",\"https://www.bejson.com/\"],\"req_urls\": [\"https://www.bejson.com/\",\"https://www.bejson.com/\"],\"imp_urls\": [\"https://www.bejson.com/\",\"https://www.bejson.com/\"]},{\"name\": \"Tencent\",\"config\": {\"ssp_appkey\": \"xxx\",\"ssp_pos\": \"yyy\",\"ssp_secret\": \"zzz\"},\"req_succ_urls\": [\"https://www.bejson.com/\",\"https://www.bejson.com/\"],\"req_urls\": [\"https://www.bejson.com/\",\"https://www.bejson.com/\"],\"imp_urls\": [\"https://www.bejson.com/\",\"https://www.bejson.com/\"]}]}";
    /**
     * Codes: 0 create, 1 start, 2 resume, 3 pause, 4 stop, 5 restart, 6 destroy, the same codes as
     * setState's switch. It starts at 0, so an ad built before any callback gets onCreate.
     */
    private int activityState = 0;
    /**
     * One pool runs both the config request and the report calls. onDestroy shuts it down.
     */
    private TVBThreadPoolExecutor poolExecutor = new TVBThreadPoolExecutor();
    private TVBHttpManager httpManager = new TVBHttpManager(poolExecutor);

    //待启动列表
    private List<AdEntry> entries = new ArrayList<>();
    /**
     * The entry whose ad is current. It stays null when the fallback SplashAd is built without an
     * entry, so show() then reports nothing.
     */
    private AdEntry adEntry;

    /**
     * The child ad that currently receives lifecycle calls. Each createAd or fallback replaces it.
     */
    AdImpl adImpl;


    public MergeAd(Activity activity, String appkey, String adId, Listener listener) {
        super(activity, appkey, adId, listener);
        // The reply arrives asynchronously. Lifecycle calls made before it are only recorded in
        // activityState.
        loadAd();
    }

    /**
     * The head entry is removed before its ad is built, so a later fail() moves on to the next
     * one. Sources other than 0 and 1 create no ad and count as failed. With no entry left, the
     * caller hears fail().
     */
    private synchronized void createAd() {
        Log.e(TAG, "createAd   " + entries.size());
        if (entries.size() > 0) {
            adEntry = entries.get(0);
            entries.remove(adEntry);
            if (adEntry.source == 0) {
                adImpl = new SplashAd(mActivity, mAppkey, mAdId, this);
            } else if (adEntry.source == 1) {
                adImpl = new TXSplashAd(mActivity, mAppkey, mAdId, this);//腾讯
            } else {
                fail();
                return;
            }
            // Only the latest recorded state is replayed, not the whole sequence. If the activity
            // is already resumed (2), the new ad receives onResume alone.
            setState();
            //报请求
            Log.e(TAG, "请求上报");
            // Request URLs are reported once per attempt, before the ad shows.
            report(adEntry.req_urls);
        } else {
            mListener.fail();
        }
    }

    /**
     * Builds the JSON body of the merge request. Any exception makes it return null.
     */
    private JSONObject createParams() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sdkVersion", Constants.VERSION);
            jsonObject.put("adLocationID", mAdId);
            jsonObject.put("ad_type", 2);
            jsonObject.put("little_game_type", -1);
            jsonObject.put("device", RequestParamUtils.buildDeviceParam(mActivity, false));
            // The app parameter uses the key stored in ADConfig under "appkey", not the mAppkey
            // passed to the constructor.
            jsonObject.put("app", RequestParamUtils.buildAppParam(mActivity, ADConfig.getString(mActivity, "appkey")));
            jsonObject.put("test", 0);
            jsonObject.put("flow_tag", 0);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

    private void loadAd() {
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        map.put("User-Agent", Constants.ua);
        // The POST is created with no params, and this object receives the loaded or loadDeafalt
        // callback. The body is set next as raw text: the des3Encode result of the JSON params.
        TVBHttp tvbHttp = httpManager.stringPostAsynRunnable(Constants.url.getMergeUrl(), null, this);
        tvbHttp.setRaw(TvBlackADWebHandler.des3Encode(createParams().toString()));
        tvbHttp.setHead(map);
        // The request runs only once it is submitted to the pool.
        poolExecutor.submit(tvbHttp);
    }

    /**
     * Each URL goes through httpManager.stringAsyn, and no result is handled. A null or empty list
     * sends nothing.
     */
    private void report(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            for (String url : urls) {
                httpManager.stringAsyn(url);
            }
        }
    }

    private void setState() {
        if (adImpl != null) {
            switch (activityState) {
                case 0:
                    adImpl.onCreate();
                    break;
                case 1:
                    adImpl.onStart();
                    break;
                case 2:
                    adImpl.onResume();
                    break;
                case 3:
                    adImpl.onPause();
                    break;
                case 4:
                    adImpl.onStop();
                    break;
                case 5:
                    adImpl.onRestart();
                    break;
                case 6:
                    adImpl.onDestroy();
                    break;
                default:
                    // Only the lifecycle methods below assign activityState, and each assigns a
                    // value from 0 to 6.
                    throw new RuntimeException("activity 状态码错误，没有这个状态码" + activityState);
            }
        }
    }

    @Override
    public void close() {
        mListener.close();
    }

    /**
     * Child ads call this. With three entries, for example, at most three ads are tried before the
     * caller's fail().
     */
    @Override
    public void fail() {
        if (entries.size() <= 0) {
            mListener.fail();
        } else {
            createAd();
        }
    }

    @Override
    public void jump() {
        mListener.jump();
    }

    @Override
    public void loadDeafalt(String error) {
        // Runs when the config request itself fails. It falls back to SplashAd without an entry,
        // so no report URLs are sent.
        Log.e(TAG, error);
        adImpl = new SplashAd(mActivity, mAppkey, mAdId, this);
        setState();
    }

    /**
     * A non-zero code or a parse error falls back to SplashAd with no entry. An empty data array,
     * or one whose items all fail to parse, fails at once. Items that fail to parse are skipped.
     * Each kept item is parsed twice, and the second result is the one stored.
     */
    @Override
    public void loaded(String result) {
        Log.e(TAG, result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The code is read as a string and then parsed. A non-numeric code throws and takes
            // the fallback path in the catch.
            int code = Integer.valueOf(jsonObject.getString("code"));
            if (code == 0) {
                JSONArray data = jsonObject.getJSONArray("data");
                int length = data.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        if (AdEntry.JsonObject2AdEntry(data.getJSONObject(i)) != null) {
                            entries.add(AdEntry.JsonObject2AdEntry(data.getJSONObject(i)));
                        }
                    }
                    createAd();
                } else {
                    mListener.fail();
                }
            } else {
                adImpl = new SplashAd(mActivity, mAppkey, mAdId, this);
                setState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            adImpl = new SplashAd(mActivity, mAppkey, mAdId, this);
            setState();
        }
    }

    @Override
    public void starting() {

    }

    @Override
    public void onCreate() {
        // Each lifecycle method records its state first, so an ad built later can catch up, and
        // then passes the call to the current child if there is one.
        activityState = 0;
        super.onCreate();
        if(adImpl!=null) {
            adImpl.onCreate();
        }
    }

    @Override
    public void onStart() {
        activityState = 1;
        super.onStart();
        if(adImpl!=null) {
            adImpl.onStart();
        }
    }

    @Override
    public void onResume() {
        activityState = 2;
        super.onResume();
        if(adImpl!=null) {
            adImpl.onResume();
        }
    }

    @Override
    public void onPause() {
        activityState = 3;
        super.onPause();
        if(adImpl!=null) {
            adImpl.onPause();
        }
    }

    @Override
    public void onStop() {
        activityState = 4;
        super.onStop();
        if(adImpl!=null) {
            adImpl.onStop();
        }
    }

    @Override
    public void onRestart() {
        activityState = 5;
        super.onRestart();
        if(adImpl!=null) {
            adImpl.onRestart();
        }
    }

    @Override
    public void onDestroy() {
        activityState = 6;
        super.onDestroy();
        if(adImpl!=null) {
            adImpl.onDestroy();
        }
        // The shared pool is shut down last, after the child has been destroyed.
        poolExecutor.shutdown();
    }

    @Override
    public void show() {
        // The caller hears show before the reports go out. Success and impression URLs are both
        // reported at show time.
        mListener.show();
        if (adEntry != null) {
            Log.e(TAG, "请求成功上报和展示上报");
            report(adEntry.req_succ_urls);
            report(adEntry.imp_urls);
        }
    }
}
