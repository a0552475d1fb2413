/*
 * Holds one ad returned by the backend as a plain mutable bean: IDs, bid data, layout sizes,
 * download details, video settings and a set of tracker URL lists. Each tracker list is kept as a
 * single text field. Setters store that text unchecked, except two overloads that turn a String[]
 * into JSON-array text. The String[] getters parse the text as a JSON array on every call and give
 * an empty array, never null, when the field is null or cannot be parsed. The ad's environment
 * settings sit in a separate ADResponseConfig held by reference.
 */
package com.zalranex.tvs.entity;

import com.zalranex.tvs.constants.Constants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 后台返回的AD Response实体
 */
public class ADResponse {
    private String id;// 后台返回广告ID
    /**
     * Unlike the other tracker fields this one is public, so it can be written directly as well as
     * through setDisplayCloseTrackerUrl; getDisplayCloseTrackerUrl reads it either way.
     */
    public String displayCloseTrackerUrl;// 广告关闭上报连接

    /**
     * Parses the close-tracker text into an array; for example, text ["a","b"] gives {"a","b"},
     * and a null field is treated as "[]", giving length 0.
     */
    public String[] getDisplayCloseTrackerUrl() {
        try {
            // The text is parsed again on every call, so each call returns a new array that
            // reflects whatever the field holds at that moment.
            JSONArray trackerUrlJA = new JSONArray(displayCloseTrackerUrl == null ? "[]" : displayCloseTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                // A JSONException thrown here or by the constructor drops the partly filled array
                // and falls through to the empty result.
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // This getter prints the stack trace on bad JSON, while most of the other parse
            // getters ignore the exception without output.
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers can loop over the result without a null
        // check.
        return new String[0];
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String adId;// 广告位
    private String adm;// 媒体本码流(DSP Response)
    private String bidid;// 返回的请求的ID（DSP Response）
    private String requestId;// 请求ID(SSP Request)
    private String sspId;// SSP ID
    private String crid;// 广告的ID(DSP Response)
    private String cid;// DSP提供的活动ID(DSP Response)
    private String impid;// SSP可用来关联本次请求的其中一个广告，用来关联实例(SSP Request)
    private String url;// SSPUI资源
    private String resUrl;// 素材资源地址.
    private int closeButtonHeight;// 关闭按钮大小.
    private int closeButtonWidth;// 关闭按钮大小.
    private int closeButton_y;
    private int closeButton_w;
    private int forcedDisplayTime;// 物料强制播放时间
    private int closeButtonPosition;// 关闭按钮位置
    private int sleepTime;// 延迟
    private int adHeight;// 广告可显示的高.
    private int adWidth;// 广告可显示的宽.
    private int clickType;// 广告点击类型
    private String appStoreId;// 应用商店Id
    private String downloadPackageName;// 下载文件包名
    private int downloadVersion;// 下载的版本号
    private int preload;// 文件是否预加载
    private int supportPreDoload;// 是否支持预加载
    private String downloadFileName;// 下载文件名
    private String mediaPath;// 媒体存储地址
    private Constants.materielType materielType;// 素材类型
    private String orderId;// 订单ID
    private String nurl;// 胜出竞价通知地址(DSP Response)
    private String requestBackData;// 请求返回的数据（DSP Response）
    private int nbr;// 无广告原因(DSP Response)
    private String changeUrl;
    private int isalert;// 下载之前是否显示提示框
    private String html;// 如果是html广告，则把这个字段里的数据用html来显示
    private String uuid;

    /**
     * 视频相关
     */
    private int evShowDownloadButton;// 是否显示下载按钮
    private int evDispTime;// 点击下载按钮出现的时间
    private String evUrl;// 视频素材播放地址
    private int evOrientation;// 广告播放方向

    private int isServerSupport;

    public String getSspId() {
        return sspId;
    }

    public void setSspId(String sspId) {
        this.sspId = sspId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getNurl() {
        return nurl;
    }

    public void setNurl(String nurl) {
        this.nurl = nurl;
    }

    public String getRequestBackData() {
        return requestBackData;
    }

    public void setRequestBackData(String requestBackData) {
        this.requestBackData = requestBackData;
    }

    public int getNbr() {
        return nbr;
    }

    public void setNbr(int nbr) {
        this.nbr = nbr;
    }

    public String getChangeUrl() {
        return changeUrl;
    }

    public void setChangeUrl(String changeUrl) {
        this.changeUrl = changeUrl;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public int getPreload() {
        return preload;
    }

    public void setPreload(int preload) {
        this.preload = preload;
    }

    public String getImpid() {
        return impid;
    }

    public void setImpid(String impid) {
        this.impid = impid;
    }

    public String getAppStoreId() {
        return appStoreId;
    }

    public void setAppStoreId(String appStoreId) {
        this.appStoreId = appStoreId;
    }

    public String getDownloadPackageName() {
        return downloadPackageName;
    }

    public void setDownloadPackageName(String downloadPackageName) {
        this.downloadPackageName = downloadPackageName;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public String getBidid() {
        return bidid;
    }

    public void setBidid(String bidid) {
        this.bidid = bidid;
    }

    public String getCrid() {
        return crid;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Returns the stored display-tracker text as it is, which may be null or not valid JSON;
     * getDisplayTrackerUrl gives the parsed form.
     */
    public String getDisplayTrackerUrlString() {
        return displayTrackerUrl;
    }

    /**
     * Same parse as the close-tracker getter: null becomes "[]" and gives length 0, and text that
     * is not a JSON array, such as a,b, gives length 0 with no output.
     */
    public String[] getDisplayTrackerUrl() {
        try {
            JSONArray trackerUrlJA = new JSONArray(displayTrackerUrl == null ? "[]" : displayTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }
        return new String[0];
    }

    /**
     * Turns the array into JSON-array text that getDisplayTrackerUrl can read back; {"a","b"} is
     * stored as ["a","b"].
     */
    public void setDisplayTrackerUrl(String[] displayTrackerUrls) {
        JSONArray trackerUrlJA = new JSONArray();
        try {
            // A null array throws NullPointerException on .length, which the catch below handles.
            for (int i = 0; i < displayTrackerUrls.length; i++) {
                trackerUrlJA.put(displayTrackerUrls[i]);
            }
            this.displayTrackerUrl = trackerUrlJA.toString();
        } catch (Exception e) {
            // Any failure sets the field to "[]" instead of keeping its earlier text, so a failed
            // call clears the display trackers.
            this.displayTrackerUrl = "[]";
        }

    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    private String requestTrackerUrl;// 请求上报连接

    /**
     * Parses the request-tracker text the same way; because setRequestTrackerUrl stores text
     * without checking it, bad text only shows up here as an empty array.
     */
    public String[] getRequestTrackerUrl() {
        try {
            JSONArray trackerUrlJA = new JSONArray(requestTrackerUrl == null ? "[]" : requestTrackerUrl);

            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }
        return new String[0];
    }

    public void setRequestTrackerUrl(String requestTrackerUrl) {
        this.requestTrackerUrl = requestTrackerUrl;
    }

    /**
     * Returns the config reference exactly as it was set; it is null until setConfig is called.
     */
    public ADResponseConfig getConfig() {
        return config;
    }

    public void setConfig(ADResponseConfig config) {
        this.config = config;
    }

    /**
     * Every tracker field below except displayOverTrackerUrl is read back through a getter that
     * parses it as a JSON array, so each should hold JSON-array text.
     */
    private String displayTrackerUrl;// 显示上报连接
    private String clickdownloadTrackerUrl;// 点击下载上报连接
    private String downloadedTrackerUrl;// 下载结束上报连接
    private String adactivateTrackerUrl;// 激活结束上报连接
    private String reDisplayTrackerUrl;// 切换后显示上报连接
    private String displayingClickTrackerUrl;// 展示期间点击上报连接
    private String displayingDownloadTrackerUrl;// 展示期间下载上报连接
    private String displayStartTrackerUrl;// 广告展示开始上报连接
    private String displayFinishTrackerUrl;// 广告展示完毕上报连接
    private String displayOverTrackerUrl;
    private String adDownLoadCancelTrackerUrl;// 广告下载取消上报
    private String downLoadFromInfoTrackerUrl;
    private String showChanceTrackerUrl;
    private String targetPageShowUrl;// 落地页显示
    private String targetCloseTrackerUrl;// 落地页关闭回调

    /**
     * Stores the text as given; it is parsed only when getDisplayCloseTrackerUrl is called.
     */
    public void setDisplayCloseTrackerUrl(String displayCloseTrackerUrl) {
        this.displayCloseTrackerUrl = displayCloseTrackerUrl;
    }

    /**
     * Raw, unparsed form of the landing-page-show tracker text.
     */
    public String getTargetPageShowUrlString() {
        return targetPageShowUrl;
    }

    /**
     * Landing-page-show trackers, parsed from JSON-array text; a null field or bad text gives an
     * empty array.
     */
    public String[] getTargetPageShowUrl() {
        try {
            JSONArray trackerUrlJA = new JSONArray(targetPageShowUrl == null ? "[]" : targetPageShowUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }
        return new String[0];
    }

    public void setTargetPageShowUrl(String targetPageShowUrl) {
        this.targetPageShowUrl = targetPageShowUrl;
    }

    /**
     * Like the close-tracker getter, this one prints the stack trace when the text fails to parse,
     * then returns an empty array.
     */
    public String[] getTargetCloseTrackerUrl() {

        try {
            JSONArray trackerUrlJA = new JSONArray(targetCloseTrackerUrl == null ? "[]" : targetCloseTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }

            return trackerUrls;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    public void setTargetCloseTrackerUrl(String targetCloseTrackerUrl) {
        this.targetCloseTrackerUrl = targetCloseTrackerUrl;
    }

    /**
     * Download-cancel trackers, parsed the same way; a parse failure gives length 0 without
     * output.
     */
    public String[] getAdDownLoadCancelTrackerUrl() {
        try {
            JSONArray trackerUrlJA = new JSONArray(adDownLoadCancelTrackerUrl == null ? "[]" : adDownLoadCancelTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    public void setAdDownLoadCancelTrackerUrl(String adDownLoadCancelTrackerUrl) {
        this.adDownLoadCancelTrackerUrl = adDownLoadCancelTrackerUrl;
    }

    /**
     * Parses downLoadFromInfoTrackerUrl with the same null-to-"[]" and failure-to-empty rules.
     */
    public String[] getDownLoadFromInfoTrackerUrl() {
        try {
            JSONArray trackerUrlJA = new JSONArray(downLoadFromInfoTrackerUrl == null ? "[]" : downLoadFromInfoTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    public void setDownLoadFromInfoTrackerUrl(String downLoadFromInfoTrackerUrl) {
        this.downLoadFromInfoTrackerUrl = downLoadFromInfoTrackerUrl;
    }

    /**
     * Parses showChanceTrackerUrl; each call builds a new array from the current text.
     */
    public String[] getShowChanceTrackerUrl() {
        try {
            JSONArray trackerUrlJA = new JSONArray(showChanceTrackerUrl == null ? "[]" : showChanceTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    public void setShowChanceTrackerUrl(String showChanceTrackerUrl) {
        this.showChanceTrackerUrl = showChanceTrackerUrl;
    }

    /**
     * displayOverTrackerUrl has only this raw-text getter, so any parsing of it is left to the
     * caller.
     */
    public String getDisplayOverTrackerUrlString() {
        return displayOverTrackerUrl;
    }

    public void setDisplayOverTrackerUrl(String displayOverTrackerUrl) {
        this.displayOverTrackerUrl = displayOverTrackerUrl;
    }

    /**
     * Stores unchecked text, while the String[] overload above builds the text itself; whichever
     * is called last decides the field's value.
     */
    public void setDisplayTrackerUrl(String displayTrackerUrl) {

        this.displayTrackerUrl = displayTrackerUrl;

    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public int getCloseButtonHeight() {
        return closeButtonHeight;
    }

    public void setCloseButtonHeight(int closeButtonHeight) {
        this.closeButtonHeight = closeButtonHeight;
    }

    public int getCloseButtonWidth() {
        return closeButtonWidth;
    }

    public void setCloseButtonWidth(int closeButtonWidth) {
        this.closeButtonWidth = closeButtonWidth;
    }

    public int getCloseButton_y() {
        return closeButton_y;
    }

    public void setCloseButton_y(int closeButton_y) {
        this.closeButton_y = closeButton_y;
    }

    public int getCloseButton_w() {
        return closeButton_w;
    }

    public void setCloseButton_w(int closeButton_w) {
        this.closeButton_w = closeButton_w;
    }

    public int getCloseButtonPosition() {
        return closeButtonPosition;
    }

    public void setCloseButtonPosition(int closeButtonPosition) {
        this.closeButtonPosition = closeButtonPosition;
    }

    public int getForcedDisplayTime() {
        return forcedDisplayTime;
    }

    public void setForcedDisplayTime(int forcedDisplayTime) {
        this.forcedDisplayTime = forcedDisplayTime;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public Constants.materielType getMaterielType() {
        return materielType;
    }

    public void setMaterielType(Constants.materielType materielType) {
        this.materielType = materielType;
    }

    /**
     * Parses the tracker list for clicks during display; on bad JSON it prints the stack trace and
     * returns an empty array.
     */
    public String[] getDisplayingClickTrackerUrl() {
        JSONArray trackerUrlJA;
        try {
            trackerUrlJA = new JSONArray(displayingClickTrackerUrl == null ? "[]" : displayingClickTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new String[0];
    }

    public void setDisplayingClickTrackerUrl(String displayingClickTrackerUrl) {
        this.displayingClickTrackerUrl = displayingClickTrackerUrl;
    }

    /**
     * Same parse for the list for downloads during display, also printing the stack trace on
     * failure.
     */
    public String[] getDisplayingDownloadTrackerUrl() {
        JSONArray trackerUrlJA;
        try {
            trackerUrlJA = new JSONArray(displayingDownloadTrackerUrl == null ? "[]" : displayingDownloadTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new String[0];
    }

    public void setDisplayingDownloadTrackerUrl(String displayingDownloadTrackerUrl) {
        this.displayingDownloadTrackerUrl = displayingDownloadTrackerUrl;
    }

    /**
     * Display-start trackers; null or unparseable text gives an empty array.
     */
    public String[] getDisplayStartTrackerUrl() {

        try {
            JSONArray trackerUrlJA = new JSONArray(displayStartTrackerUrl == null ? "[]" : displayStartTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }
        return new String[0];
    }

    public void setDisplayStartTrackerUrl(String displayStartTrackerUrl) {
        this.displayStartTrackerUrl = displayStartTrackerUrl;
    }

    /**
     * Display-finish trackers, parsed with the same rules as display start.
     */
    public String[] getDisplayFinishTrackerUrl() {

        try {
            JSONArray trackerUrlJA = new JSONArray(displayFinishTrackerUrl == null ? "[]" : displayFinishTrackerUrl);
            String[] trackerUrls = new String[trackerUrlJA.length()];
            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }
            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    public void setDisplayFinishTrackerUrl(String displayFinishTrackerUrl) {
        this.displayFinishTrackerUrl = displayFinishTrackerUrl;
    }

    /**
     * Activation trackers parsed from JSON-array text; each element is read with getString.
     */
    public String[] getAdactivateTrackerUrl() {
        JSONArray trackerUrlJA;
        try {
            trackerUrlJA = new JSONArray(adactivateTrackerUrl == null ? "[]" : adactivateTrackerUrl);

            String[] trackerUrls = new String[trackerUrlJA.length()];

            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }

            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    public void setAdactivateTrackerUrl(String adactivateTrackerUrl) {
        this.adactivateTrackerUrl = adactivateTrackerUrl;
    }

    /**
     * Parses clickTrackerUrl, which either setClickTrackerUrl overload may have written; both
     * forms end up here as JSON-array text or raw caller text.
     */
    public String[] getClickTrackerUrl() {
        JSONArray trackerUrlJA;
        try {
            trackerUrlJA = new JSONArray(clickTrackerUrl == null ? "[]" : clickTrackerUrl);

            String[] trackerUrls = new String[trackerUrlJA.length()];

            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }

            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    /**
     * Raw click-tracker text, as stored by the last setter call, possibly null.
     */
    public String getClickTrackerUrlString() {
        return clickTrackerUrl;
    }

    public void setClickTrackerUrl(String clickTrackerUrl) {
        this.clickTrackerUrl = clickTrackerUrl;
    }

    /**
     * Works like setDisplayTrackerUrl(String[]): {"a"} is stored as ["a"], and a null array leads
     * to "[]", replacing the earlier value.
     */
    public void setClickTrackerUrl(String[] clickTrackerUrls) {
        try {
            JSONArray trackerUrlJA = new JSONArray();

            for (int i = 0; i < clickTrackerUrls.length; i++) {
                trackerUrlJA.put(clickTrackerUrls[i]);
            }

            this.clickTrackerUrl = trackerUrlJA.toString();
        } catch (Exception e) {
            this.clickTrackerUrl = "[]";
        }

    }

    /**
     * Click-to-download trackers, parsed the same way as the other lists.
     */
    public String[] getClickdownloadTrackerUrl() {
        JSONArray trackerUrlJA;
        try {
            trackerUrlJA = new JSONArray(clickdownloadTrackerUrl == null ? "[]" : clickdownloadTrackerUrl);

            String[] trackerUrls = new String[trackerUrlJA.length()];

            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }

            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    /**
     * Download-finished trackers; each call parses the text again into a new array.
     */
    public String[] getDownloadedTrackerUrl() {
        JSONArray trackerUrlJA;
        try {
            trackerUrlJA = new JSONArray(downloadedTrackerUrl == null ? "[]" : downloadedTrackerUrl);

            String[] trackerUrls = new String[trackerUrlJA.length()];

            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }

            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    public void setDownloadedTrackerUrl(String downloadedTrackerUrl) {
        this.downloadedTrackerUrl = downloadedTrackerUrl;
    }

    public void setClickdownloadTrackerUrl(String clickdownloadTrackerUrl) {
        this.clickdownloadTrackerUrl = clickdownloadTrackerUrl;
    }

    /**
     * Redisplay trackers; a null field or malformed text gives an empty array.
     */
    public String[] getReDisplayTrackerUrl() {
        JSONArray trackerUrlJA;
        try {
            trackerUrlJA = new JSONArray(reDisplayTrackerUrl == null ? "[]" : reDisplayTrackerUrl);

            String[] trackerUrls = new String[trackerUrlJA.length()];

            for (int i = 0; i < trackerUrls.length; i++) {
                trackerUrls[i] = trackerUrlJA.getString(i);
            }

            return trackerUrls;
        } catch (JSONException e) {
            // 解析失败时返回空数组
        }

        return new String[0];
    }

    public void setReDisplayTrackerUrl(String reDisplayTrackerUrl) {
        this.reDisplayTrackerUrl = reDisplayTrackerUrl;
    }

    /**
     * Declared after its accessors; Java allows field use before the declaration, so the order has
     * no effect.
     */
    private String clickTrackerUrl;// 点击上报连接
    private ADResponseConfig config; // 广告环境配置

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Starts false and changes only through setIsDisplayingDownload; within this class nothing
     * links it to displayingDownloadTrackerUrl.
     */
    private boolean isDisplayingDownload = false;

    public boolean isDisplayingDownload() {
        return isDisplayingDownload;
    }

    public void setIsDisplayingDownload(boolean download) {
        isDisplayingDownload = download;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public int getIsalert() {
        return isalert;
    }

    public void setIsalert(int isalert) {
        this.isalert = isalert;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getEvShowDownloadButton() {
        return evShowDownloadButton;
    }

    public void setEvShowDownloadButton(int evShowDownloadButton) {
        this.evShowDownloadButton = evShowDownloadButton;
    }

    public int getEvDispTime() {
        return evDispTime;
    }

    public void setEvDispTime(int evDispTime) {
        this.evDispTime = evDispTime;
    }

    public String getEvUrl() {
        return evUrl;
    }

    public void setEvUrl(String evUrl) {
        this.evUrl = evUrl;
    }

    public int getSupportPreDoload() {
        return supportPreDoload;
    }

    public void setSupportPreDoload(int supportPreDoload) {
        this.supportPreDoload = supportPreDoload;
    }

    public int getEvOrientation() {
        return evOrientation;
    }

    public void setEvOrientation(int evOrientation) {
        this.evOrientation = evOrientation;
    }

    public int getIsServerSupport() {
        return isServerSupport;
    }

    public void setIsServerSupport(int isServerSupport) {
        this.isServerSupport = isServerSupport;
    }

    public int getDownloadVersion() {
        return downloadVersion;
    }

    public void setDownloadVersion(int downloadVersion) {
        this.downloadVersion = downloadVersion;
    }

}
