/*
 * Runs a chain of network checks and shows each step as a row in a list: gateway ping, internet
 * ping, DNS lookup, delay summary, then a final verdict. Each TracerouteWithPing callback, and the
 * DNS worker thread, posts a Message to mHandler. The handler branch for that request code handles
 * the result and starts the next step, so the steps run one after another on the main thread.
 * Loss, delay and the overall pass flag are kept in fields between steps and copied into the
 * AnalyticInfo before the summary. Stopping the activity drops pending messages, which ends the
 * chain where it stands.
 */
package com.brivelia.wifianalyze.connect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.tvman.base.BaseActivity;
import com.brivelia.wifianalyze.utils.NetWorkUtils;
import com.brivelia.wifianalyze.utils.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends BaseActivity implements TracerouteWithPing.OnTraceRouteListener {
	/**
	 * Request codes double as Message.what values, so the handler can route each callback to the
	 * step that started it.
	 */
	private static final int REQUEST_CHECK_GATEWAY = 3;
	private static final int REQUEST_CHECK_DNS = 4;
	private static final int REQUEST_CHECK_INTERNET = 5;
	private static final int REQUEST_CHECK_OVER = 6;
	/**
	 * Compared against the retCode returned by the DNS check service; DNS_ERROR is also the
	 * fallback when retCode is missing.
	 */
	private static final int DNS_SUCESS = 1;
	private static final int DNS_ERROR = -1;
	private String addressInfo;
	private View mRouter;
	private View mInternet;
	private ImageView mLocalConnetting;
	private ImageView mRemoteConnetting;
	private View mLocalConnectResult;
	private View mRemoteConnectResult;
	private ListView mListView;
	private AnalyticInfo mInfo = new AnalyticInfo();
	private MyAdapter mAdapter;
	private CheckInfo mCurrentChckinfo;
	private CheckInfo mGateCheckInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		init();
		connectLocal();
		checkGateway();
	}

	private void init() {
		mRouter = findViewById(R.id.connect_router);
		mInternet = findViewById(R.id.connect_internet);
		mLocalConnetting = (ImageView) findViewById(R.id.connect_local_connect_state);
		mRemoteConnetting = (ImageView) findViewById(R.id.connect_remote_connect_state);
		mLocalConnectResult = findViewById(R.id.connect_local_connect_result);
		mRemoteConnectResult = findViewById(R.id.connect_remote_connect_result);
		mListView = (ListView) findViewById(R.id.connect_list);
		TextView wifiName = (TextView) findViewById(R.id.connect_current_wifi_value);
		WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		// getSSID may wrap the name in double quotes, which are stripped before display.
		if (mWifiInfo != null && mWifiInfo.getSSID() != null) {
			wifiName.setText(mWifiInfo.getSSID().replaceAll("\"", ""));
		}
		DhcpInfo dhcp = mWifiManager.getDhcpInfo();

		addressInfo = inetAddress(dhcp);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	// Converts the gateway address (low byte first) into its dotted text form.
	public String inetAddress(DhcpInfo d) {
		// The gateway int holds the first octet in its lowest byte; for example 0x0101A8C0 splits
		// into C0, A8, 01, 01 and prints as 192.168.1.1.
		byte[] quads = new byte[4];
		quads[0] = (byte) ((d.gateway >> 0) & 0xFF);
		quads[1] = (byte) ((d.gateway >> 8) & 0xFF);
		quads[2] = (byte) ((d.gateway >> 16) & 0xFF);
		quads[3] = (byte) ((d.gateway >> 24) & 0xFF);
		InetAddress g = null;
		try {
			g = InetAddress.getByAddress(quads);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		// When no address could be built, an empty string is returned and becomes the gateway
		// traceroute target.
		return null != g ? g.getHostAddress() : "";
	}

	@Override
	protected void onStop() {
		// Dropping every queued message and runnable stops the check chain, including the delayed
		// summary, so no step updates the views after the activity stops.
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	private void connectLocal() {
		try {
			// The cast fails if the image holds no animation; the exception is only logged, so the
			// check still proceeds.
			AnimationDrawable ad = (AnimationDrawable) mLocalConnetting.getDrawable();
			ad.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void connectRemote() {
		try {
			AnimationDrawable ad = (AnimationDrawable) mRemoteConnetting.getDrawable();
			ad.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkGateway() {
		// Placeholder row for the running step: its result value has no effect while isChecking is
		// true, and later steps remove it by reference through mCurrentChckinfo.
		mCurrentChckinfo = new CheckInfo(CheckInfo.CheckResult.FAIL, true, getResources().getString(R.string.connect_checking_localnetwork));
		mAdapter.add(mCurrentChckinfo);
		TracerouteWithPing tpng = new TracerouteWithPing(this);
		tpng.setOnTraceRouteListener(this);
		tpng.executeTraceroute(addressInfo, REQUEST_CHECK_GATEWAY);
	}

	/**
	 * Stays true only while every measured loss is exactly 0; it drives the local indicator, the
	 * y/n test result and the final verdict.
	 */
	private boolean mResult = true;

	private void checkGatewayResult(int loss) {
		mResult = mResult && (loss == 0);
		// A loss of 100 means the trace lost everything, timed out or threw, and DNS_ERROR also
		// counts as failure. The row is only stored here and is shown after the internet check.
		boolean isPass = loss != 100 && loss != DNS_ERROR;
		mGateCheckInfo = new CheckInfo(isPass ? CheckInfo.CheckResult.PASS : CheckInfo.CheckResult.FAIL, false,
				getResources().getString(isPass ? R.string.connect_checked_localnetwork_inner_passed : R.string.connect_checked_localnetwork_inner_failed));
	}

	private void checkInterNet() {
		TracerouteWithPing tpng = new TracerouteWithPing(this);
		tpng.setOnTraceRouteListener(this);
		tpng.executeTraceroute("www.baidu.com", REQUEST_CHECK_INTERNET);
	}

	private int mRemoteLoss;
	private int mRemoteDelay;
	private int mLocalLoss;
	private int mLocalDelay;

	private void checkInterNetResult(int loss, int delay) {
		mLocalConnetting.setVisibility(View.GONE);
		mLocalConnectResult.setVisibility(View.VISIBLE);
		// mResult is read before the internet loss is folded in, so the local indicator reflects
		// the gateway check alone.
		mLocalConnectResult.setSelected(mResult);
		mRouter.setSelected(true);
		mRemoteLoss = loss;
		mRemoteDelay = delay;
		mResult = mResult && (loss == 0);
		connectRemote();
		boolean isPass = loss != 100;
		CheckInfo info = new CheckInfo(isPass ? CheckInfo.CheckResult.PASS : CheckInfo.CheckResult.FAIL, false,
				getResources().getString(isPass ? R.string.connect_checked_localnetwork_remote_passed : R.string.connect_checked_localnetwork_remote_failed));
		// The placeholder from checkGateway is swapped for the gateway row and the internet row
		// together, so both appear in order once the second ping ends.
		mAdapter.remove(mCurrentChckinfo);
		mAdapter.add(mGateCheckInfo);
		mAdapter.add(info);
		mAdapter.notifyDataSetChanged();
	}

	private void checkDns() {
		mCurrentChckinfo = new CheckInfo(CheckInfo.CheckResult.FAIL, true, getResources().getString(R.string.connect_checking_dns));
		mAdapter.add(mCurrentChckinfo);
		mAdapter.notifyDataSetChanged();
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread because the HTTP call blocks; results travel back in
				// the message, with arg1 carrying retCode.
				String dns = NetWorkUtils.getDns();
				Message message = mHandler.obtainMessage(REQUEST_CHECK_DNS);
				message.obj = dns;
				String url = String.format("http://checker.example:8989/api/checkDNS.action?DNS=%1$s", dns);
				String response = Util.httpGet(url);
				try {
					JSONObject object = new JSONObject(response);
					// If the response is not valid JSON, arg1 keeps its obtained value of 0, which
					// is not DNS_SUCESS and so counts as a failed check.
					message.arg1 = object.optInt("retCode", DNS_ERROR);
					mInfo.setDnsArea(object.optString("DNSRegion", ""));
					mInfo.setDnsOperator(object.optString("DNSISP", ""));
					mInfo.setIpArea(object.optString("IPRegion", ""));
					mInfo.setIpOperator(object.optString("IPISP", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(message);
			}
		}.start();
	}

	private void checkDnsResult(boolean sucess, String dns) {
		// Both steps decide the outcome: internet loss of 100 gives FAIL whatever the DNS answer,
		// otherwise retCode 1 gives PASS and any other value gives WARN.
		CheckInfo.CheckResult result = mRemoteLoss == 100 ? CheckInfo.CheckResult.FAIL : CheckInfo.CheckResult.PASS;
		if(!sucess && result == CheckInfo.CheckResult.PASS){
			result = CheckInfo.CheckResult.WARN;
		}
		Resources res = getResources();
		String resultText = "";
		switch (result) {
		case PASS:
			resultText = res.getString(R.string.connect_checked_dns_passed);
			break;
		case FAIL:
			resultText = res.getString(R.string.connect_checked_dns_error);
			break;
		case WARN:
			resultText = res.getString(R.string.connect_checked_dns_warn);
			break;
		}
		String checkedDec = String.format(res.getString(R.string.connect_checked_dns), resultText, dns);
		CheckInfo info = new CheckInfo(result, false, checkedDec);
		mAdapter.add(info);
		mAdapter.remove(mCurrentChckinfo);
		mAdapter.notifyDataSetChanged();
	}

	private void checkDelayed() {
		mCurrentChckinfo = new CheckInfo(CheckInfo.CheckResult.FAIL, true, getResources().getString(R.string.connect_checking_delay));
		mAdapter.add(mCurrentChckinfo);
		// Measurements are copied into mInfo only now that all pings have finished, so the summary
		// rows and the JSON use the same values.
		mInfo.setLanLoss(String.valueOf(mLocalLoss));
		mInfo.setLanDelay(String.valueOf(mLocalDelay));
		mInfo.setWanLoss(String.valueOf(mRemoteLoss));
		mInfo.setWanDelay(String.valueOf(mRemoteDelay));
		mInfo.setTestResult(mResult ? "y" : "n");
		Resources res = getResources();
		String delay = String.format(res.getString(R.string.connect_checked_router_delay), String.valueOf(mLocalDelay), String.valueOf(mLocalLoss) + "%");
		final CheckInfo localInfo = new CheckInfo(mLocalLoss == 0 ? CheckInfo.CheckResult.PASS : CheckInfo.CheckResult.FAIL, false, delay);
		delay = String.format(res.getString(R.string.connect_checked_internet_delay), String.valueOf(mRemoteDelay), String.valueOf(mRemoteLoss) + "%");
		final CheckInfo remoteInfo = new CheckInfo(mRemoteLoss == 0 ? CheckInfo.CheckResult.PASS : CheckInfo.CheckResult.FAIL, false, delay);
		// The summary rows appear 3000 ms later, then REQUEST_CHECK_OVER triggers the verdict;
		// onStop cancels this if it is still pending.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdapter.add(localInfo);
				mAdapter.add(remoteInfo);
				mAdapter.remove(mCurrentChckinfo);
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(REQUEST_CHECK_OVER);
			}
		}, 3000);
	}

	private void checkOver(boolean result) {
		Resources res = getResources();
		String text = res.getString(result ? R.string.connect_checked_over_passed : R.string.connect_checked_over_failed);
		CheckInfo info = new CheckInfo(result ? CheckInfo.CheckResult.PASS : CheckInfo.CheckResult.FAIL, false, text);
		mAdapter.add(info);

		mAdapter.notifyDataSetChanged();
		mRemoteConnetting.setVisibility(View.GONE);
		mRemoteConnectResult.setVisibility(View.VISIBLE);
		// The remote indicator is selected only when the internet ping lost nothing, regardless of
		// the gateway result.
		mRemoteConnectResult.setSelected(mRemoteLoss == 0);
		mInternet.setSelected(true);
		sendConnectData(this, mInfo);
	}

	private void sendConnectData(Context cxt, AnalyticInfo Info) {
		// Collects every AnalyticInfo field except vuid into a JSON object from the stored getter
		// values, so dns and testResult are in their encoded form.
		JSONObject object = new JSONObject();
		try {
			object.put("dns", Info.getDns());
			object.put("lanDelay", Info.getLanDelay());
			object.put("lanLoss", Info.getLanLoss());
			object.put("wanDelay", Info.getWanDelay());
			object.put("wanLoss", Info.getWanLoss());
			object.put("testResult", Info.getTestResult());
			object.put("isDns", Info.getIsDns());
			object.put("dnsArea", Info.getDnsArea());
			object.put("dnsOperator", Info.getDnsOperator());
			object.put("ipArea", Info.getIpArea());
			object.put("ipOperator", Info.getIpOperator());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so result handling and view updates run there
	 * even when the callback came from another thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each branch handles one finished step and starts the next: gateway then internet,
			// internet then DNS, DNS then the delay summary, which then posts the verdict.
			switch (msg.what) {
			case REQUEST_CHECK_INTERNET:
				checkInterNetResult(msg.arg1, msg.arg2);
				checkDns();
				break;
			case REQUEST_CHECK_GATEWAY:
				checkGatewayResult(msg.arg1);
				// Stored for checkDelayed, which reads the gateway loss and delay two steps later.
				mLocalLoss = msg.arg1;
				mLocalDelay = msg.arg2;
				checkInterNet();
				break;
			case REQUEST_CHECK_DNS:
				checkDnsResult(msg.arg1 == DNS_SUCESS,String.valueOf(msg.obj));
				mInfo.setIsDns(msg.arg1 == DNS_SUCESS ? "y" : "n");
				mInfo.setDns(String.valueOf(msg.obj));
				checkDelayed();
				break;
			case REQUEST_CHECK_OVER:
				checkOver(mResult);
			default:
				break;
			}
		}
	};

	@Override
	public void onResult(int what, int loss, int delay) {
		Log.d("big", "onResult-->" + what + " " + loss + " " + delay);
		// Callbacks may arrive off the main thread, so results are posted rather than handled
		// here; loss goes in arg1 and delay in arg2.
		Message message = mHandler.obtainMessage(what);
		message.arg1 = loss;
		message.arg2 = delay;
		mHandler.sendMessage(message);
	}

	@Override
	public void onTimeout(int what) {
		Log.d("big", "onTimeout-->" + what);
		Message message = mHandler.obtainMessage(what);
		// A timeout counts as total loss; arg2 stays 0, so this step's delay is recorded as 0.
		message.arg1 = 100;
		mHandler.sendMessage(message);
	}

	@Override
	public void onException(int what) {
		Log.d("big", "onException-->" + what);
		Message message = mHandler.obtainMessage(what);
		message.arg1 = 100;
		mHandler.sendMessage(message);
	}

	class MyAdapter extends ArrayAdapter<CheckInfo> {
		public MyAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckInfo info = getItem(position);
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder kept in their tag instead of looking the views up
			// again.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_connect, null);
				holder = new ViewHolder();
				holder._checking = convertView.findViewById(R.id.connect_item_checking);
				holder._result = convertView.findViewById(R.id.connect_item_result);
				holder._dec = (TextView) convertView.findViewById(R.id.connect_item_dec);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder._dec.setText(info.getText());
			holder._checking.setVisibility(info.isChecking() ? View.VISIBLE : View.INVISIBLE);
			holder._result.setVisibility(info.isChecking() ? View.INVISIBLE : View.VISIBLE);
			// The three results map onto states of the result view: PASS sets enabled, WARN sets
			// pressed, and FAIL leaves both off.
			holder._result.setEnabled(info.getResult() == CheckInfo.CheckResult.PASS);
			holder._result.setPressed(info.getResult() == CheckInfo.CheckResult.WARN);
			return convertView;
		}
	}

	private class ViewHolder {
		TextView _dec;
		View _checking;
		View _result;
	}
}
