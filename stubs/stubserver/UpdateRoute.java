/*
 * Stub update server (README: stubs/). Answers the home screen's update check at /update/check
 * from the update it is given (version, forced flag, notes, APK), and serves that APK.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRoute implements StubServer.Route {

    private final int versionCode;
    private final String versionName;
    private final boolean forced;
    private final String notes;
    private final String apkPath;
    private final int apkLength;

    /** Offers the update on server: the check answers with it and the APK is served. */
    public static void offer(StubServer server, int versionCode, String versionName, boolean forced, String notes, byte[] apk) {
        UpdateRoute route = new UpdateRoute(versionCode, versionName, forced, notes, apk.length);
        server.serveFile(route.apkPath, apk);
        server.addRoute("/update/check", route);
    }

    private UpdateRoute(int versionCode, String versionName, boolean forced, String notes, int apkLength) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.forced = forced;
        this.notes = notes;
        this.apkPath = "/update/app-" + versionName + ".apk";
        this.apkLength = apkLength;
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        try {
            JSONObject update = new JSONObject()
                    .put("versionCode", versionCode)
                    .put("versionName", versionName)
                    .put("forced", forced)
                    .put("content", notes)
                    .put("url", "http://" + request.host + apkPath)
                    .put("size", String.format("%.2fMB", apkLength / 1048576.0));
            return StubServer.Response.ok(update.toString());
        } catch (JSONException e) {
            return new StubServer.Response(500, new byte[0]);
        }
    }
}
