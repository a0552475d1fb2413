/*
 * Measures download speed: testSpeed starts ten HttpTask downloads, and a handler samples their
 * shared byte total every 75 ms. Each change becomes bytes per millisecond, is mapped onto a 0 to
 * 1 height scale and is plotted. Each sample also recomputes the average over all plotted points,
 * moves the console marker and fills the average, state and result texts. After about 200 samples
 * the downloads stop and the result panel appears one second later. calculateHeight and
 * calculateSpeed are inverse piecewise-linear maps over the speed breakpoints.
 */
package com.brivelia.wifianalyze.speed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.ui.LinePoint;
import com.brivelia.wifianalyze.ui.MyGraph;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedActivity extends BaseActivity implements View.OnClickListener {

    private TextView mWifi;
    private TextView mSpeed;
    private TextView mSpeedAver;
    private MyGraph mLine;

    private TextView mResultState;
    private TextView mResultSpeed;
    private TextView mResultBeated;
    private View mResultLayout;

    private View mSpeedConsole;
    private TextView mSpeedConsoleSpeed;
    private TextView mSpeedConsoleState;
    /**
     * Breakpoints of the height scale: 125, 250, 500 and 2000 map to heights 0.2, 0.4, 0.6 and
     * 0.8, and MAX_SPEED (8000) maps to 1.0.
     */
    private static final float BASE_SPEED = 125;
    private static final float HIGH_SPEED = 250;
    private static final float SUPER_SPEED = 500;
    private static final float BLUE_SPEED = 2000;
    private static final float MAX_SPEED = BLUE_SPEED * 4;
    /**
     * X coordinate of the next graph point, advanced by 0.005 per sample; once it passes 1 the
     * test ends.
     */
    private float xStart = 0;
    private static final int SAMPLE_INTERVAL = 75;

    private View currentDec;
    private View currentSymbol;
    private View averDec;
    private View averSymbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_wifianalyze);
        init();
        testSpeed();
    }

    private static final int MSG_RESULT = 0;
    private static final int MSG_CHECK_SPEED = 1;

    private void init() {
        mSpeedConsole = findViewById(R.id.speed_console);
        mSpeedConsoleState = (TextView) findViewById(R.id.speed_console_state);
        mSpeedConsoleSpeed = (TextView) findViewById(R.id.speed_console_speed);

        mWifi = (TextView) findViewById(R.id.speed_current_wifi_value);
        mSpeed = (TextView) findViewById(R.id.speed_current_speed_value);
        mSpeedAver = (TextView) findViewById(R.id.speed_average_speed_value);
        mLine = (MyGraph) findViewById(R.id.speed_linegraph);
        mResultState = (TextView) findViewById(R.id.speed_result_state);
        mResultSpeed = (TextView) findViewById(R.id.speed_result_speed);
        mResultBeated = (TextView) findViewById(R.id.speed_result_beated);
        mResultLayout = findViewById(R.id.speed_result_layout);
        currentDec = findViewById(R.id.speed_current_speed);
        currentSymbol = findViewById(R.id.speed_current_speed_symbol);
        averDec = findViewById(R.id.speed_average_speed);
        averSymbol = findViewById(R.id.speed_average_speed_symbol);

        findViewById(R.id.speed_result_retest).setOnClickListener(this);

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo ci = wm.getConnectionInfo();

        mWifi.getPaint().setFakeBoldText(true);
        mSpeed.getPaint().setFakeBoldText(true);
        mSpeedAver.getPaint().setFakeBoldText(true);

        // Android wraps UTF-8 SSIDs in double quotes, so they are stripped for display.
        if (ci != null && ci.getSSID() != null)
            mWifi.setText(ci.getSSID().replaceAll("\"", ""));
    }

    @Override
    protected void onStop() {
        // Pauses sampling while the screen is hidden; the downloads keep running.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sampling starts again where onStop removed it; past the end it shows the result. Bytes
        // that came while away are not counted as one sample.
        mCurrentLength = HttpTask.getTotalLength();
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_SPEED, SAMPLE_INTERVAL);
    }

    private DecimalFormat mDecimalFormat = new DecimalFormat("##0.0");
    /**
     * mCurrentLength holds the byte total read at the previous sample, so each sample measures
     * only new bytes.
     */
    private float mCurrentLength;
    private float mLastAverY;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_SPEED:

                    // After about 200 samples (0.005 each, roughly 15 s at 75 ms) the test ends.
                    // Downloads are told to stop, pending samples are removed, the executor is
                    // shut down, and the result is shown 1 s later.
                    if (xStart > 1) {
                        HttpTask.stop();
                        mHandler.removeMessages(MSG_CHECK_SPEED);
                        mCurrentLength = 0;
                        ((ExecutorService) mExecutor).shutdown();
                        this.sendEmptyMessageDelayed(MSG_RESULT, 1000);
                        break;
                    }
                    Log.i("Speed", "speed activity: " + HttpTask.getTotalLength() + "  -- " + mCurrentLength);
                    // Bytes since the last sample divided by the 75 ms interval gives bytes per
                    // millisecond. For example, 15000 new bytes gives 200, which calculateHeight
                    // maps to 0.2 + 0.2*(200-125)/125 = 0.32.
                    float speedLong = (HttpTask.getTotalLength() - mCurrentLength) / SAMPLE_INTERVAL;
                    Log.i("Speed", "speed activity: " + speedLong);

                    float currentHeight = calculateHeight(speedLong);
                    mCurrentLength = HttpTask.getTotalLength();
                    LinePoint point = new LinePoint();
                    point.setX(xStart);
                    point.setY(currentHeight);
                    mLine.addPoint(point);
                    xStart += 0.005;
                    mSpeed.setText(mDecimalFormat.format(speedLong));
                    moveSpeedLine();

                    this.sendEmptyMessageDelayed(MSG_CHECK_SPEED,SAMPLE_INTERVAL);
                    break;
                case MSG_RESULT:
                    showResult(true);
                    break;
            }
        }
    };

    /**
     * Averages in speed units, not heights: each point's height is turned back into a speed,
     * summed, divided by the point count and mapped to a height again, because the scale is not
     * linear. The marker moves up by that height times the graph height, capped at full height for
     * averages above 8000, animating from its previous position over 150 ms.
     */
    private void moveSpeedLine() {

        ArrayList<LinePoint> points = mLine.getPoints();
        float sumAll = 0;
        for (LinePoint point : points) {
            sumAll += calculateSpeed(point.getY());
        }
        float averY = calculateHeight(sumAll / points.size());
        refreshConsole(averY);
        float targetY = -Math.min(averY, 1) * mLine.getHeight();
        ObjectAnimator moveConsole = ObjectAnimator.ofFloat(mSpeedConsole, "translationY", mLastAverY, targetY);
        moveConsole.setDuration(150);
        moveConsole.start();
        mLastAverY = targetY;
    }

    private void refreshConsole(float averY) {
        String speed = mDecimalFormat.format(calculateSpeed(averY));
        mSpeedAver.setText(speed);
        mResultSpeed.setText(speed);
        String state = getState(averY);
        mResultState.setText(state);
        mSpeedConsoleState.setText(state);
        // mResultBeated shows the average height as a percent, capped at 98; for example, 0.32
        // gives "32.0%".
        mResultBeated.setText(mDecimalFormat.format(Math.min(averY * 100, 98)) + "%");
        mSpeedConsoleSpeed.setText(speed + getResources().getString(R.string.speed_speed_symbol));
    }

    private Executor mExecutor;

    /**
     * Each run gets a new pool of ten threads, one per task. Each task only enqueues its request,
     * so the threads are free almost at once. Sampling starts 75 ms later from the reset total of
     * 0.
     */
    public void testSpeed() {
        HttpTask.reset();
        mExecutor = Executors.newFixedThreadPool(10);
        for (int i = 0; i < 10; i++) {
            mExecutor.execute(new HttpTask());
        }
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_SPEED, SAMPLE_INTERVAL);
    }


    /**
     * true shows the result panel and hides the live graph, marker and speed readouts; false does
     * the reverse for a new run.
     */
    private void showResult(boolean result) {
        if (result) {
            mResultLayout.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.INVISIBLE);
            mSpeedConsole.setVisibility(View.INVISIBLE);
            mSpeed.setVisibility(View.INVISIBLE);
            mSpeedAver.setVisibility(View.INVISIBLE);

            currentDec.setVisibility(View.INVISIBLE);
            currentSymbol.setVisibility(View.INVISIBLE);
            averDec.setVisibility(View.INVISIBLE);
            averSymbol.setVisibility(View.INVISIBLE);

        } else {
            mResultLayout.setVisibility(View.INVISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mSpeedConsole.setVisibility(View.VISIBLE);
            mSpeed.setVisibility(View.VISIBLE);
            mSpeedAver.setVisibility(View.VISIBLE);

            currentDec.setVisibility(View.VISIBLE);
            currentSymbol.setVisibility(View.VISIBLE);
            averDec.setVisibility(View.VISIBLE);
            averSymbol.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same height bands as the speed breakpoints: 0.8 and up is the top state, then 0.6
     * and 0.4, and below 0.4 the normal state.
     */
    private String getState(float y) {
        Resources res = getResources();
        String state;
        if (y >= 0.8) {
            state = res.getString(R.string.speed_blue_resolution);
        } else if (y >= 0.6) {
            state = res.getString(R.string.speed_super_high_resolution);
        } else if (y >= 0.4) {
            state = res.getString(R.string.speed_high_resolution);
        } else {
            state = res.getString(R.string.speed_normal_resolution);
        }
        return state;
    }

    /**
     * Retest: restores the live views, restarts x at 0, clears the graph and starts a new run;
     * testSpeed resets the shared total.
     */
    @Override
    public void onClick(View view) {
        showResult(false);
        xStart = 0;
        mLine.clear();
        testSpeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpTask.stop();
        ((ExecutorService) mExecutor).shutdown();
    }

    /**
     * Linear within each band. For example, 1000 lies between 500 and 2000 and gives 0.6 +
     * 0.2*500/1500 ≈ 0.667. Speeds above 8000 give heights above 1.
     */
    private float calculateHeight(float speed) {
        float y;
        if (speed > BLUE_SPEED) {
            y = 0.8f + 0.2f * (speed - BLUE_SPEED) / (MAX_SPEED - BLUE_SPEED);
        } else if (speed > SUPER_SPEED) {
            y = 0.6f + 0.2f * (speed - SUPER_SPEED) / (BLUE_SPEED - SUPER_SPEED);
        } else if (speed > HIGH_SPEED) {
            y = 0.4f + 0.2f * (speed - HIGH_SPEED) / (SUPER_SPEED - HIGH_SPEED);
        } else if (speed > BASE_SPEED) {
            y = 0.2f + 0.2f * (speed - BASE_SPEED) / (HIGH_SPEED - BASE_SPEED);
        } else {
            y = 0.2f * speed / BASE_SPEED;
        }
        return y;
    }

    /**
     * Inverse of calculateHeight with matching band edges, so calculateSpeed(calculateHeight(s))
     * returns s up to float rounding. For example, 0.32 gives 125 + 0.12*125/0.2 = 200.
     */
    private float calculateSpeed(float height) {
        float speed;
        if (height > 0.8f) {
            speed = BLUE_SPEED + (height - 0.8f) * (MAX_SPEED - BLUE_SPEED) / 0.2f;
        } else if (height > 0.6f) {
            speed = SUPER_SPEED + (height - 0.6f) * (BLUE_SPEED - SUPER_SPEED) / 0.2f;
        } else if (height > 0.4f) {
            speed = HIGH_SPEED + (height - 0.4f) * (SUPER_SPEED - HIGH_SPEED) / 0.2f;
        } else if (height > 0.2f) {
            speed = BASE_SPEED + (height - 0.2f) * (HIGH_SPEED - BASE_SPEED) / 0.2f;
        } else {
            speed = height * BASE_SPEED / 0.2f;
        }
        return speed;
    }
}
