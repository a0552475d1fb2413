/*
 * Holds the results of one connection test as string fields and renders them through toString as
 * ampersand-joined key=value text. The dns and test result values pass through Util.UrlEncode when
 * set, while every other setter stores its argument as given. The four area and operator fields
 * start as empty strings, so they print as empty values rather than null if nothing fills them.
 */
package com.brivelia.wifianalyze.connect;

import com.brivelia.wifianalyze.utils.Util;

public class AnalyticInfo {
	private String vuid;
	private String dns;
	private String lanDelay;
	private String lanLoss;
	private String wanDelay;
	private String wanLoss;
	private String testResult;
	private String isDns;
	/**
	 * The empty-string defaults matter because the DNS lookup can fail before any of these four is
	 * set.
	 */
	private String dnsArea = "";
	private String dnsOperator = "";
	private String ipArea = "";
	private String ipOperator = "";

	public String getVuid() {
		return vuid;
	}

	public void setVuid(String vuid) {
		this.vuid = vuid;
	}

	public String getDns() {
		return dns;
	}

	public void setDns(String dns) {
		this.dns = Util.UrlEncode(dns);
	}

	public String getLanDelay() {
		return lanDelay;
	}

	public void setLanDelay(String lanDelay) {
		this.lanDelay = lanDelay;
	}

	public String getLanLoss() {
		return lanLoss;
	}

	public void setLanLoss(String lanLoss) {
		this.lanLoss = lanLoss;
	}

	public String getWanDelay() {
		return wanDelay;
	}

	public void setWanDelay(String wanDelay) {
		this.wanDelay = wanDelay;
	}

	public String getWanLoss() {
		return wanLoss;
	}

	public void setWanLoss(String wanLoss) {
		this.wanLoss = wanLoss;
	}

	public String getTestResult() {
		return testResult;
	}

	public void setTestResult(String testResult) {
		this.testResult = Util.UrlEncode(testResult);
	}

	public String getIsDns() {
		return isDns;
	}

	public void setIsDns(String isDns) {
		this.isDns = isDns;
	}

	public String getDnsArea() {
		return dnsArea;
	}

	public void setDnsArea(String dnsArea) {
		this.dnsArea = dnsArea;
	}

	public String getDnsOperator() {
		return dnsOperator;
	}

	public void setDnsOperator(String dnsOperator) {
		this.dnsOperator = dnsOperator;
	}

	public void setIpOperator(String ipOperator) {
		this.ipOperator = ipOperator;
	}

	public String getIpArea() {
		return ipArea;
	}

	public void setIpArea(String ipArea) {
		this.ipArea = ipArea;
	}

	public String getIpOperator() {
		return ipOperator;
	}

	@Override
	public String toString() {
		// Fields are appended in a fixed order and nothing is encoded here; a field that was never
		// set prints as the text null, for example vuid=null when setVuid was never called.
		StringBuffer sb = new StringBuffer();
		sb.append("vuid=" + vuid);
		sb.append("&dns=" + dns);
		sb.append("&lanDelay=" + lanDelay);
		sb.append("&lanLoss=" + lanLoss);
		sb.append("&wanDelay=" + wanDelay);
		sb.append("&wanLoss=" + wanLoss);
		sb.append("&testResult=" + testResult);
		sb.append("&isDns=" + isDns);
		sb.append("&dnsArea=" + dnsArea);
		sb.append("&dnsOperator=" + dnsOperator);
		sb.append("&ipArea=" + ipArea);
		sb.append("&ipOperator=" + ipOperator);
		return sb.toString();
	}

}
