/*
 * Base class for the ad implementations. It copies the WebView user agent into a shared static and
 * stores the activity, app key, ad id and listener for subclasses. Its lifecycle hooks are empty
 * so that subclasses override only the ones they need. A null listener is replaced by a no-op one,
 * so subclasses call mListener without null checks.
 */
package com.zalranex.tvs.merge;

import android.app.Activity;
import android.webkit.WebView;

import com.zalranex.tvs.constants.Constants;

public class AdImpl implements  Ad{

    protected Listener mListener;

    protected Activity mActivity;
    protected String mAppkey;
    protected String mAdId;


    public AdImpl(Activity activity, String appkey, String adId, Listener listener) {
        // Every construction, including each fallback ad, overwrites Constants.ua with the default
        // user agent of a newly built WebView.
        Constants.ua=new WebView(activity).getSettings().getUserAgentString();
        mActivity = activity;
        this.mAppkey = appkey;
        this.mAdId = adId;
        if(listener!=null) {
            mListener = listener;
        }else {
            mListener=new Listener() {
                @Override
                public void show() {

                }

                @Override
                public void fail() {

                }

                @Override
                public void close() {

                }

                @Override
                public void jump() {

                }
            };
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }
}
