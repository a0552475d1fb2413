/*
 * Holds the fields of one analytics event and renders them in two forms. toString builds a list of
 * quoted key/value pairs that skips empty strings. toJson builds a JSONObject whose key names
 * partly differ from toString's. Setters only store values, and nothing is checked until one of
 * the two renderings runs.
 */
package com.brivelia.dev.common.analytics;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticInfo {

    /**
     * JSON keys toJson uses for the entry and topic fields; each is written only when its value is
     * non-empty.
     */
    public static final String ENTRY = "entry1";
    public static final String ENTRY_ID = "entry1Id";
    public static final String TOPIC = "topic";
    public static final String TOPIC_ID = "topicId";
    public static final String TOPIC_CID = "topicCid";
    public static final String TOPIC_TYPE = "topicType";

    private String analyticId; //事件ID
    private String action; //当前事件的用户行为(Key Action)
    private String data; //用于标识本次产生的数据
    private String currentPage; //当前事件产生时所在的页面
    private String prePage; //跳转前的界面
    private long startTime;
    private long endTime;
    private String verName; // versionName
    private String verCode; // versionCode
    private boolean isVip;
    private String ip;
    private String city;
    private String region;
    private String area;
    private boolean touch;
    private String pageCode;
    private String country;
    private String nameId;
    private String customUuid; //uuid
    private String anylstVer; //该事件埋点SDK的版本号
    private String session;
    private String isp;    //网络运营商名称
    private String entry;//入口
    private String entryId;//入口ID
    private String topic;//某一话题类型名称
    private String topicId;//某一话题类型的id
    private String topicCid;//某个话题下的子内容ID
    private String topicType;//某个话题下的子内容的播放类型
    private boolean ignoreEntry;

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    public String getAnalyticId() {
        return analyticId;
    }

    public void setAnalyticId(String analyticId) {
        this.analyticId = analyticId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public String getPrePage() {
        return prePage;
    }

    public void setPrePage(String prePage) {
        this.prePage = prePage;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isTouch() {
        return touch;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIsp() {
        return isp;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public String getCustomUuid() {
        return customUuid;
    }

    public void setCustomUuid(String customUuid) {
        this.customUuid = customUuid;
    }

    public String getAnylstVer() {
        return anylstVer;
    }

    public void setAnylstVer(String anylstVer) {
        this.anylstVer = anylstVer;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicCid() {
        return topicCid;
    }

    public void setTopicCid(String topicCid) {
        this.topicCid = topicCid;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public boolean isIgnoreEntry() {
        return ignoreEntry;
    }

    public void setIgnoreEntry(boolean ignoreEntry) {
        this.ignoreEntry = ignoreEntry;
    }

    /**
     * Writes "key":"value" followed by a comma, and only when value is non-null and non-empty; the
     * value is inserted verbatim. Example: key "city", value "X" appends "city":"X",.
     */
    private void append(StringBuilder sb, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append("\"");
            sb.append(key);
            sb.append("\"");
            sb.append(":");
            sb.append("\"");
            sb.append(value);
            sb.append("\"");
            sb.append(",");
        }
    }

    /**
     * Primitive fields are turned into strings first, so they are never empty and always appear.
     * Example: with only analyticId "a1" set, the result is
     * "analyticId":"a1","startTime":"0","endTime":"0","isVip":"false","touch":"false", with no
     * surrounding braces and a trailing comma. The topic fields are not part of this form.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, "analyticId", analyticId);
        append(sb, "action", action);
        append(sb, "data", data);
        append(sb, "currentPage", currentPage);
        append(sb, "prePage", prePage);
        append(sb, "startTime", String.valueOf(startTime));
        append(sb, "endTime", String.valueOf(endTime));
        append(sb, "verName", verName);
        append(sb, "verCode", verCode);
        append(sb, "isVip", String.valueOf(isVip));
        append(sb, "ip", ip);
        append(sb, "touch", String.valueOf(touch));
        append(sb, "country", country);
        append(sb, "area", area);
        append(sb, "region", region);
        append(sb, "city", city);
        append(sb, "isp", isp);
        // Output keys differ from field names here: customUuid goes out as "uuid", anylstVer as
        // "anylst_ver", and entryId as "entryID".
        append(sb, "uuid", customUuid);
        append(sb, "anylst_ver", anylstVer);
        append(sb, "session", session);
        append(sb, "entry", entry);
        append(sb, "entryID", entryId);
        return sb.toString();
    }

    /**
     * Wraps JSONObject.put so that a JSONException is printed instead of thrown, and toJson
     * carries on with the remaining keys. With Android's JSONObject, putting a null value removes
     * the key, so unset string fields are left out of the result.
     */
    public void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike toString, this form leaves out data, writes action as "keyAction", currentPage as
     * "page" and startTime as "time". It keeps isVip and touch as JSON booleans, while both
     * timestamps become strings. Empty but non-null strings in the first block are still written;
     * only the entry and topic fields are checked for emptiness.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        putJson(json, "analyticId", analyticId);
        putJson(json, "keyAction", action);
        putJson(json, "page", currentPage);
        putJson(json, "prePage", prePage);
        putJson(json, "time", String.valueOf(startTime));
        putJson(json, "endTime", String.valueOf(endTime));
        putJson(json, "verName", verName);
        putJson(json, "verCode", verCode);
        putJson(json, "isVip", isVip);
        putJson(json, "ip", ip);
        putJson(json, "touch", touch);
        putJson(json, "country", country);
        putJson(json, "area", area);
        putJson(json, "region", region);
        putJson(json, "city", city);
        putJson(json, "isp", isp);
        putJson(json, "uuid", customUuid);
        putJson(json, "anylstVer", anylstVer);
        putJson(json, "session", session);
        // Checked separately so that an empty entry or entry id is left out rather than written as
        // "".
        if (!TextUtils.isEmpty(entry)) {
            putJson(json, ENTRY, entry);
        }
        if (!TextUtils.isEmpty(entryId)) {
            putJson(json, ENTRY_ID, entryId);
        }
        // duration is added only when endTime is after startTime. Example: start 1000 and end 4500
        // write the number 3500, while equal or reversed times, including both still 0, write
        // nothing.
        if (endTime - startTime > 0) {
            putJson(json, "duration", endTime - startTime);
        }
        if (!TextUtils.isEmpty(topic)) {
            putJson(json, TOPIC, topic);
        }
        if (!TextUtils.isEmpty(topicId)) {
            putJson(json, TOPIC_ID, topicId);
        }
        if (!TextUtils.isEmpty(topicCid)) {
            putJson(json, TOPIC_CID, topicCid);
        }
        if (!TextUtils.isEmpty(topicType)) {
            putJson(json, TOPIC_TYPE, topicType);
        }
        return json;
    }
}
