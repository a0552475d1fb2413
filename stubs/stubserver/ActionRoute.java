/*
 * Stub server route (README: stubs/). Stands in for the analytics server that TestAnalytic posts
 * its records to: POST /action/<action> with a gzip body holding a JSON array. It keeps each array
 * it can read and answers "ok", which tells the app to delete the record; anything else gets a 400.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

public class ActionRoute implements StubServer.Route {
    private final List<JSONArray> records = Collections.synchronizedList(new ArrayList<>());

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        try {
            String text = new String(StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(request.body))),
                    StandardCharsets.UTF_8);
            records.add(new JSONArray(text));
            return StubServer.Response.ok("ok");
        } catch (Exception e) {
            return new StubServer.Response(400, "unreadable".getBytes(StandardCharsets.UTF_8));
        }
    }
}
