/*
 * Runs a connectivity check as a chain of steps and shows each outcome as a row in a list: a ping
 * of the gateway, a ping of a public host, a delay summary, a DNS check and a final verdict. Ping
 * outcomes arrive through the OnTraceRouteListener callbacks, which turn them into Messages on the
 * ConnectHandler. The public static methods let that handler and the other helper classes read
 * this screen's state and start the next step. Results gather in shared fields: the loss and delay
 * pairs, the allPassed flag, the AnalyticInfo record and the pendingItem row. The steps depend on
 * order: the inner local result must be set before the internet result is shown, and the delay and
 * DNS steps read loss values stored by earlier steps.
 */
package com.brivelia.tvman.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

import com.brivelia.wifianalyze.connect.CheckInfo;
import com.brivelia.wifianalyze.connect.CheckInfo.CheckResult;
import com.brivelia.wifianalyze.connect.TracerouteWithPing;
import unnamed.ConnectHandler;
import unnamed.DelayUpdateTask;
import unnamed.DnsCheckThread;
import com.brivelia.wifianalyze.utils.NetWorkUtils;
import com.brivelia.wifianalyze.utils.Analytic;
import unnamed.ResultAdapter;
import com.brivelia.wifianalyze.connect.AnalyticInfo;

/**
 * 连接性检测UI上，包含3部分，局域网检测，公网检测，连接速度检测
 */
public class ConnectActivity extends BaseActivity implements TracerouteWithPing.OnTraceRouteListener{

    private ImageView localStateIcon;
    private View localResultView;
    private View routerView;
    private View remoteResultView;
    private View internetView;
    private ImageView remoteStateIcon;
    private ListView resultList;
    /**
     * Holds the most recently added placeholder row. Each start step replaces this reference, so a
     * later remove takes out only that latest placeholder.
     */
    private CheckInfo pendingItem;
    /**
     * Built by setLocalInnerResult but added to the list only in showInternetResult, so it stays
     * null until setLocalInnerResult has run.
     */
    private CheckInfo localInnerItem;
    private ResultAdapter resultAdapter;
    //路由器延迟
    private int routerLossRate;
    private int routerDelay;
    //互联网延迟
    private int internetLossRate;
    private int internetDelay;

    /**
     * Filled by startDelayCheck and sent by showOverallResult, so the record carries the loss and
     * delay values only if the delay step has run first.
     */
    private AnalyticInfo record = new AnalyticInfo();
    /**
     * Starts true and is only ever ANDed with new outcomes, in setLocalInnerResult and
     * showInternetResult, so once it turns false it stays false for this screen.
     */
    private boolean allPassed = true;

    private Handler handler = new ConnectHandler(ConnectActivity.this);
    /**
     * These values go to executeTraceroute and come back unchanged as the type in onResult, onTimeout
     * and onException.
     */
    public static final int TYPE_LOCAL = 3;
    public static final int TYPE_ROUTER = 4;
    public static final int TYPE_INTERNET = 5;
    public static final int TYPE_DNS = 6;
    private static final int NO_VALUE = -1;
    private static final int FLAG_SET = 1;

    // 以下静态方法供外部的回调类访问本页面的状态
    public static int setRouterLossRate(ConnectActivity activity, int routerLossRate) {
        // Returns the value it stores, so a caller can set it and use it in one expression.
        activity.routerLossRate = routerLossRate;
        return routerLossRate;
    }

    public static int setRouterDelay(ConnectActivity activity, int routerDelay) {
        activity.routerDelay = routerDelay;
        return routerDelay;
    }

    public static AnalyticInfo getResultRecord(ConnectActivity activity) {
        return activity.record;
    }

    public static void requestInternetPing(ConnectActivity activity) {
        activity.startInternetPing();
    }

    public static void deliverInternetResult(ConnectActivity activity, int lossRate, int delay) {
        activity.showInternetResult(lossRate, delay);
    }

    public static void deliverLocalInnerResult(ConnectActivity activity, boolean passed) {
        activity.setLocalInnerResult(passed);
    }

    public static void deliverDnsResult(ConnectActivity activity, boolean isChecked, String hostStr) {
        activity.showDnsResult(isChecked, hostStr);
    }

    public static void deliverOverallResult(ConnectActivity activity, boolean isAllPassed) {
        activity.showOverallResult(isAllPassed);
    }

    public static void requestDelayCheck(ConnectActivity activity) {
        activity.startDelayCheck();
    }

    public static void requestDnsCheck(ConnectActivity activity) {
        activity.startDnsCheck();
    }

    /**
     * Reflects only the outcomes folded in so far; read before showInternetResult runs, it does
     * not yet include the internet loss.
     */
    public static boolean isAllPassed(ConnectActivity activity) {
        return activity.allPassed;
    }

    public static Handler getHandler(ConnectActivity activity) {
        return activity.handler;
    }

    public static ResultAdapter getResultAdapter(ConnectActivity activity) {
        return activity.resultAdapter;
    }

    public static CheckInfo getPendingItem(ConnectActivity activity) {
        return activity.pendingItem;
    }

    private void initViews() {
        routerView = findViewById(R.id.connect_router);
        internetView = findViewById(R.id.connect_internet);
        localStateIcon = (ImageView) findViewById(R.id.connect_local_connect_state);
        remoteStateIcon = (ImageView) findViewById(R.id.connect_remote_connect_state);
        localResultView = findViewById(R.id.connect_local_connect_result);
        remoteResultView = findViewById(R.id.connect_remote_connect_result);
        resultList = (ListView) findViewById(R.id.connect_list);
        TextView currentWifi = (TextView)findViewById(R.id.connect_current_wifi_value);
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The SSID is usually reported wrapped in double quotes, so the quotes are stripped: a
        // network named HomeNet shows as HomeNet rather than "HomeNet". With no connection info or
        // no SSID, the label keeps its layout text.
        if(null != wifiInfo && null != wifiInfo.getSSID()){
            currentWifi.setText(wifiInfo.getSSID().replaceAll("\"",""));
        }
        // The adapter starts empty, and rows are appended by the check steps in the order those
        // steps run.
        resultAdapter = new ResultAdapter(this, ConnectActivity.this);
        resultList.setAdapter(resultAdapter);
    }

    /**
     * 显示前面路由器检测结果
     * @param lossRate
     * @param delay
     */
    private void showInternetResult(int lossRate, int delay){
        boolean passed = false;
        // Swaps the local spinner icon for the result view, which marks the local part as
        // finished.
        localStateIcon.setVisibility(View.GONE);
        localResultView.setVisibility(View.VISIBLE);
        // This uses allPassed as it stood before this call. The internet loss is folded in only
        // afterwards.
        localResultView.setSelected(allPassed);
        routerView.setSelected(true);
        this.internetLossRate = lossRate;
        this.internetDelay = delay;
        //判断所有的局域网检测是否通过
        allPassed = (allPassed) && (lossRate == 0);
        // The remote icon starts animating here and keeps going while the delay and DNS steps run.
        startInternetAnimation();
        // onTimeout and onException send 100 as the loss, so exactly 100 marks a failed ping. Any
        // other value, including 0, counts as passed.
        passed = lossRate != 100;
        CheckInfo internetResult = new CheckInfo(passed ? CheckResult.PASS : CheckResult.FAIL,
                false, getResources().getString(passed ? R.string.connect_checked_localnetwork_remote_passed : R.string.connect_checked_localnetwork_remote_failed));

        // The placeholder is removed and the two finished rows are appended in order: the local
        // inner result first, then the internet result.
        resultAdapter.remove(pendingItem);
        resultAdapter.add(localInnerItem);
        resultAdapter.add(internetResult);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        initViews();
        startRouterAnimation();
        startLocalCheck();
    }

    @Override
    public void onTimeout(int type) {
        Log.d("jade", "onTimeout-->" + type);
        // A timeout is reported as a loss of 100, the failure marker. arg2 is left at the default
        // of a freshly obtained Message.
        final Message msg = handler.obtainMessage(type);
        msg.arg1 = 100;
        handler.sendMessage(msg);
    }

    @Override
    public void onResult(int type, int lossRate, int delay) {
        Log.d("jade", "onResult-->" + type + " " + lossRate + " " + delay);
        // The type becomes the Message's what, so the handler can tell which ping ended. An
        // internet ping with loss 0 and delay 35 gives what TYPE_INTERNET, arg1 0 and arg2 35.
        final Message msg = handler.obtainMessage(type);
        msg.arg1 = lossRate;
        msg.arg2 = delay;
        handler.sendMessage(msg);
    }

    @Override
    public void onException(int type) {
        Log.d("jade", "onException-->" + type);
        final Message msg = handler.obtainMessage(type);
        msg.arg1 = 100;
        handler.sendMessage(msg);
    }

    /**
     * 启动本地检测检测
     */
    private void startLocalCheck() {
        String hint = getResources().getString(R.string.connect_checking_localnetwork);
        // Placeholder rows are built with FAIL and true as the second argument; finished result
        // rows use false.
        pendingItem = new CheckInfo(CheckResult.FAIL, true, hint);
        resultAdapter.add(pendingItem);
        TracerouteWithPing pingTask = new TracerouteWithPing(this);
        pingTask.setOnTraceRouteListener(this);
        // The local check pings the gateway address. Its outcome arrives through the
        // OnTraceRouteListener methods as TYPE_LOCAL.
        pingTask.executeTraceroute(NetWorkUtils.getGatewayAddress(), TYPE_LOCAL);
    }

    /**
     * 进行公网检测
     */
    private void startInternetPing() {
        // The internet ping also uses this activity as its listener, so its outcome returns as
        // TYPE_INTERNET through the same callbacks as the local ping.
        TracerouteWithPing internetPing = new TracerouteWithPing(ConnectActivity.this);
        internetPing.setOnTraceRouteListener(ConnectActivity.this);
        internetPing.executeTraceroute("www.baidu.com", TYPE_INTERNET);
    }

    /**
     * 开启局域网检测图标动画
     */
    private void startRouterAnimation() {
        ((AnimationDrawable) this.localStateIcon.getDrawable()).start();
    }

    /**
     * 开启公网检测图标动画
     */
    private void startInternetAnimation() {
        ((AnimationDrawable) this.remoteStateIcon.getDrawable()).start();
    }

    /**
     * 生成局域网内部检测结果
     * @param passed
     */
    private void setLocalInnerResult(boolean passed) {
        //更新结果
        allPassed = (allPassed) && passed;
        String hint = passed ? getResources().getString(R.string.connect_checked_localnetwork_inner_passed)
                : getResources().getString(R.string.connect_checked_localnetwork_inner_failed);
        localInnerItem = new CheckInfo(passed ? CheckResult.PASS : CheckResult.FAIL, false, hint);

    }

    /**
     * DNS检测结果显示
     * @param isChecked
     * @param hostStr
     */
    private void showDnsResult(boolean isChecked, String hostStr) {
        CheckResult status = CheckResult.PASS;
        // The status is chosen in this order. An internet loss of 100 gives FAIL whatever
        // isChecked says. Otherwise, isChecked false lowers PASS to WARN. Only a reachable
        // internet together with a passed check gives PASS.
        if(internetLossRate == 100){
            status = CheckResult.FAIL;
        }
        if(!isChecked && status == CheckResult.PASS){
            status = CheckResult.WARN;
        }
        //数据配置
        Resources resources = getResources();
        String resultHint = "";
        switch (status) {
            case PASS:
                resultHint = resources.getString(R.string.connect_checked_dns_passed);
                break;
            case FAIL:
                resultHint = resources.getString(R.string.connect_checked_dns_error);
                break;
            case WARN:
                resultHint = resources.getString(R.string.connect_checked_dns_warn);
                break;
            default:
                break;
        }
        // The DNS format string takes the status text first and the host string second.
        String dnsHint = String.format(resources.getString(R.string.connect_checked_dns), resultHint, hostStr);
        CheckInfo dnsItem = new CheckInfo(status, false, dnsHint);

        //控件刷新
        resultAdapter.add(dnsItem);
        // The DNS row is appended before the placeholder is removed; the placeholder taken out is
        // the one startDnsCheck stored.
        resultAdapter.remove(pendingItem);
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * 显示最终检测结果
     * @param isAllPassed
     */
    private void showOverallResult(boolean isAllPassed) {
        String checkResultStr = getResources().getString(
                isAllPassed ? R.string.connect_checked_over_passed : R.string.connect_checked_over_failed);
        CheckInfo resultItem = new CheckInfo(isAllPassed ? CheckResult.PASS : CheckResult.FAIL, false, checkResultStr);
        resultAdapter.add(resultItem);
        resultAdapter.notifyDataSetChanged();
        // Swaps the remote spinner for the result view, which is marked selected when every step
        // passed.
        remoteStateIcon.setVisibility(View.GONE);
        remoteResultView.setVisibility(View.VISIBLE);
        remoteResultView.setSelected(isAllPassed);
        internetView.setSelected(true);
        // The record is sent after the final row is shown, carrying whatever startDelayCheck
        // stored in it.
        Analytic.sendConnectData(this, record);
    }

    /**
     * 启动DNS检测
     */
    private void startDnsCheck(){
        //DNS检测中间结果的显示
        String hint = getResources().getString(R.string.connect_checking_dns);
        // Overwrites the reference to the delay placeholder, so from here on getPendingItem
        // returns the DNS placeholder.
        pendingItem = new CheckInfo(CheckResult.FAIL, true, hint);
        resultAdapter.add(pendingItem);
        resultAdapter.notifyDataSetChanged();
        //DNS检测
        new DnsCheckThread(ConnectActivity.this).start();
    }

    /**
     * 延迟检测，并显示结果
     */
    private void startDelayCheck() {
        //延迟检测，中间结果的显示
        String hint = getResources().getString(R.string.connect_checking_delay);
        pendingItem = new CheckInfo(CheckResult.FAIL, true, hint);
        resultAdapter.add(pendingItem);
        //统计记录
        record.setLanLoss(String.valueOf(routerLossRate));
        record.setLanDelay(String.valueOf(routerDelay));
        record.setWanLoss(String.valueOf(internetLossRate));
        record.setWanDelay(String.valueOf(internetDelay));
        record.setTestResult(allPassed ? "y" : "n");
        //显示结果
        Resources r = getResources();
        // With routerDelay 12 and routerLossRate 0, the format receives "12" and "0%".
        String routeHint = String.format(r.getString(R.string.connect_checked_router_delay), String.valueOf(routerDelay), String.valueOf(routerLossRate) + "%");
        // These rows pass only at a loss of exactly 0, a stricter test than showInternetResult
        // uses: an internet loss of 20 shows as passed there but as FAIL here.
        CheckInfo routerItem = new CheckInfo(routerLossRate == 0 ? CheckResult.PASS : CheckResult.FAIL, false, routeHint);

        String internetHint = String.format(r.getString(R.string.connect_checked_internet_delay), String.valueOf(internetDelay), String.valueOf(internetLossRate) + "%");
        CheckInfo internetItem = new CheckInfo(internetLossRate == 0 ? CheckResult.PASS : CheckResult.FAIL, false, internetHint);
        // Both rows are built now but handed to DelayUpdateTask, which the handler runs 3000 ms
        // later.
        handler.postDelayed(new DelayUpdateTask(this,routerItem,internetItem), 3000);
    }
}
