/*
 * Runs a staged "optimize" screen: a 100 ms ticker on the UI handler raises a percentage toward a
 * cap, while a chain of delayed messages adds one check row every 3 s and lifts the cap (28, 53,
 * 72, 99, then 100). Each stage message carries the row it finished, and the shared tail of
 * handleMessage turns that row's spinner off. In parallel, optimezeTask runs on a class-wide
 * background thread, kills background processes of non-system apps and stores the percent gain in
 * free memory. When the count passes 99 a final row is added and the stored gain is shown.
 */
package com.brivelia.wifianalyze.optimize;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.connect.CheckInfo;
import com.brivelia.wifianalyze.utils.DswLog;

import java.util.ArrayList;
import java.util.List;

public class OptimizeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Stage codes form a chain in which each one's handling starts the next: CLEAR_CACHE,
     * CHECK_WIFI, CHECK_STATION, CHECK_TCP. SCAN is the separate ticker, and FINISH is sent by
     * checkOver.
     */
    private static final int MSG_SCAN = 0;
    private static final int MSG_CLEAR_CACHE = 1;
    private static final int MSG_CHECK_WIFI = 2;
    private static final int MSG_CHECK_STATION = 3;
    private static final int MSG_CHECK_TCP = 4;
    private static final int MSG_CHECK_FINISH = 5;

    /**
     * Caps for the shown percentage per stage. At one point per 100 ms tick, 28 is reached in 2.8
     * s, and each later rise (25, 19, 27 points) fits inside a 3000 ms stage, so the count can
     * meet each cap before its stage ends.
     */
    private static final int STEP_1_MAX = 28;
    private static final int STEP_2_MAX = 53;
    private static final int STEP_3_MAX = 72;
    private static final int STEP_4_MAX = 99;
    private static final int DURATION_SCAN = 100;
    private static final int DELAY_OF_MSG = 3000;

    /**
     * mPercentValue is the shown count and mCurrentMaxValue the cap the ticker may reach.
     * mOptimizeValue is written by optimezeTask on the background thread and read when
     * MSG_CHECK_FINISH is handled.
     */
    private int mPercentValue = 0;
    private int mCurrentMaxValue = 0;
    private int mOptimizeValue;
    private TextView mPercentText;
    private View mProgressbar;
    private MyAdapter mAdapter;
    private ListView mListView;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN:
                    // Once the count passes 99 the ticker calls checkOver and returns without
                    // rescheduling, which ends the MSG_SCAN loop and skips the row cleanup below;
                    // MSG_SCAN never carries a row.
                    if (mPercentValue >= STEP_4_MAX + 1) {
                        checkOver();
                        return;
                    }
                    // The count rises by at most one per tick and then waits at the cap. For
                    // example, with cap 28 and count 28 a tick only reschedules until the next
                    // stage raises the cap.
                    if (mPercentValue < mCurrentMaxValue) {
                        mPercentValue++;
                        mPercentText.setText(mPercentValue + "%");
                    }
                    sendEmptyMessageDelayed(MSG_SCAN, DURATION_SCAN);
                    break;
                case MSG_CLEAR_CACHE:
                    checkWifi();
                    break;
                case MSG_CHECK_WIFI:
                    checkStaticon();
                    break;
                case MSG_CHECK_STATION:
                    checkTCP();
                    break;
                // The last stage lifts the cap to 100, so the count can reach 100 and the tick
                // after that triggers checkOver.
                case MSG_CHECK_TCP:
                    mCurrentMaxValue = STEP_4_MAX + 1;
                    break;
                case MSG_CHECK_FINISH:
                    mResultAdd.setText("+" + mOptimizeValue);
                    mProgressbar.setVisibility(View.INVISIBLE);
                    mScan.setText(getResources().getString(R.string.optimize_scan_finish));
                    mResultLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.INVISIBLE);
                    break;
            }
            // Shared tail for stage messages: obj is the row whose stage just ended, so its
            // spinner is swapped for the result view. For the first three stages, the method
            // called above has already added the next row, still marked checking.
            if (msg.obj != null) {
                CheckInfo checkInfo = (CheckInfo) msg.obj;
                checkInfo.setChecking(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize);
        // Order matters: init creates the adapter that clearCache adds to, and clearCache sets the
        // first cap before the ticker starts.
        init();
        clearCache();
        mHandler.sendEmptyMessage(MSG_SCAN);
        mTaskHandler.post(optimezeTask);
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks, stage messages and scroll runnables so none of them reach views
        // after destroy. Work posted to mTaskHandler is not affected.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private TextView mScan;
    private View mResultLayout;
    private TextView mResultAdd;

    private void init() {
        mPercentText = (TextView) findViewById(R.id.optimize_percent);
        mProgressbar = findViewById(R.id.optimize_console_revolve);

        mListView = (ListView) findViewById(R.id.optimize_list);
        mScan = (TextView) findViewById(R.id.optimize_scan);

        mResultLayout = findViewById(R.id.optimize_result_layout);
        mResultAdd = (TextView) findViewById(R.id.optimize_result_value);

        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.optimize_result_reoptimize).setOnClickListener(this);
    }

    /**
     * First stage: sets cap 28, adds row 1 in checking state and schedules MSG_CLEAR_CACHE 3 s
     * later carrying that row; handling it starts checkWifi. checkWifi, checkStaticon and checkTCP
     * repeat this with the next cap, row and message code.
     */
    private void clearCache() {
        mCurrentMaxValue = STEP_1_MAX;
        CheckInfo checkInfo = new CheckInfo(CheckInfo.CheckResult.PASS,
                true, getResources().getString(R.string.optimize_check_step1));
        mAdapter.add(checkInfo);
        Message msg = mHandler.obtainMessage(MSG_CLEAR_CACHE);
        msg.obj = checkInfo;
        mHandler.sendMessageDelayed(msg, DELAY_OF_MSG);
    }

    private void checkWifi() {
        mCurrentMaxValue = STEP_2_MAX;
        CheckInfo checkInfo = new CheckInfo(CheckInfo.CheckResult.PASS,
                true, getResources().getString(R.string.optimize_check_step2));
        mAdapter.add(checkInfo);
        Message msg = mHandler.obtainMessage(MSG_CHECK_WIFI);
        msg.obj = checkInfo;
        mHandler.sendMessageDelayed(msg, DELAY_OF_MSG);
    }

    private void checkStaticon() {
        mCurrentMaxValue = STEP_3_MAX;
        CheckInfo checkInfo = new CheckInfo(CheckInfo.CheckResult.PASS,
                true, getResources().getString(R.string.optimize_check_step3));
        mAdapter.add(checkInfo);
        Message msg = mHandler.obtainMessage(MSG_CHECK_STATION);
        msg.obj = checkInfo;
        mHandler.sendMessageDelayed(msg, DELAY_OF_MSG);
    }

    private void checkTCP() {
        mCurrentMaxValue = STEP_4_MAX;
        CheckInfo checkInfo = new CheckInfo(CheckInfo.CheckResult.PASS,
                true, getResources().getString(R.string.optimize_check_step4));
        mAdapter.add(checkInfo);

        // Runs 200 ms later on the UI handler and scrolls the list by the height of its first
        // visible child, which is one row.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollBy(mListView.getChildAt(0).getHeight(), 200);
            }
        }, 200);

        Message msg = mHandler.obtainMessage(MSG_CHECK_TCP);
        msg.obj = checkInfo;
        mHandler.sendMessageDelayed(msg, DELAY_OF_MSG);
    }

    /**
     * Called from the ticker at 100. The FAIL row is created already not checking, so the adapter
     * shows its result view without the pass mark. MSG_CHECK_FINISH is scheduled 1000 ms later
     * (3000 / 3).
     */
    private void checkOver() {
        mProgressbar.setVisibility(View.INVISIBLE);
        CheckInfo checkInfo = new CheckInfo(CheckInfo.CheckResult.FAIL,
                false, getResources().getString(R.string.optimize_check_step5));
        mAdapter.add(checkInfo);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same scroll as in checkTCP, plus the divider height.
                mListView.smoothScrollBy(mListView.getChildAt(0).getHeight()
                        + mListView.getDividerHeight(), 200);
            }
        }, 200);
        Message msg = mHandler.obtainMessage(MSG_CHECK_FINISH);
        msg.obj = checkInfo;
        mHandler.sendMessageDelayed(msg, DELAY_OF_MSG / 3);
    }

    /**
     * Restarts the whole run: restores the scanning views, empties the list, starts stage one
     * again and resets the count to 0. It then restarts the ticker and posts optimezeTask again,
     * so mOptimizeValue is recomputed.
     */
    @Override
    public void onClick(View view) {
        mResultLayout.setVisibility(View.INVISIBLE);
        mProgressbar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mScan.setText(getResources().getString(R.string.optimize_scan));
        mAdapter.clear();
        clearCache();
        mPercentValue = 0;
        mHandler.sendEmptyMessage(MSG_SCAN);
        mTaskHandler.post(optimezeTask);
    }

    /**
     * Caches the four row views on the recycled row view through setTag, so getView looks them up
     * only when it inflates a new row.
     */
    private class ViewHolder {

        TextView _dec;
        View _checking;
        View _finish;
        View _result;
    }

    /**
     * Passes 0 as the layout resource because getView inflates item_optimize itself.
     */
    class MyAdapter extends ArrayAdapter<CheckInfo> {

        public MyAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckInfo info = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_optimize, null);
                viewHolder = new ViewHolder();
                viewHolder._checking = convertView.findViewById(R.id.optimize_item_checking);
                viewHolder._dec = (TextView) convertView.findViewById(R.id.optimize_item_dec);
                viewHolder._result = convertView.findViewById(R.id.optimize_item_result);
                viewHolder._finish = convertView.findViewById(R.id.optimize_item_finish);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder._dec.setText(info.getText());
            // The spinner shows while a row is checking and the result view shows afterwards. The
            // finish view shows only for a PASS row that is done, so the FAIL row from checkOver
            // shows the result view without it.
            viewHolder._checking.setVisibility(info.isChecking() ? View.VISIBLE : View.INVISIBLE);
            viewHolder._result.setVisibility(info.isChecking() ? View.INVISIBLE : View.VISIBLE);
            viewHolder._finish.setVisibility((info.getResult() == CheckInfo.CheckResult.PASS
                    && !info.isChecking()) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    private static Handler mTaskHandler;

    // Background thread that runs the memory optimization task
    static {
        // Started once when the class loads, so every instance of this activity posts to the same
        // thread, which runs posted tasks one at a time.
        HandlerThread thread = new HandlerThread("study_home");
        thread.start();
        mTaskHandler = new Handler(thread.getLooper());
    }

    /**
     * Resets mOptimizeValue to 0 first, so a run that throws leaves 0 rather than the previous
     * run's value. It samples free memory, kills processes, then samples again.
     */
    Runnable optimezeTask = new Runnable() {
        @Override
        public void run() {
            mOptimizeValue = 0;
            try{
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
                final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

                ArrayList<String> nonSystemAppList = getNonSystemAppList(OptimizeActivity.this);
                am.getMemoryInfo(memoryInfo);
                long availMem = memoryInfo.availMem;
                for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                    // Skips processes whose name starts with this app's package name, which covers
                    // its own process and any named "package:suffix".
                    if (info.processName.startsWith(getPackageName())) {
                        continue;
                    }
                    // A process can host several packages, and each listed package is killed only
                    // if it is on the non-system list. A package named by several processes is
                    // killed once per process.
                    for (String pkg : info.pkgList) {
                        if (nonSystemAppList.contains(pkg)) {
                            DswLog.d("big", "kill-->" + pkg);

                            am.killBackgroundProcesses(pkg);
                        }
                    }
                }
                am.getMemoryInfo(memoryInfo);
                DswLog.d("big", "value-->" + memoryInfo.availMem + "--" + availMem);
                // Percent gain in available memory: 500 MB before and 550 MB after gives
                // 50*100/500 = 10; memory not yet reclaimed (no rise) gives 0. A zero availMem makes
                // the long division throw, and the catch leaves the result at 0.
                mOptimizeValue = (int) Math.max(0, (memoryInfo.availMem - availMem) * 100 / availMem);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Returns the names of installed packages whose FLAG_SYSTEM bit is clear; the bitwise AND
     * gives 0 for those and FLAG_SYSTEM for system packages. A null package list gives an empty
     * list.
     */
    public static ArrayList<String> getNonSystemAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        ArrayList<String> resultList = new ArrayList<String>();
        if (packages == null){
            return resultList;
        }
        for (int i = 0; i < packages.size(); i ++) {
            PackageInfo p = packages.get(i);
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                resultList.add(p.packageName);
            }
        }
        return resultList;
    }
}
