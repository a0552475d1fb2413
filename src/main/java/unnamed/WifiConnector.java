/*
 * Builds one WifiConfiguration from an SSID, a password and a pairwise value, registers it and
 * enables it at once; the three branches fill the WEP, open or WPA-PSK fields.
 */
package unnamed;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Adds a network configuration for an SSID and asks the wifi manager to connect to it.
 */
public class WifiConnector {

    /**
     * pairwise 0 is a WEP network keyed by the password; otherwise the password is a WPA
     * pre-shared key, and an empty one means an open network. Returns false when the manager
     * refuses the configuration or the connect request.
     */
    public static boolean connect(WifiManager wifiManager, String ssid, String password, int pairwise) {
        WifiConfiguration config = new WifiConfiguration();
        // The quotes mark the SSID as text; for example, Home becomes "Home".
        config.SSID = "\"" + ssid + "\"";
        if (pairwise == 0) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // WEP is allowed with both open and shared-key authentication.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (password == null || password.length() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // A quoted key is read as a passphrase rather than hex, and allowing both TKIP and
            // CCMP covers both WPA cipher kinds.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            return false;
        }
        // Passing true asks the manager to disable the other networks so that this one is tried.
        return wifiManager.enableNetwork(networkId, true);
    }
}
