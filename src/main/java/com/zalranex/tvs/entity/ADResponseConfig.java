/*
 * Carries the backend's ad-environment settings as int fields, each 0 until set; an ADResponse
 * holds one through getConfig and setConfig.
 */
package com.zalranex.tvs.entity;

/**
 * 后台返回的ADResponseConfig实体
 */
public class ADResponseConfig {
    private int interval;//请求控制
    private int isClose;//关闭广告功能
    private int cInterval;//无广告控制
    private int transmigrationReport;

    /**
     * The accessors keep the fields' lowercase spelling, so they must be called exactly as
     * gettransmigrationReport, getkInterval and getcInterval.
     */
    public int gettransmigrationReport() {
        return transmigrationReport;
    }

    public void settransmigrationReport(int transmigrationReport) {
        this.transmigrationReport = transmigrationReport;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    private int kInterval;//表示ssp请求上报interval

    public int getkInterval() {
        return kInterval;
    }

    public void setkInterval(int kInterval) {
        this.kInterval = kInterval;
    }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public int getcInterval() {
        return cInterval;
    }

    public void setcInterval(int cInterval) {
        this.cInterval = cInterval;
    }

}
