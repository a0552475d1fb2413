/*
 * Stand-in for the DNS checker (README: stubs/) that the connect screens ask at
 * http://checker.example:8989/api/checkDNS.action?DNS=<address>. It judges the address it is given:
 * retCode 1 for a unicast IPv4 address a network could hand out as its DNS server, 0 otherwise,
 * with DNSRegion and DNSISP saying what the address itself tells (its range). IPRegion and IPISP
 * judge the asking client's address (the connection's remote address) the same way. It looks
 * nothing up.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

class DnsCheckRoute implements StubServer.Route {

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        String[] dns = judge(parse(param(request.query, "DNS")));
        String[] client = judge(parse(request.client));
        return StubServer.Response.ok("{\"retCode\":" + dns[0] + ",\"DNSRegion\":\"" + dns[1] + "\",\"DNSISP\":\"" + dns[2]
                + "\",\"IPRegion\":\"" + client[1] + "\",\"IPISP\":\"" + client[2] + "\"}");
    }

    /** retCode ("1": a network could hand it out as its DNS server, else "0"), region and ISP of ip, from its range. */
    private static String[] judge(int[] ip) {
        String region;
        String isp;
        boolean accepted = false;
        if (ip == null) {
            region = "";
            isp = "";
        } else if (ip[0] == 0) {
            region = "unset";
            isp = "none";
        } else if (ip[0] == 127) {
            region = "this device";
            isp = "loopback";
            accepted = true;
        } else if (ip[0] == 10 || ip[0] == 172 && ip[1] >= 16 && ip[1] < 32 || ip[0] == 192 && ip[1] == 168) {
            region = "local network";
            isp = "private network (router)";
            accepted = true;
        } else if (ip[0] == 100 && ip[1] >= 64 && ip[1] < 128) {
            region = "carrier network";
            isp = "carrier-grade NAT";
            accepted = true;
        } else if (ip[0] == 169 && ip[1] == 254) {
            region = "link-local";
            isp = "none (no DHCP lease)";
        } else if (ip[0] >= 224) {
            region = "multicast or reserved";
            isp = "none";
        } else if (ip[0] == 192 && ip[1] == 0 && ip[2] == 2 || ip[0] == 198 && ip[1] == 51 && ip[2] == 100
                || ip[0] == 203 && ip[1] == 0 && ip[2] == 113) {
            region = "documentation range";
            isp = "none";
        } else {
            region = "public internet";
            isp = "public address (operator unknown)";
            accepted = true;
        }
        return new String[] {accepted ? "1" : "0", region, isp};
    }

    /** The four octets of a dotted IPv4 address, or null when value is not one. */
    private static int[] parse(String value) {
        if (value == null || !value.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return null;
        }
        String[] parts = value.split("\\.");
        int[] ip = new int[4];
        for (int i = 0; i < 4; i++) {
            ip[i] = Integer.parseInt(parts[i]);
            if (ip[i] > 255) {
                return null;
            }
        }
        return ip;
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
