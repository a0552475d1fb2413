/*
 * Reads the wifi DHCP gateway and DNS addresses as dotted text, checks for an active connection
 * and shows result toasts. The DHCP readers get their WifiManager from ComponentContext, so
 * setContext must have run before they are called. isNetworkAvailable and the toast methods use
 * the context they are given.
 */
package com.brivelia.wifianalyze.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.wifianalyze.ui.BasicToast;

public class NetWorkUtils {

    /**
     * The first DNS server that DHCP gave the wifi connection.
     */
    public static String getDns() {
        return intToIp(wifiManager().getDhcpInfo().dns1);
    }

    /**
     * The gateway that DHCP gave the wifi connection.
     */
    public static String getGatewayAddress() {
        return intToIp(wifiManager().getDhcpInfo().gateway);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkTip(Context context, boolean success, String text) {
        showToast(context, success, text);
    }

    /**
     * A success shows briefly, a failure for longer.
     */
    public static void showToast(Context context, boolean success, String text) {
        BasicToast.setDuration(success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        BasicToast.show(context, text);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) ComponentContext.getContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * DhcpInfo keeps addresses as ints with the first octet in the lowest byte.
     */
    private static String intToIp(int ip) {
        // Example: 0x0101A8C0 gives 192.168.1.1. Each & 0xff masks off the sign bits of the
        // arithmetic shift, so an octet above 127 still prints as a positive number.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
