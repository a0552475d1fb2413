/*
 * Holds one ad report record: ad and request identifiers, display and screen state, show and click
 * periods, result codes, a click-area map and tracker URL lists. Callers fill it through one of
 * two constructors plus setters and read it through getters. The four URL fields store raw JSON
 * array text, and each getter decodes that text into a new String array on every call, so
 * unparsable text only shows up when it is read. For the record to serialize, the map held in
 * clickArea must itself be serializable.
 */
package com.zalranex.tvs.entity;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportEntity implements Serializable {

	/**
	 * A fixed version id keeps serialized records readable as long as the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String adId;

	private String appKey;

	/**
	 * Neither constructor sets lat or lon, so they stay null until setLat or setLon is called.
	 */
	private String lat;

	private String lon;

	private int type;

	/**
	 * This and the other tracker URL fields hold JSON array text, not a single URL. Nothing checks
	 * the text when it is stored.
	 */
	private String displayTrackerUrl;

	private String clickTrackerUrl;

	private String displayOverTrackerUrl;

	/**
	 * The map is kept by reference, so later changes made by the caller are visible through
	 * getClickArea.
	 */
	private Map<String, String> clickArea;

	private String uuid;

	private String initBackData;

	private String requestBackData;

	private String requestId;

	private int dispTime;

	private int dispStatus;

	private int screenStatus;

	private long clickPeriod;

	private long showPeriod;

	private int result;

	private int resultReason;
	
	private String targetPageShowUrl;

	/**
	 * This constructor leaves displayOverTrackerUrl and targetPageShowUrl null, so their getters
	 * return empty arrays. Here clickPeriod comes before showPeriod.
	 */
	public ReportEntity(String appKey, String uuid, String requestId,
			String adId, int type, int screenStatus, int dispTime,
			int dispStatus, String initBackData, String requestBackData,
			String displayTrackerUrl, String clickTrackerUrl,
			Map<String, String> clickArea, long clickPeriod, long showPeriod,
			int result, int resultReason) {
		this.appKey = appKey;
		this.uuid = uuid;
		this.requestId = requestId;
		this.adId = adId;
		this.type = type;
		this.screenStatus = screenStatus;
		this.dispTime = dispTime;
		this.dispStatus = dispStatus;
		this.initBackData = initBackData;
		this.requestBackData = requestBackData;
		this.displayTrackerUrl = displayTrackerUrl;
		this.clickTrackerUrl = clickTrackerUrl;
		this.clickArea = clickArea;
		this.clickPeriod = clickPeriod;
		this.showPeriod = showPeriod;
		this.result = result;
		this.resultReason = resultReason;
	}

	/**
	 * Unlike the first constructor, this one takes showPeriod before clickPeriod. Both are long,
	 * so swapped arguments still compile without error.
	 */
	public ReportEntity(String appKey, String uuid, String requestId,
			String adId, int type, int screenStatus, int dispTime,
			int dispStatus, String initBackData, String requestBackData,
			String displayTrackerUrl, String clickTrackerUrl,String displayOverTrackerUrl,
			String targetPageShowUrl, Map<String, String> clickArea,
			long showPeriod, long clickPeriod, int result, int resultReason) {
		this.appKey = appKey;
		this.uuid = uuid;
		this.requestId = requestId;
		this.adId = adId;
		this.type = type;
		this.screenStatus = screenStatus;
		this.dispTime = dispTime;
		this.dispStatus = dispStatus;
		this.initBackData = initBackData;
		this.requestBackData = requestBackData;
		this.displayTrackerUrl = displayTrackerUrl;
		this.clickTrackerUrl = clickTrackerUrl;
		this.displayOverTrackerUrl = displayOverTrackerUrl;
		this.targetPageShowUrl = targetPageShowUrl;
		this.clickArea = clickArea;
		this.clickPeriod = clickPeriod;
		this.showPeriod = showPeriod;
		this.result = result;
		this.resultReason = resultReason;
	}

	public String getAdId() {
		return adId;
	}

	public String getAppKey() {
		return appKey;
	}

	public Map<String, String> getClickArea() {
		return clickArea;
	}

	public long getClickPeriod() {
		return clickPeriod;
	}

	/**
	 * Decodes the stored JSON text into a new array. For example, ["a","b"] gives {"a","b"}. A
	 * null field is parsed as "[]" and gives length 0. A JSONException from the parse is caught
	 * and returns an empty array instead of propagating.
	 */
	public String[] getClickTrackerUrl() {
		try {
			String[] strings;
			JSONArray array = new JSONArray(clickTrackerUrl == null ? "[]" : clickTrackerUrl);
			strings = new String[array.length()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = array.getString(i);
			}
			return strings;
		} catch (JSONException e) {
			return new String[] {};
		}
	}

	public int getDispStatus() {
		return dispStatus;
	}

	public int getDispTime() {
		return dispTime;
	}

	/**
	 * Decodes the same way as getClickTrackerUrl. Only the second constructor sets this field,
	 * because it has no setter.
	 */
	public String[] getDisplayOverTrackerUrl() {
		try {
			String[] strings;
			JSONArray array = new JSONArray(displayOverTrackerUrl == null ? "[]" : displayOverTrackerUrl);
			strings = new String[array.length()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = array.getString(i);
			}
			return strings;
		} catch (JSONException e) {
			return new String[] {};
		}
	}

	/**
	 * Decodes the same way as getClickTrackerUrl, so null or unparsable text gives an empty array.
	 */
	public String[] getDisplayTrackerUrl() {
		try {
			String[] strings;
			JSONArray array = new JSONArray(displayTrackerUrl == null ? "[]" : displayTrackerUrl);
			strings = new String[array.length()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = array.getString(i);
			}
			return strings;
		} catch (JSONException e) {
			return new String[] {};
		}
	}

	public String getInitBackData() {
		return initBackData;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getRequestBackData() {
		return requestBackData;
	}

	public String getRequestId() {
		return requestId;
	}

	public int getResult() {
		return result;
	}

	public int getResultReason() {
		return resultReason;
	}

	public int getScreenStatus() {
		return screenStatus;
	}

	public long getShowPeriod() {
		return showPeriod;
	}

	

	/**
	 * Decodes the same way as getClickTrackerUrl. Only the second constructor assigns this field,
	 * because it has no setter.
	 */
	public String[] getTargetPageShowUrl() {
		try {
			String[] strings;
			JSONArray array = new JSONArray(targetPageShowUrl == null ? "[]" : targetPageShowUrl);
			strings = new String[array.length()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = array.getString(i);
			}
			return strings;
		} catch (JSONException e) {
			return new String[] {};
		}
	}

	public int getType() {
		return type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setClickArea(Map<String, String> clickArea) {
		this.clickArea = clickArea;
	}

	public void setClickPeriod(long clickPeriod) {
		this.clickPeriod = clickPeriod;
	}

	/**
	 * Stores the raw text unchanged. getClickTrackerUrl later expects it to be a JSON array.
	 */
	public void setClickTrackerUrl(String clickTrackerUrl) {
		this.clickTrackerUrl = clickTrackerUrl;
	}

	public void setDispStatus(int dispStatus) {
		this.dispStatus = dispStatus;
	}

	public void setDispTime(int dispTime) {
		this.dispTime = dispTime;
	}

	/**
	 * Like setClickTrackerUrl, this stores JSON array text that is only parsed on read.
	 */
	public void setDisplayTrackerUrl(String displayTrackerUrl) {
		this.displayTrackerUrl = displayTrackerUrl;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setRequestBackData(String requestBackData) {
		this.requestBackData = requestBackData;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setResultReason(int resultReason) {
		this.resultReason = resultReason;
	}

	public void setScreenStatus(int screenStatus) {
		this.screenStatus = screenStatus;
	}

	public void setShowPeriod(long showPeriod) {
		this.showPeriod = showPeriod;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
