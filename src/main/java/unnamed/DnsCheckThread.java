/*
 * Background thread that checks the DHCP-given DNS server through an HTTP JSON service. It writes
 * region and ISP details into the shared result record. It always sends exactly one TYPE_DNS
 * message back to ConnectActivity's handler, which continues the check chain on the handler's
 * looper.
 */
package unnamed;

import android.os.Message;

import com.brivelia.tvman.activity.ConnectActivity;
import com.brivelia.wifianalyze.connect.AnalyticInfo;
import com.brivelia.wifianalyze.utils.NetWorkUtils;
import com.brivelia.wifianalyze.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the DNS checker about the DNS server DHCP gave, fills the report's region and ISP fields and
 * sends ConnectActivity.TYPE_DNS with the retCode as arg1 and the DNS address as obj.
 */
public class DnsCheckThread extends Thread {
    /**
     * Used when the answer is JSON but has no retCode. It is never DNS_SUCESS, so the check counts
     * as failed.
     */
    private static final int DNS_ERROR = -1;
    private final ConnectActivity activity;

    public DnsCheckThread(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String dns = NetWorkUtils.getDns();
        // An answer that is not JSON leaves arg1 at 0, which reads as a failed check.
        Message message = ConnectActivity.getHandler(activity).obtainMessage(ConnectActivity.TYPE_DNS);
        // The address is attached before the request, so it is reported even when the check fails.
        message.obj = dns;
        String url = String.format("http://checker.example:8989/api/checkDNS.action?DNS=%1$s", dns);
        String response = Util.httpGet(url);
        try {
            JSONObject object = new JSONObject(response);
            // A JSONException from a non-JSON answer skips all the field writes below. The record
            // then keeps whatever values it already had.
            message.arg1 = object.optInt("retCode", DNS_ERROR);
            AnalyticInfo record = ConnectActivity.getResultRecord(activity);
            record.setDnsArea(object.optString("DNSRegion", ""));
            record.setDnsOperator(object.optString("DNSISP", ""));
            record.setIpArea(object.optString("IPRegion", ""));
            record.setIpOperator(object.optString("IPISP", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent whatever the outcome, so the connect chain never stops at this step.
        ConnectActivity.getHandler(activity).sendMessage(message);
    }
}
