/*
 * Stub server (README: stubs/). Stands in on loopback for the servers the app talks to: the
 * analytics and DNS-check servers, the update server and plain file downloads. Runs map the hosts
 * the code names to 127.0.0.1 through stubs/hosts, so the code's own URLs reach it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer implements HttpHandler {

    /** The ports the code's URLs name: 80 for plain downloads and updates, 8989 for the APIs. */
    public static final int[] PORTS = {80, 8989};

    /** A request as the server received it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        /** The client's address, as the connection gives it. */
        public final String client;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            method = exchange.getRequestMethod();
            host = exchange.getRequestHeaders().getFirst("Host");
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            client = exchange.getRemoteAddress().getAddress().getHostAddress();
            headers = exchange.getRequestHeaders();
            this.body = body;
        }
    }

    /** Answers the requests under one path prefix. */
    public interface Route {
        /** Returns the status and body, or null for a 404. */
        Response handle(Request request) throws IOException;
    }

    public static class Response {
        public final int status;
        public final byte[] body;

        public Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public static Response ok(String text) {
            return new Response(200, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server on 127.0.0.1 at the given ports, or at PORTS when none are given. */
    public static StubServer start(int... ports) throws IOException {
        StubServer stub = new StubServer();
        stub.addRoute("/action/", new ActionRoute());
        stub.addRoute("/wifi/", new WifiRoute());
        stub.addRoute("/api/checkDNS.action", new DnsCheckRoute());
        for (int port : ports.length == 0 ? PORTS : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            server.createContext("/", stub);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
            stub.servers.add(server);
        }
        return stub;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** Serves data at path (any host). */
    public void serveFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Routes the requests whose path starts with prefix to route. */
    public void addRoute(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            received.add(request);
            Response response = answer(request);
            if (response == null) {
                response = new Response(404, new byte[0]);
            }
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } catch (IOException e) {
            // The client went away mid-answer (a stopped download): nothing more to send.
        } finally {
            exchange.close();
        }
    }

    private Response answer(Request request) throws IOException {
        byte[] file = files.get(request.path);
        if (file != null) {
            return new Response(200, file);
        }
        String best = null;
        for (String prefix : routes.keySet()) {
            if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best).handle(request);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
