/*
 * Plain data object with package-private fields for SSID, frequency, BSSID and level. The
 * no-argument constructor leaves them null or zero, and the other constructor sets all four.
 */
package com.brivelia.wifianalyze.channel;

/**
 * Simple holder with the same fields as android.net.wifi.ScanResult.
 */
public class ScanResult {
    String SSID;
    int frequency;
    String BSSID;
    int level;

    public ScanResult() {
    }

    public ScanResult(String SSID, int frequency, String BSSID, int level) {
        this.SSID = SSID;
        this.frequency = frequency;
        this.BSSID = BSSID;
        this.level = level;
    }

}
