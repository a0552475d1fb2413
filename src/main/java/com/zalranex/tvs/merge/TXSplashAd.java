/*
 * Drives a third-party splash SDK on a background thread and passes each of its callbacks to the
 * Listener through runOnUiThread. The constructor starts the SDK and requests a splash. When the
 * SDK hands over a view creator, the created view is added over the activity's content. Pause,
 * resume and destroy are passed to SplashManager after the base hooks run.
 */
package com.zalranex.tvs.merge;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.tads.main.AdManager;
import com.tencent.tads.splash.OttSplashAdView;
import com.tencent.tads.splash.SplashAdViewCreater;
import com.tencent.tads.splash.SplashManager;
import com.zalranex.tvs.utils.TvBlackDebug;

class TXSplashAd extends AdImpl {
    private static final String TAG="TXSplashAd";

    /**
     * Written on the UI thread in onStart, and only when the SDK supplies a creator.
     */
    private OttSplashAdView splashAdView;

    public TXSplashAd(Activity activity, String appkey, String adId, Listener listener) {
        super(activity, appkey, adId, listener);
        // SDK start and the request run off the calling thread. The constructor returns before any
        // callback arrives, so MergeAd reports the request URLs before the outcome is known.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // In debug mode the SDK domain is set before start is called.
                if(TvBlackDebug.isDebugMode()) {
                    AdManager.getInstance().setDomain("aiseet.atianqi.com");
                }
                // AdManager is started before SplashManager, and both are started before the
                // splash request.
                AdManager.getInstance().start(mActivity.getApplicationContext(),"");
                SplashManager.start(mActivity.getApplicationContext());

                SplashManager.requestSplashAd(new SplashManager.OnSplashAdShowListener() {
                    @Override
                    public void onNonAd() {
                        TvBlackDebug.e(TAG,"fail");
                        Log.d(TAG, "onNonAd");
                        // The call is posted to the UI thread because MergeAd's fail may build the
                        // next ad, and the AdImpl constructor creates a WebView.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.fail();
                            }
                        });
                    }

                    @Override
                    public void onSplashWillShow() {
                        TvBlackDebug.e(TAG,"show");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.show();
                            }
                        });
                    }

                    @Override
                    public void onStart(SplashAdViewCreater splashAdViewCreater) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null creator counts as a failure, so MergeAd moves on to its
                                // next entry.
                                if (splashAdViewCreater != null) {
                                    splashAdView = splashAdViewCreater.createOttSplashAdView(mActivity, null);
                                    // showSplashAd is called before the view is attached to the
                                    // activity.
                                    splashAdView.showSplashAd();
                                    // The view fills width and height.
                                    mActivity.addContentView(splashAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                }else {
                                    mListener.fail();
                                }
                            }
                        });
                    }

                    @Override
                    public void onJump() {
                        TvBlackDebug.e(TAG,"jump");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.jump();
                            }
                        });
                    }

                    @Override
                    public void onEnd(int code) {
                        TvBlackDebug.e(TAG,"close");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.close();
                            }
                        });
                    }
                });
            }
        }).start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The SDK is told about the pause after the base hook.
        SplashManager.onPause(this.mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        SplashManager.onResume(this.mActivity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // SplashManager is stopped after the base onDestroy runs.
        SplashManager.stop();
    }

}
