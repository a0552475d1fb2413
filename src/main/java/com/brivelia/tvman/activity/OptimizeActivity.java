/*
 * Runs a staged "optimize" screen. Each step sets a progress value, appends a check row to the
 * list adapter, and posts a delayed message to OptimizeHandler that carries that row. The public
 * static methods give code outside this class access to the private views, counter, progress and
 * step methods. Steps 2 to 4, the failure row and the score are reached only through those
 * methods. onCreate and the re-optimize button both start at step 1 and send MSG_INIT. The score
 * depends on the time since the last run, which is stored through PreferenceUtil.
 */
package com.brivelia.tvman.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.R;

import com.brivelia.wifianalyze.connect.CheckInfo;
import com.brivelia.wifianalyze.connect.CheckInfo.CheckResult;
import unnamed.CheckListAdapter;
import unnamed.FailureRunnable;
import unnamed.OptimizeHandler;
import com.brivelia.wifianalyze.utils.PreferenceUtil;
import unnamed.StepDelayRunnable;

/**
 * 系统优化 一键优化 且将优化进行到底！
 */
public class OptimizeActivity extends BaseActivity implements View.OnClickListener {
	// 消息类型 初始化
	public static final int MSG_INIT = 0;
	/**
	 * Message codes for the steps. Each step's message carries its CheckInfo row in obj, and
	 * showFailure sends MSG_STEP5 with the FAIL row.
	 */
	public static final int MSG_STEP1 = 1;
	public static final int MSG_STEP2 = 2;
	public static final int MSG_STEP3 = 3;
	public static final int MSG_STEP4 = 4;
	public static final int MSG_STEP5 = 5;
	// 进度条最大百分比
	public static final int MAX_PROGRESS = 100;
	// 每一步的延迟3秒
	private static final int STEP_DELAY_MS = 3000;
	// 第一步 完成后进度百分比
	private static final int STEP1_PROGRESS = 28;
	// 第二步 完成后进度百分比
	private static final int STEP2_PROGRESS = 53;
	// 第三步 完成后进度百分比
	private static final int STEP3_PROGRESS = 72;
	// 第四步 完成后进度百分比
	private static final int STEP4_PROGRESS = 99;
	// 百分比
	private TextView percentView;
	// 结果提示
	private TextView resultValueView;
	// 扫瞄
	private TextView scanView;
	// 控制台轮循
	private View consoleView;
	// 结果布局layout
	private View resultLayout;
	// 列表
	private ListView listView;
	// 列表Adapter
	private CheckListAdapter adapter;
	// 计数器
	private int counter = 0;
	// 百分比进度
	private int progress = 0;
	// 消息处理
	private Handler handler = new OptimizeHandler(this);

	// 静态访问方法
	public static int getCounter(OptimizeActivity activity) {
		// Exposes the counter. incrementCounter is the only shown way it grows, and onClick resets
		// it to 0.
		return activity.counter;
	}

	/**
	 * Returns the value just stored, so a caller can assign and use it in one expression.
	 */
	public static int setProgress(OptimizeActivity activity, int progress) {
		activity.progress = progress;
		return progress;
	}

	public static void runShowFailure(OptimizeActivity activity) {
		activity.showFailure();
	}

	public static int getProgress(OptimizeActivity activity) {
		return activity.progress;
	}

	public static int incrementCounter(OptimizeActivity activity) {
		// Post-increment: it returns the value before adding one, so the first call after a reset
		// returns 0.
		return activity.counter++;
	}

	public static TextView getPercentView(OptimizeActivity activity) {
		return activity.percentView;
	}

	public static void runStartStep2(OptimizeActivity activity) {
		activity.startStep2();
	}

	public static void runStartStep3(OptimizeActivity activity) {
		activity.startStep3();
	}

	public static void runStartStep4(OptimizeActivity activity) {
		activity.startStep4();
	}

	public static int runComputeScanScore(OptimizeActivity activity) {
		return activity.computeScanScore();
	}

	public static TextView getResultValueView(OptimizeActivity activity) {
		return activity.resultValueView;
	}

	public static View getConsoleView(OptimizeActivity activity) {
		return activity.consoleView;
	}

	public static TextView getScanView(OptimizeActivity activity) {
		return activity.scanView;
	}

	public static View getResultLayout(OptimizeActivity activity) {
		return activity.resultLayout;
	}

	public static ListView getListView(OptimizeActivity activity) {
		return activity.listView;
	}

	public static CheckListAdapter getAdapter(OptimizeActivity activity) {
		return activity.adapter;
	}

	private void initViews() {
		percentView = (TextView) findViewById(R.id.optimize_percent);
		consoleView = findViewById(R.id.optimize_console_revolve);
		listView = (ListView) findViewById(R.id.optimize_list);
		scanView = (TextView) findViewById(R.id.optimize_scan);
		resultLayout = findViewById(R.id.optimize_result_layout);
		resultValueView = (TextView) findViewById(R.id.optimize_result_value);
		adapter = new CheckListAdapter(this, this);
		listView.setAdapter(adapter);
		findViewById(R.id.optimize_result_reoptimize).setOnClickListener(this);
	}

	/**
	 * Step 1 sets progress to 28 and adds a PASS row at once. The handler receives MSG_STEP1 with
	 * the same row 3000 ms later. initViews must have run first, because the adapter is used here.
	 */
	private void startStep1() {
		progress = STEP1_PROGRESS;
		CheckInfo item = new CheckInfo(CheckResult.PASS, true, getResources()
				.getString(R.string.optimize_check_step1));
		adapter.add(item);
		Message message = handler.obtainMessage(MSG_STEP1);
		message.obj = item;
		handler.sendMessageDelayed(message, STEP_DELAY_MS);
	}

	private void startStep2() {
		progress = STEP2_PROGRESS;
		CheckInfo item = new CheckInfo(CheckResult.PASS, true, getResources()
				.getString(R.string.optimize_check_step2));
		adapter.add(item);
		Message message = handler.obtainMessage(MSG_STEP2);
		message.obj = item;
		handler.sendMessageDelayed(message, STEP_DELAY_MS);
	}

	private void startStep3() {
		progress = STEP3_PROGRESS;
		CheckInfo item = new CheckInfo(CheckResult.PASS, true, getResources()
				.getString(R.string.optimize_check_step3));
		adapter.add(item);
		Message message = handler.obtainMessage(MSG_STEP3);
		message.obj = item;
		handler.sendMessageDelayed(message, STEP_DELAY_MS);
	}

	private void startStep4() {
		progress = STEP4_PROGRESS;
		CheckInfo item = new CheckInfo(CheckResult.PASS, true, getResources()
				.getString(R.string.optimize_check_step4));
		adapter.add(item);
		// StepDelayRunnable runs at 200 ms, well before MSG_STEP4 arrives at 3000 ms. Progress for
		// this step stops at 99, not MAX_PROGRESS.
		handler.postDelayed(new StepDelayRunnable(this), 200);
		Message message = handler.obtainMessage(MSG_STEP4);
		message.obj = item;
		handler.sendMessageDelayed(message, STEP_DELAY_MS);
	}

	/**
	 * Failure path: hides the rotating console view and adds a FAIL row instead of a PASS one.
	 */
	private void showFailure() {
		consoleView.setVisibility(View.INVISIBLE);
		CheckInfo item = new CheckInfo(CheckResult.FAIL, false, getResources()
				.getString(R.string.optimize_check_step5));
		adapter.add(item);
		handler.postDelayed(new FailureRunnable(this), 200);
		Message message = handler.obtainMessage(MSG_STEP5);
		message.obj = item;
		// The delay is 3000 - 2000 = 1000 ms, shorter than the regular steps, and FailureRunnable
		// at 200 ms runs before it.
		handler.sendMessageDelayed(message, STEP_DELAY_MS - 2000);
	}

	/**
	 * Both the stored and current times are in seconds, and dividing by 60 * 12 counts whole
	 * 12-minute periods. Each period adds 2 points, capped at 20. Example: 3600 s elapsed gives 5
	 * periods and 10 points, and 7200 s or more gives 20.
	 */
	private int computeScanScore() {
		long lastTime = PreferenceUtil.getOptimizeTime(this);
		long curTime = System.currentTimeMillis() / 1000;
		// 间隔时间
		int spaceTime = (int) ((curTime - lastTime) / (60 * 12));
		// The current time is saved before returning, so a second call right away sees about zero
		// elapsed time and returns 0.
		PreferenceUtil.setOptimizeTime(this, curTime);
		return Math.min(spaceTime * 2, 20);
	}

	@Override
	public void onClick(View v) {
		// Puts the screen back into its scanning state: the result is hidden, the console and list
		// are shown, and the scan text is restored.
		resultLayout.setVisibility(View.INVISIBLE);
		consoleView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		scanView.setText(getResources().getString(R.string.optimize_scan));
		// Clearing before startStep1 keeps the new step-1 row; clearing after it would drop that
		// row.
		adapter.clear();
		// 重新开始
		startStep1();
		counter = 0;
		handler.sendEmptyMessage(MSG_INIT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimize);

		// initViews must come before startStep1, because the step adds to the adapter created
		// there.
		initViews();
		startStep1();
		handler.sendEmptyMessage(MSG_INIT);
	}

}
