/*
 * Wraps SplashAD as an AdImpl and turns its close, fail and show callbacks into the Listener calls
 * that MergeAd uses to move through its entries.
 */
package com.zalranex.tvs.merge;

import android.app.Activity;

import com.zalranex.tvs.s.SplashAD;
import com.zalranex.tvs.s.SplashADListener;
import com.zalranex.tvs.utils.TvBlackDebug;

class SplashAd extends AdImpl implements SplashADListener {

    private static final String TAG="merge SplashAd";

    SplashAD mSplashAD;

    public SplashAd(Activity activity, String appkey, String adId, Listener listener) {
        super(activity, appkey, adId, listener);
        // Created at once in the constructor with this object as its listener, so loading starts
        // as soon as the wrapper exists.
        mSplashAD=new SplashAD(activity,appkey,adId,this);
    }

    @Override
    public void onClose(boolean finish) {
        TvBlackDebug.e(TAG,"close  "+finish);
        mListener.close();
    }

    @Override
    public void onDestroy() {
        // The wrapped ad is released before the base hook runs.
        mSplashAD.destory();

        super.onDestroy();
    }

    @Override
    public void onFail(String error) {
        TvBlackDebug.e(TAG,"fail  "+error);
        mListener.fail();
    }

    @Override
    public void onShow() {
        TvBlackDebug.e(TAG,"show");
        mListener.show();
    }
}
