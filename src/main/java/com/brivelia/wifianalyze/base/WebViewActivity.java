/*
 * Shows a full-screen WebView with JavaScript and file access enabled, loading an address taken
 * from the launching intent. getUrl chooses that address, and a string resource wins over the
 * "url" extra whenever the push-page extra is present.
 */
package com.brivelia.wifianalyze.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

public class WebViewActivity extends BaseActivity {
    private static final String EXTRA_CALL_PUSH_PAGE="extra_call_push_page";
    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(0xff303d46);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mWebView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getUrl());
    }

    /**
     * The push-page extra only has to be present, since its value is never read, and it overrides
     * any "url" extra; with neither extra set this returns null.
     */
    private String getUrl() {
        String url = getIntent().getStringExtra("url");
        if(getIntent().hasExtra(EXTRA_CALL_PUSH_PAGE)){
            url=getString(R.string.push_page_url);
        }
        return url;
    }
}
