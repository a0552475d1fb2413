/*
 * Runs a speed test over four HttpTask jobs and shows it as a rising graph. startTest queues the
 * jobs on a fresh pool and posts the first MSG_UPDATE_SPEED to a SpeedHandler, which reaches this
 * activity's state through the static accessors below. Speeds and graph heights share one scale,
 * progress, and speedToProgress and progressToSpeed map between them in five linear bands.
 * updateAverageGraph averages the plotted points, writes the figures and resolution label through
 * updateDisplay, and slides the console view to the average's height. setResultVisible switches
 * between the live views and the result panel, whose retest button resets the state and runs
 * startTest again.
 */
package com.brivelia.tvman.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.tvman.ui.MyGraph;
import com.brivelia.wifianalyze.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.SpeedHandler;
import com.brivelia.wifianalyze.ui.LinePoint;
import com.brivelia.wifianalyze.speed.HttpTask;

public class SpeedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Band boundaries of the progress scale: speeds 0, 125, 250, 500, 2000 and 8000 sit at
     * progress 0, 0.2, 0.4, 0.6, 0.8 and 1.0, so each band takes a fifth of the graph's height.
     */
    private static final float SPEED_TIER_HIGH = 2000f;
    private static final float SPEED_TIER_MID = 500f;
    private static final float SPEED_TIER_LOW = 250f;
    private static final float SPEED_TIER_MIN = 125f;
    private static final float SPEED_CEILING = 8000f;

    public static final int MSG_SHOW_RESULT = 0;
    public static final int MSG_UPDATE_SPEED = 1;

    /**
     * Delay in milliseconds between queuing the jobs and the first MSG_UPDATE_SPEED.
     */
    public static final int SAMPLE_INTERVAL_MS = 75;

    private View consoleView;
    private TextView consoleStateText;
    private TextView consoleSpeedText;
    private TextView wifiNameText;
    private TextView currentSpeedText;
    private TextView averageSpeedText;
    private TextView resultStateText;
    private TextView resultSpeedText;
    private TextView resultPercentText;
    private View resultLayout;
    private View currentSpeedLabel;
    private View currentSpeedUnit;
    private View averageSpeedLabel;
    private View averageSpeedUnit;
    private MyGraph graph;

    /**
     * Progress value shared with the handler through the accessors; onClick sets it back to 0
     * before a retest.
     */
    private float progress = 0;
    private float lastTotalLength;
    /**
     * Target of the last console animation, used as the start of the next one so the view moves on
     * from where it stopped instead of jumping.
     */
    private float graphTranslationY;

    private Executor executor;

    /**
     * Formats to one decimal place with at least one integer digit, e.g. 1250 becomes "1250.0" and
     * 0.5 becomes "0.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    /**
     * Receives this activity when built; startTest posts its first message.
     */
    private Handler handler = new SpeedHandler(this);

    // 以下静态方法供外部的消息处理类访问本页面的状态
    public static float getProgress(SpeedActivity activity) {
        return activity.progress;
    }

    public static float setProgress(SpeedActivity activity, float progress) {
        activity.progress = progress;
        return progress;
    }

    public static float getLastTotalLength(SpeedActivity activity) {
        return activity.lastTotalLength;
    }

    public static float setLastTotalLength(SpeedActivity activity, float lastTotalLength) {
        activity.lastTotalLength = lastTotalLength;
        return lastTotalLength;
    }

    public static Executor getExecutor(SpeedActivity activity) {
        return activity.executor;
    }

    public static MyGraph getGraph(SpeedActivity activity) {
        return activity.graph;
    }

    public static TextView getCurrentSpeedText(SpeedActivity activity) {
        return activity.currentSpeedText;
    }

    public static DecimalFormat getDecimalFormat(SpeedActivity activity) {
        return activity.decimalFormat;
    }

    public static float speedToProgress(SpeedActivity activity, float speed) {
        return activity.speedToProgress(speed);
    }

    public static void updateAverageGraph(SpeedActivity activity) {
        activity.updateAverageGraph();
    }

    public static void setResultVisible(SpeedActivity activity, boolean visible) {
        activity.setResultVisible(visible);
    }

    /** 开始测试 */
    public void startTest() {
        // HttpTask is reset before the new jobs are queued; every test builds its own four-thread
        // pool, so all four jobs run at the same time.
        HttpTask.reset();
        executor = Executors.newFixedThreadPool(4);
        for (int i = 0; i < 4; i++)
            executor.execute(new HttpTask());
        // The update loop starts SAMPLE_INTERVAL_MS after the jobs are queued.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_SPEED, SAMPLE_INTERVAL_MS);
    }

    /** 将当前速度值转换为进度值 */
    private float speedToProgress(float speed) {
        // Example: 1250 lies in the 500 to 2000 band, so progress = 0.6 + 0.2 * 750 / 1500 = 0.7.
        // At each boundary the two neighbouring formulas agree, e.g. 500 gives 0.6 either way.
        // Nothing clamps the result, so speeds above 8000 give progress above 1.
        if (speed > SPEED_TIER_HIGH) {
            return 0.8f + 0.2f * (speed - SPEED_TIER_HIGH) / (SPEED_CEILING - SPEED_TIER_HIGH);
        } else if (speed > SPEED_TIER_MID) {
            return 0.6f + 0.2f * (speed - SPEED_TIER_MID) / (SPEED_TIER_HIGH - SPEED_TIER_MID);
        } else if (speed > SPEED_TIER_LOW) {
            return 0.4f + 0.2f * (speed - SPEED_TIER_LOW) / (SPEED_TIER_MID - SPEED_TIER_LOW);
        } else if (speed > SPEED_TIER_MIN) {
            return 0.2f + 0.2f * (speed - SPEED_TIER_MIN) / (SPEED_TIER_LOW - SPEED_TIER_MIN);
        } else return 0.2f * speed / SPEED_TIER_MIN;
    }

    /** 将进度值转换成当前速度值 */
    private float progressToSpeed(float progress) {
        // Inverse of speedToProgress: 0.7 gives 500 + 0.1 * 1500 / 0.2 = 1250.
        if (progress > 0.8f) {
            return SPEED_TIER_HIGH + (progress - 0.8f) * (SPEED_CEILING - SPEED_TIER_HIGH) / 0.2f;
        } else if (progress > 0.6f) {
            return SPEED_TIER_MID + (progress - 0.6f) * (SPEED_TIER_HIGH - SPEED_TIER_MID) / 0.2f;
        } else if (progress > 0.4f) {
            return SPEED_TIER_LOW + (progress - 0.4f) * (SPEED_TIER_MID - SPEED_TIER_LOW) / 0.2f;
        } else if (progress > 0.2f) {
            return SPEED_TIER_MIN + (progress - 0.2f) * (SPEED_TIER_LOW - SPEED_TIER_MIN) / 0.2f;
        } else return SPEED_TIER_MIN * progress / 0.2f;
    }

    /** 刷新平均值 */
    private void updateAverageGraph() {
        // Averages in speed units rather than progress because the mapping is not linear: points
        // at 0.2 and 0.6 stand for 125 and 500, which average 312.5 and map back to 0.45, not 0.4.
        // The sum is divided by the point count, so at least one point must already be plotted.
        ArrayList<LinePoint> points = graph.getPoints();
        float sum = 0;
        for (LinePoint point : points) {
            sum += progressToSpeed(point.getY());
        }
        float averageSpeed = sum / points.size();
        float progress = speedToProgress(averageSpeed);
        updateDisplay(progress);

        // The console rises by the average's share of the graph height, capped at the top; e.g.
        // progress 0.5 on a 400-pixel graph moves it to -200 over 150 ms.
        float clampedProgress = Math.min(progress, 1f);
        float newTranslation = -clampedProgress * graph.getHeight();
        ObjectAnimator translation = ObjectAnimator.ofFloat(consoleView, "translationY", graphTranslationY, newTranslation);
        translation.setDuration(150l);
        translation.start();
        graphTranslationY = newTranslation;
    }

    /** 根据当前进度值刷新界面 */
    private void updateDisplay(float p) {
        // One speed string feeds the live average, the result panel and the console.
        String speed = decimalFormat.format(progressToSpeed(p));
        averageSpeedText.setText(speed);
        resultSpeedText.setText(speed);

        String resolution = getResolutionName(p);
        resultStateText.setText(resolution);
        consoleStateText.setText(resolution);

        // The percentage is capped at 98, so progress 0.7 shows "70.0%" while 1.0 shows "98.0%".
        float perc = Math.min(p * 100f, 98);
        String percentage = decimalFormat.format(perc);
        resultPercentText.setText(percentage + "%");
        consoleSpeedText.setText(speed + getResources().getString(R.string.speed_speed_symbol));
    }

    /**
     * Each live view takes the opposite visibility of the result panel; INVISIBLE keeps its space
     * in the layout.
     */
    private void setResultVisible(boolean visible) {
        if (visible) {
            resultLayout.setVisibility(View.VISIBLE);
            graph.setVisibility(View.INVISIBLE);
            consoleView.setVisibility(View.INVISIBLE);
            currentSpeedText.setVisibility(View.INVISIBLE);
            averageSpeedText.setVisibility(View.INVISIBLE);
            currentSpeedLabel.setVisibility(View.INVISIBLE);
            currentSpeedUnit.setVisibility(View.INVISIBLE);
            averageSpeedLabel.setVisibility(View.INVISIBLE);
            averageSpeedUnit.setVisibility(View.INVISIBLE);
        } else {
            resultLayout.setVisibility(View.INVISIBLE);
            graph.setVisibility(View.VISIBLE);
            consoleView.setVisibility(View.VISIBLE);
            currentSpeedText.setVisibility(View.VISIBLE);
            averageSpeedText.setVisibility(View.VISIBLE);
            currentSpeedLabel.setVisibility(View.VISIBLE);
            currentSpeedUnit.setVisibility(View.VISIBLE);
            averageSpeedLabel.setVisibility(View.VISIBLE);
            averageSpeedUnit.setVisibility(View.VISIBLE);
        }
    }

    private String getResolutionName(float p) {
        Resources res = getResources();
        // These thresholds use >=, unlike the > in the speed mapping, so exactly 0.8 already gets
        // the top label; everything below 0.4 gets the normal label.
        return p >= 0.8 ? res.getString(R.string.speed_blue_resolution)
                : p >= 0.6 ? res.getString(R.string.speed_super_high_resolution)
                : p >= 0.4 ? res.getString(R.string.speed_high_resolution)
                : res.getString(R.string.speed_normal_resolution);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        // Views are bound before startTest, so the graph and text views the accessors return are
        // set by the time the first message arrives.
        initViews();
        startTest();
    }

    private void initViews() {
        consoleView = findViewById(R.id.speed_console);
        consoleStateText = (TextView) findViewById(R.id.speed_console_state);
        consoleSpeedText = (TextView) findViewById(R.id.speed_console_speed);

        // 设置wifi信息
        wifiNameText = (TextView) findViewById(R.id.speed_current_wifi_value);
        currentSpeedText = (TextView) findViewById(R.id.speed_current_speed_value);
        averageSpeedText = (TextView) findViewById(R.id.speed_average_speed_value);
        graph = (MyGraph) findViewById(R.id.speed_linegraph);
        resultStateText = (TextView) findViewById(R.id.speed_result_state);
        resultSpeedText = (TextView) findViewById(R.id.speed_result_speed);
        resultPercentText = (TextView) findViewById(R.id.speed_result_beated);
        resultLayout = findViewById(R.id.speed_result_layout);
        currentSpeedLabel = findViewById(R.id.speed_current_speed);
        currentSpeedUnit = findViewById(R.id.speed_current_speed_symbol);
        averageSpeedLabel = findViewById(R.id.speed_average_speed);
        averageSpeedUnit = findViewById(R.id.speed_average_speed_symbol);

        findViewById(R.id.speed_result_retest).setOnClickListener(this);

        // The SSID comes wrapped in double quotes when it decodes as UTF-8, so the quotes are
        // stripped; with no connection info the label keeps its layout text.
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        wifiNameText.getPaint().setFakeBoldText(true);
        currentSpeedText.getPaint().setFakeBoldText(true);
        averageSpeedText.getPaint().setFakeBoldText(true);
        if (info != null && info.getSSID() != null)
            wifiNameText.setText(info.getSSID().replaceAll("\"", ""));
    }

    @Override
    public void onClick(View v) {
        setResultVisible(false);
        // Retest order: hide the result, zero the progress and clear the plotted points before new
        // jobs start.
        progress = 0;
        graph.clearPoints();
        startTest();
    }
}
