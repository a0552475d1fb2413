/*
 * Describes one download: IDs that tie it to its request and ad, the resource URL, the storage
 * path, a status and two tracker lists. Each list is held as a String[], and S-suffixed accessors
 * also let it pass through one comma-separated string. The getter joins the array with commas, and
 * the setter splits the string back into an array. The rest of the class is plain getters and
 * setters with no checks.
 */
package com.zalranex.tvs.entity;

/**
 * 下载对象
 */
public class DownloadListItem {

    /**
     * Leaves every field null or 0, to be filled through the setters.
     */
    public DownloadListItem() {

    }

    /**
     * Sets every field except packagename and id; the arrays are kept by reference, so later
     * changes to the caller's arrays show through here.
     */
    public DownloadListItem(String downloadid, String adid, String requestid, String requestBackData, String resurl, String path,
            int status, String changeUrl, String adactivateTrackerUrl[], String[] downloadedTrackerUrl) {
        this.downloadid = downloadid;
        this.adid = adid;
        this.requestid = requestid;
        this.requestbackdata = requestBackData;
        this.resurl = resurl;
        this.path = path;
        this.status = status;
        this.changeUrl = changeUrl;
        this.adactivateTrackerUrl = adactivateTrackerUrl;
        this.downloadedTrackerUrl = downloadedTrackerUrl;
    }

    private String downloadid;// 下载ID(SSP Request)

    public String getDownloadid() {
        return downloadid;
    }

    public void setDownloadid(String downloadid) {
        this.downloadid = downloadid;
    }

    private String requestid;// 请求ID(SSP Request)

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    private String adid;// 广告位(SSP Response)

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    private String requestbackdata;// 请求返回的数据（DSP Response）

    public String getRequestbackdata() {
        return requestbackdata;
    }

    public void setRequestbackdata(String requestbackdata) {
        this.requestbackdata = requestbackdata;
    }

    private String resurl;// 素材资源地址

    public String getResurl() {
        return resurl;
    }

    public void setResurl(String resurl) {
        this.resurl = resurl;
    }

    private String packagename;// 包名

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    private int status;// 下载状态

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private int id;// 下载数据库id值

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String changeUrl;

    public String getChangeUrl() {
        return changeUrl;
    }

    public void setChangeUrl(String changeUrl) {
        this.changeUrl = changeUrl;
    }

    private String[] adactivateTrackerUrl;// 激活结束上报连接

    public String[] getAdactivateTrackerUrl() {
        return adactivateTrackerUrl;
    }

    /**
     * Joins the activation trackers by putting "," before each element and then dropping the first
     * character; {"a","b"} becomes ",a,b" and then "a,b", and an empty array gives "".
     */
    public String getAdactivateTrackerUrlS() {
        String result = "";
        try {
            // A null array throws NullPointerException here; it is caught below, and the method
            // returns "".
            if (adactivateTrackerUrl.length != 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String s : adactivateTrackerUrl) {
                    stringBuilder.append("," + s);
                }
                String tmp = stringBuilder.toString();
                result = tmp.substring(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setAdactivateTrackerUrl(String adactivateTrackerUrl[]) {
        this.adactivateTrackerUrl = adactivateTrackerUrl;
    }

    /**
     * Splits on commas, so "a,b" becomes {"a","b"}; a URL that itself holds a comma comes back as
     * two elements.
     */
    public void setAdactivateTrackerUrlS(String adactivateTrackerUrl) {
        try {
            // An empty string fails this test and leaves the existing array untouched rather than
            // clearing it; null input throws, is caught, and also leaves the array as it was.
            if (adactivateTrackerUrl.length() > 0) {
                this.adactivateTrackerUrl = adactivateTrackerUrl.split(",");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String[] downloadedTrackerUrl;// 下载结束上报连接

    public String[] getDownloadedTrackerUrl() {
        return downloadedTrackerUrl;
    }

    public void setDownloadedTrackerUrl(String[] downloadedTrackerUrl) {
        this.downloadedTrackerUrl = downloadedTrackerUrl;
    }

    /**
     * Joins the download-finished trackers with the same comma rules as getAdactivateTrackerUrlS;
     * a null or empty array gives "".
     */
    public String getDownloadedTrackerUrlS() {
        String result = "";
        try {
            if (downloadedTrackerUrl.length != 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String s : downloadedTrackerUrl) {
                    stringBuilder.append("," + s);
                }
                String tmp = stringBuilder.toString();
                result = tmp.substring(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same split rules; String.split also drops trailing empty parts, so "a,b," becomes {"a","b"},
     * while "" or null leaves the array unchanged.
     */
    public void setDownloadedTrackerUrlS(String downloadedTrackerUrl) {
        try {
            if (downloadedTrackerUrl.length() > 0) {
                this.downloadedTrackerUrl = downloadedTrackerUrl.split(",");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String path;// 文件存储位置

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
