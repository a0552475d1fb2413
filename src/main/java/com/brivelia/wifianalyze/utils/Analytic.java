/*
 * Sends usage statistics as HTTP GET requests, each posted to one shared handler so the network
 * work runs off the caller's thread. Register fetches a device id from the server and saves it
 * through PreferenceUtil. Both senders read that saved id on the calling thread and send nothing
 * until it passes Util.isValid, so Register must have stored an id first.
 */
package com.brivelia.wifianalyze.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.brivelia.wifianalyze.connect.AnalyticInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytic {
	
	private static Handler mHandler = null;
	
	// All analytic requests run on one background thread
	static {
		HandlerThread ht = new HandlerThread("WIFI_ANALYTIC");
		ht.start();
		mHandler = new Handler(ht.getLooper());
	}
	
	public static void sendPageData(final String vuid , final String pageName){
		if(Util.isValid(vuid)){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					String url = String.format("http://stats.example:8989/wifi/page?op=enter&vuid=%1$s&pageName=%2$s",vuid,pageName);
					Util.httpGet(url);
				}
			});
		}
	}
	
	/**
	 * Looks up the saved id here, on the caller's thread, then defers to the string overload.
	 */
	public static void sendPageData(Context context , final String pageName){
		String vuid = PreferenceUtil.getVUID(context);
		sendPageData(vuid, pageName);
	}
	
	// Requests a device id once and stores it when none is saved yet
	public static void Register(final Context context){
		String vuid = PreferenceUtil.getVUID(context);
		if(!Util.isValid(vuid)){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String url =  String.format("http://stats.example:8989/wifi/device?op=init&%1$s",Util.buildDeviceParams(context));
					String rs = Util.httpGet(url);
					try {
						JSONObject jo = new JSONObject(rs);
						// Only a "success" result stores the id taken from msg; on any other
						// result nothing is saved, so a later Register call asks again.
						if("success".equals(jo.optString("result"))){
							PreferenceUtil.setVUID(context, jo.optString("msg",""));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public static void sendConnectData(final Context context , final AnalyticInfo info){
		String vuid = PreferenceUtil.getVUID(context);
		if(Util.isValid(vuid)){
			// The id is put into info before posting, because the queued task formats
			// info.toString() later on the background thread.
			info.setVuid(vuid);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String url =  String.format("http://stats.example:8989/wifi/connect?op=connect_test&%1$s",info.toString());
					Util.httpGet(url);
				}
			});
		}
	}
	
}
