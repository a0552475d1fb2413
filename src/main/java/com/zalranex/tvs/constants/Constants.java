/*
 * Central constants for an ad client: server URLs, storage folders, event and click codes, report
 * key names, and the ad and material type enums. Every URL getter checks
 * TvBlackDebug.isDebugMode() at the moment it is called. So a change to debug mode at runtime
 * changes the URLs built after it. Several host strings are produced by TvBlackDes3Util.decodeDes3
 * while the class initializes. The user agent string and the Google Play flag are the only mutable
 * shared state.
 */
package com.zalranex.tvs.constants;

import com.zalranex.tvs.utils.TvBlackDebug;
import com.zalranex.tvs.utils.encrypt.TvBlackDes3Util;

public class Constants
{
    public static final String OS = "0";
    public static final String CORRECT_CODE = "0";

    public static final String VERSION = "androidSplash1.0.9.0";
    /**
     * Decoded once, when Constants is first loaded, so touching any constant here also runs the
     * decoder.
     */
    public static final String FILE_CONFIG = TvBlackDes3Util.decodeDes3("");

    public static final int UUID_LENGTH = 32;
    /**
     * A public mutable static that any caller can overwrite. It starts empty and has no locking
     * around reads or writes.
     */
    public static String ua = "";


    public static final String KEY_CHANNEL = "ChannelID";
    public static final String KEY_GAMEID = "GameID";
    // 是否使用mm计费sdk的标志
    public static final String KEY_USE_MM_CHANNEL = "USE_MM_CHANNEL";
    // 渠道名称和gameid的标签
    public static final String NODE_CHANNEL_GAMEID = "infos";

    /**
     * A boxed Boolean with default false. The setter accepts any value, including null, and the
     * getter returns it unchanged, so callers that unbox it rely on nobody having stored null.
     */
    private static Boolean IS_GOOGLEPLAY_VERSION = false;	// 是否Google play 版本

    public static Boolean getIsGooglePlayVersion() {
        return IS_GOOGLEPLAY_VERSION;
    }

    public static void setIsGooglePlayVersion(Boolean isGooglePlayVersion) {
        Constants.IS_GOOGLEPLAY_VERSION = isGooglePlayVersion;
    }

    /**
     * Key names for event report values. Most keys end in "_val", but the two click-up keys use a
     * different pattern, so code that matches keys by suffix would not see them.
     */
    public static final class macro
    {
        // 点击事件坐标
        public static final String CLICK_DOWN_X = "clickX_val";
        public static final String CLICK_DOWN_Y = "clickY_val";
        // 点击事件时间段
        public static final String CLICK_PERIOD_TIME = "clickPeriod_val";
        // 显示效果
        public static final String DISP_STATUS = "dispStatus_val";
        // 显示时长
        public static final String DISP_TIME = "dispTime_val";
        // 本次事件的类型
        public static final String EVENT_TYPE = "eventType_val";
        // 执行结果
        public static final String RESULT = "result_val";
        // 执行结果描述
        public static final String RESULT_REASON = "resultReason_val";

        // 屏幕状态
        public static final String SCREEN_STATUS = "screenStatus_val";
        public static final String SHOW_AREA_HEIGHT = "showAreaHeight_val";
        public static final String SHOW_AREA_WIDTH = "showAreaWidth_val";
        // 广告显示时段
        public static final String SHOW_PERIOD_TIME = "showPeriod_val";
        // 点击抬起坐标
        public static final String CLICK_UP_X = "TvBlack_ADSERVICE_CLICK_UP_X";
        public static final String CLICK_UP_Y = "TvBlack_ADSERVICE_CLICK_UP_Y";
    }

    /**
     * The codes run 0 to 10 in declaration order, so each code equals its ordinal. No reverse
     * lookup by code is defined here, unlike materielType.
     */
    public enum AD_Type {
        AD_Banner(0, "Banner"),
        AD_Instl(1, "插屏"),
        AD_Splash(2, "开屏"),
        AD_Native(3,"原生信息流"),
        AD_Video(4,"激励视频"),
        AD_Screen(5,"屏保"),
        AD_Patch(6,"映前视频"),
        AD_Pause(7,"暂停"),
        AD_Quit(8,"内容退出"),
        AD_AppQuit(9,"退出应用"),
        AD_ContentSuspend(10,"内容悬浮");
        private int code;
        private String msg;

        private AD_Type(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

    }

    /**
     * Each ad getter builds host + "ott/2.0/" + action. For example, in release mode getInitUrl()
     * yields HOST_AD + "ott/2.0/init". Most getters share the "get" action, so they return the
     * same URL.
     */
    public static final class url
    {
        // debug环境
        private static String HOST_AD_TEST_EXTERNAL = TvBlackDes3Util.decodeDes3("");
        /**
         * Static fields initialize in text order, so this copy works only because the external
         * test host is assigned on the line above. Moving this line above it would copy null.
         */
        private static String HOST_AD_TEST = HOST_AD_TEST_EXTERNAL;

        // release 环境
        private static String HOST_AD = TvBlackDes3Util.decodeDes3("");
        static {
            // Runs right after HOST_AD is assigned and rewrites every occurrence of the first host
            // text into the second. If the decoded value does not contain that text, it stays
            // unchanged.
            HOST_AD = HOST_AD.replace("ad.vendor.example", "ad.partner.example");
        }
        private static final String AD_URL_2 = "ott/2.0/";

        /**
         * The merge URLs use their own hosts and skip the "ott/2.0/" path that the ad getters add.
         */
        private static final String MERGE_URL = TvBlackDes3Util.decodeDes3("");
        private static final String MERGE_TEST_URL = TvBlackDes3Util.decodeDes3("");

        public static String getAdUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "get";
        }

        public static String getBannerUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "get";
        }

        public static String getEvent_reportUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "report";
        }

        public static String getInitUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "init";
        }

        public static String getInterstitialUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "get";
        }

        public static String getMediaEvent_chanalreportUrl(){
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "report";
        }

        public static String getMediaEvent_reportUrl(){
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "evReport";
        }

        public static String getMediaUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "get";
        }

        /**
         * 返回合并配置URL
         */
        public static String getMergeUrl() {
        	// Unlike the ad getters, this one adds a leading slash, giving MERGE_URL + "/config".
        	// So the decoded merge hosts are expected to lack a trailing slash.
        	return (TvBlackDebug.isDebugMode()  ? MERGE_TEST_URL : MERGE_URL)+"/config";
        }

        public static String getPatchUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "get";
        }

        public static String getScreenUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "get";
        }

        public static String getSplashUrl() {
            return (TvBlackDebug.isDebugMode() ? HOST_AD_TEST : HOST_AD) + AD_URL_2 + "get";
        }
    }

    public static final class dir
    {
        /**
         * Every folder below is nested under this root and ends with "/", so a file name can be
         * appended directly. For example, DIR_IMAGE is "/tvblack/tvblackAD/image/".
         */
        private static final String HOST_DIR = "/tvblack/tvblackAD/";
        public static final String DIR_IMAGE = HOST_DIR + "image/";
        public static final String DIR_MEDIA = HOST_DIR + "media/";
        public static final String DIR_LOG = HOST_DIR + "log/";
        public static final String DIR_APK = HOST_DIR + "apk/";
        public static final String HTML_TEMP = HOST_DIR + "html/";
        public static final String IMAGE_CACHE = HOST_DIR + "cache/";
        public static final String VIDEO_CACHE = HOST_DIR + "vediocache/";
    }

    public static final class clicktype
    {
        /**
         * The three click types keep codes 1 to 3. None of them uses 0.
         */
        public static final int CLICK_TYPE_DOWNLOAD = 1;// 下载
        public static final int CLICK_TYPE_EXPLORER = 2;// 浏览器

        public static final int CLICK_TYPE_SYSTEM_EXPLORER = 3;// 系统浏览器
    }

    public static final class eventtype
    {
        /**
         * These event codes are not declared in numeric order, and 7 and 8 are absent. Compare
         * events by these constants rather than by position or range.
         */
        public static final int AD_EVENT_SHOW = 0;
        public static final int AD_EVENT_SHOW_COMPLETE = 3;
        public static final int AD_EVENT_CLICK = 1;
        public static final int AD_EVENT_START_DOWNLOAD = 2;
        public static final int AD_EVENT_DOWNLOAD_COMPLATE = 4;
        public static final int AD_EVENT_ACTIVE = 5;
        public static final int AD_EVENT_CANCEL = 6;
        
        /**
         * The request and outcome codes 9 to 12 are separate from the show, click and download
         * codes 0 to 6.
         */
        public static final int AD_EVENT_REQUEST = 9;
        public static final int AD_EVENT_SHOW_CHANCE = 10;//可展示次数
        public static final int AD_EVENT_DISMISS = 11;    //主动取消广告
        public static final int AD_EVENT_ERROR = 12;      //广告报错
        
        /**
         * The media events 13 to 19 form their own contiguous block.
         */
        public static final int AD_EVENT_MEDIA_PLAY = 13;
        public static final int AD_EVENT_MEDIA_PLAYCOMPLETE = 14;
        public static final int AD_EVENT_MEDIA_REPLAY = 15;
        public static final int AD_EVENT_MEDIA_DISMISS = 16;
        public static final int AD_EVENT_MEDIA_PAGESHOW = 17;
        public static final int AD_EVENT_MEDIA_PAGECLICK = 18;
        public static final int AD_EVENT_MEDIA_PAGEDOWNLOAD = 19;
    }

    /**
     * As in AD_Type, the codes 0 to 11 match declaration order. A new constant also needs a
     * matching case in valueOf(int) below.
     */
    public enum materielType {
        MATERIEL_TYPE_IMG(0, "图片"),						// 静态图片
        MATERIEL_TYPE_IMAG_TEXT(1, "图文"),					// 图文
        MATERIEL_TYPE_TEXT(2, "文本"),						// 文本
        MATERIEL_TYPE_VIDEO(3, "视频"),						// 视频
        MATERIEL_TYPE_HTML(4, "html"),						// html
        MATERIEL_TYPE_OTHER(5, "其他"),						// 其他
        MATERIEL_TYPE_HTMLURL(6, "htmlUrl"),
        MATERIEL_TYPE_NATIVE(7, "原生 "),
        MATERIEL_TYPE_HTML5(8, "H5"),
        MATERIEL_TYPE_RICHMEDIA(9, "富媒体"),
        MATERIEL_TYPE_INTERACTIVE(10, "可交互"),
        MATERIEL_TYPE_GIF(11, "gif");	
        private int code;
        private String msg;
        materielType(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
        /**
         * This overloads the compiler-generated valueOf(String) and maps a numeric code to its
         * constant through the switch. For example, valueOf(3) gives MATERIEL_TYPE_VIDEO, while
         * valueOf(12) or valueOf(-1) reaches default and returns null, so callers must check for
         * null before use.
         */
        public static materielType valueOf(int code) {
            switch(code){
            case 0:
            	return materielType.MATERIEL_TYPE_IMG;
            case 1:
            	return materielType.MATERIEL_TYPE_IMAG_TEXT;
            case 2:
            	return materielType.MATERIEL_TYPE_TEXT;
            case 3:
            	return materielType.MATERIEL_TYPE_VIDEO;
            case 4:
            	return materielType.MATERIEL_TYPE_HTML;
            case 5:
            	return materielType.MATERIEL_TYPE_OTHER;
            case 6:
            	return materielType.MATERIEL_TYPE_HTMLURL;
            case 7:
            	return materielType.MATERIEL_TYPE_NATIVE;
            case 8:
            	return materielType.MATERIEL_TYPE_HTML5;
            case 9:
            	return materielType.MATERIEL_TYPE_RICHMEDIA;
            case 10:
            	return materielType.MATERIEL_TYPE_INTERACTIVE;
            case 11:
            	return materielType.MATERIEL_TYPE_GIF;
            default:return null;
            }
        }
    }

}
