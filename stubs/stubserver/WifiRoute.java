/*
 * Stub server route (README: stubs/). Stands in for the wifi statistics server that
 * wifianalyze.utils.Analytic calls: /wifi/device?op=init registers a device and answers
 * {"result":"success","msg":<an id this stub makes>}; /wifi/page and /wifi/connect reports are kept
 * and answered "ok" when they carry an op and a vuid, else 400.
 */
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiRoute implements StubServer.Route {
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        Map<String, String> query = parse(request.query);
        if (request.path.equals("/wifi/device") && "init".equals(query.get("op"))) {
            String id = "vuid-" + nextId.getAndIncrement();
            devices.put(id, query);
            return StubServer.Response.ok("{\"result\":\"success\",\"msg\":\"" + id + "\"}");
        }
        if ((request.path.equals("/wifi/page") || request.path.equals("/wifi/connect"))
                && query.get("op") != null && query.get("vuid") != null) {
            reports.add(query);
            return StubServer.Response.ok("ok");
        }
        return new StubServer.Response(400, "unreadable".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
