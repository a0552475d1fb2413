/*
 * Presents a fixed grid of six recommended TV apps and either launches or offers to download the
 * one the user picks. A static table, built once when the class loads, maps each option view ID to
 * its app record. onCreate reads that table to fill every tile's icon and label, and registers
 * this activity as both click and focus listener. A click finds the record by the clicked view's
 * ID and checks whether the package is installed. It then launches the app, warns about a missing
 * network, or opens a download dialog, while focus changes enlarge and highlight one tile and
 * restore the others.
 */
package com.brivelia.tvman.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppDownloadDialog;
import unnamed.AppInfo;

public class AppsActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Raw map from an option view ID (boxed int) to its AppInfo. The keys must be the same R.id
     * values used in onCreate and returned by getId() in onClick, otherwise the lookups return
     * null.
     */
    @SuppressLint("UseSparseArrays")
    private static Map appMap = new HashMap();
    
    static {
        // Each record pairs a display name, an icon, the package name used for both the installed
        // check and the launch, and the download source handed to the download dialog. The view ID
        // is stored both in the record and as the map key.
        AppInfo app1 = new AppInfo();
        app1.setViewId(R.id.apps_menu_option_app1);
        app1.setName("VST全聚合");
        app1.setIconRes(R.drawable.vst);
        app1.setPackageName("com.brivelia.itv52.v1");
        app1.setDownloadUrl("http://updates.example/vst/apk/VST2.2.7.apk");
        appMap.put(R.id.apps_menu_option_app1, app1);
        
        AppInfo app2 = new AppInfo();
        app2.setViewId(R.id.apps_menu_option_app2);
        app2.setName("当贝市场");
        app2.setIconRes(R.drawable.dangbei);
        app2.setPackageName("com.dangbeimarket");
        app2.setDownloadUrl("http://app.znds.com/update/dangbei_3.4.1.apk");
        appMap.put(R.id.apps_menu_option_app2, app2);
        
        AppInfo app3 = new AppInfo();
        app3.setViewId(R.id.apps_menu_option_app3);
        app3.setName("沙发管家");
        app3.setIconRes(R.drawable.sofa);
        app3.setPackageName("com.shafa.market");
        app3.setDownloadUrl("http://assets.sfcdn.org/apk/com.shafa.market/113/dbe3f09/com.shafa.market_2.6.7.apk");
        appMap.put(R.id.apps_menu_option_app3, app3);
        
        AppInfo app4 = new AppInfo();
        app4.setViewId(R.id.apps_menu_option_app4);
        app4.setName("葡萄游戏厅");
        app4.setIconRes(R.drawable.grape);
        app4.setPackageName("com.putaolab.ptgame");
        app4.setDownloadUrl("http://app.znds.com/down/20140823/PutaoGame_V2.43_znds.apk");
        appMap.put(R.id.apps_menu_option_app4, app4);
        
        AppInfo app5 = new AppInfo();
        app5.setViewId(R.id.apps_menu_option_app5);
        app5.setName("wifi分析仪");
        app5.setIconRes(R.drawable.wifi);
        app5.setPackageName("com.brivelia.wifianalyze");
        app5.setDownloadUrl("http://app.znds.com/down/20140919/wifianaylze_1.0_znds.apk");
        appMap.put(R.id.apps_menu_option_app5, app5);
        
        AppInfo app6 = new AppInfo();
        app6.setViewId(R.id.apps_menu_option_app6);
        app6.setName("UC浏览器TV");
        app6.setIconRes(R.drawable.uc);
        app6.setPackageName("com.ucbrowser.tv");
        app6.setDownloadUrl("http://wap3.ucweb.com/files/UCBrowser/zh-cn/999/UCBrowser_V1.7.0.481_androidtv_pf155_(Build14092514).apk");
        appMap.put(R.id.apps_menu_option_app6, app6);
    }

    @Override
    public void onClick(View view) {
        // Only views registered in onCreate carry this listener, so the lookup is keyed by one of
        // the six option IDs.
        AppInfo app = (AppInfo) appMap.get(view.getId());
        PackageInfo pkgInfo = null;
        // getPackageInfo throws NameNotFoundException when the package is not installed. The catch
        // leaves pkgInfo null, which selects the download branch below instead of launching.
        try {
            pkgInfo = getPackageManager().getPackageInfo(app.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pkgInfo != null) {
            // Installed: hand off to the package's launcher entry.
            startActivity(getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } else {
            // Not installed: a download needs a connection, so without one only a tip is shown and
            // no dialog is created.
            if (!NetWorkUtils.isNetworkAvailable(this)) {
                // 显示网络提示
                NetWorkUtils.showNetworkTip(this, false, "未连接网络，下载app需要连接网络，请连接网络");
            } else {
                new AppDownloadDialog(this, app).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apps);

        // The shared navigation header has name and tip text views, filled here with this screen's
        // title and subtitle.
        View navigation = findViewById(R.id.apps_navigation);
        TextView textView = (TextView) navigation.findViewById(R.id.name);
        textView.setText("必备应用");
        textView = (TextView) navigation.findViewById(R.id.tip);
        textView.setText("盒子/电视的必备应用");

        // All six tiles are set up the same way: icon from the record, icon alpha 153 of 255
        // (about 60% opacity) to match the unfocused state set in onFocusChange, label text, then
        // both listeners.
        View option = findViewById(R.id.apps_menu_option_app1);
        ImageView logo = (ImageView) option.findViewById(R.id.logo);
        logo.setBackgroundResource(((AppInfo) appMap.get(R.id.apps_menu_option_app1)).getIconRes());
        logo.getBackground().setAlpha(153);
        textView = (TextView) option.findViewById(R.id.name);
        textView.setText(((AppInfo) appMap.get(R.id.apps_menu_option_app1)).getName());
        option.setOnClickListener(this);
        option.setOnFocusChangeListener(this);

        option = findViewById(R.id.apps_menu_option_app2);
        logo = (ImageView) option.findViewById(R.id.logo);
        logo.setBackgroundResource(((AppInfo) appMap.get(R.id.apps_menu_option_app2)).getIconRes());
        logo.getBackground().setAlpha(153);
        textView = (TextView) option.findViewById(R.id.name);
        textView.setText(((AppInfo) appMap.get(R.id.apps_menu_option_app2)).getName());
        option.setOnClickListener(this);
        option.setOnFocusChangeListener(this);

        option = findViewById(R.id.apps_menu_option_app3);
        logo = (ImageView) option.findViewById(R.id.logo);
        logo.setBackgroundResource(((AppInfo) appMap.get(R.id.apps_menu_option_app3)).getIconRes());
        logo.getBackground().setAlpha(153);
        textView = (TextView) option.findViewById(R.id.name);
        textView.setText(((AppInfo) appMap.get(R.id.apps_menu_option_app3)).getName());
        option.setOnClickListener(this);
        option.setOnFocusChangeListener(this);

        option = findViewById(R.id.apps_menu_option_app4);
        logo = (ImageView) option.findViewById(R.id.logo);
        logo.setBackgroundResource(((AppInfo) appMap.get(R.id.apps_menu_option_app4)).getIconRes());
        logo.getBackground().setAlpha(153);
        textView = (TextView) option.findViewById(R.id.name);
        textView.setText(((AppInfo) appMap.get(R.id.apps_menu_option_app4)).getName());
        option.setOnClickListener(this);
        option.setOnFocusChangeListener(this);

        option = findViewById(R.id.apps_menu_option_app5);
        logo = (ImageView) option.findViewById(R.id.logo);
        logo.setBackgroundResource(((AppInfo) appMap.get(R.id.apps_menu_option_app5)).getIconRes());
        logo.getBackground().setAlpha(153);
        textView = (TextView) option.findViewById(R.id.name);
        textView.setText(((AppInfo) appMap.get(R.id.apps_menu_option_app5)).getName());
        option.setOnClickListener(this);
        option.setOnFocusChangeListener(this);

        option = findViewById(R.id.apps_menu_option_app6);
        logo = (ImageView) option.findViewById(R.id.logo);
        logo.setBackgroundResource(((AppInfo) appMap.get(R.id.apps_menu_option_app6)).getIconRes());
        logo.getBackground().setAlpha(153);
        textView = (TextView) option.findViewById(R.id.name);
        textView.setText(((AppInfo) appMap.get(R.id.apps_menu_option_app6)).getName());
        option.setOnClickListener(this);
        option.setOnFocusChangeListener(this);
        
        // Warns on entry when there is no connection, before any tile is clicked, since every
        // download path needs the network.
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            // 显示网络提示
            NetWorkUtils.showNetworkTip(this, false, "未连接网络，下载app需要连接网络，请连接网络");
        }
    }

    @SuppressLint({ "NewApi", "ResourceAsColor" })
    @Override
    public void onFocusChange(View option, boolean hasFocus) {
        // The options' parent container. Bringing the focused child to the front makes it draw
        // over its neighbours once it is scaled up.
        RelativeLayout options = (RelativeLayout) findViewById(R.id.apps_menu);
        LinearLayout optionBg = (LinearLayout) option.findViewById(R.id.option);
        ImageView logo = (ImageView) option.findViewById(R.id.logo);
        TextView name = (TextView) option.findViewById(R.id.name);
        if (hasFocus) {
            options.requestLayout();
            options.invalidate();
            options.bringChildToFront(option);

            // The scale is the ratio of focused size to normal size in pixels. The float cast
            // avoids integer division: a focus width of 264 px over a normal width of 240 px gives
            // 1.1 rather than 1.
            float scaleX = getResources().getDimensionPixelSize(R.dimen.option_focus_width)
                    / (float) getResources().getDimensionPixelSize(R.dimen.option_width);
            float scaleY = getResources().getDimensionPixelSize(R.dimen.option_focus_height)
                    / (float) getResources().getDimensionPixelSize(R.dimen.option_height);

            option.setScaleX(scaleX);
            option.setScaleY(scaleY);

            // Highlight: focus background colour, fully opaque icon and focus text colour. The
            // else branch reverses each of these to the values set in onCreate.
            optionBg.setBackgroundResource(R.color.option_focus);

            logo.getBackground().setAlpha(255);

            name.setTextColor(getResources().getColor(R.color.option_text_focus));
        } else {
            // Losing focus restores scale 1, a transparent background, alpha 153 and the normal
            // text colour, so only the focused tile stays highlighted.
            option.setScaleX(1.0f);
            option.setScaleY(1.0f);

            optionBg.setBackgroundResource(R.color.option_transparent);

            logo.getBackground().setAlpha(153);

            name.setTextColor(getResources().getColor(R.color.option_text));
        }
    }

}
