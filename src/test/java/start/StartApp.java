/*
 * The start command (README: "Start the app"; ./start runs it). Robolectric hosts the app, with the
 * stub server and the device stand-ins given; keys are sent and the screens the app opens and
 * closes are followed. Surefire's default includes do not match this class: `mvn test` skips it.
 * The graphics mode is Robolectric's default (legacy) unless ./start sets robolectric.graphicsMode.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.*;
import android.net.*;
import android.net.wifi.*;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import stubserver.StubServer;
import stubserver.UpdateRoute;

/**
 * The three shadows replace Robolectric's own for Resources, WifiManager and ActivityManager in
 * this run, so the app's calls reach them too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.TvResources.class, StartApp.DeviceWifi.class, StartApp.DeviceProcesses.class})
public class StartApp {
    // The open screens, top at the head: launch pushes, follow pops the ones that finished, and
    // run stops once it is empty.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // The request code each activity was started with, looked up by instance when it finishes; the
    // first screen gets -1, so follow never delivers a result from it.
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    // GLSurfaceViews already given a surface; follow walks the top screen on every pass, and this
    // set keeps onSurfaceCreated to one call per view.
    private final Set<View> surfaces = new HashSet<>();
    private final Context app = RuntimeEnvironment.getApplication();
    /** When the app started, in real time and on the app's clock: run keeps the two together from there. */
    private long realStart;
    private long clockStart;

    /**
     * A TV's framework config: config_defaultInTouchMode is false (Robolectric's is a phone's), so a
     * view not yet attached is not in touch mode and the focus an activity asks for in onCreate holds.
     */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        /**
         * The Resources instance this shadow belongs to, which the reflector calls the real
         * getBoolean on for every other id.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // For config_defaultInTouchMode the && short-circuits to false without reading
            // anything; any other id goes through the @Direct method, which runs the real
            // implementation and so does not recurse into this shadow.
            return id != com.android.internal.R.bool.config_defaultInTouchMode
                    && Reflector.reflector(DirectResources.class, resources).getBoolean(id);
        }
    }

    /**
     * As the system does when wifi is switched: the new state is announced (WIFI_STATE_CHANGED),
     * and once on, the access points of the file are in range again. Each scan result list is a new
     * one. Enabling a configuration joins an access point in range with its SSID and key.
     */
    @Implements(WifiManager.class)
    public static class DeviceWifi extends ShadowWifiManager {
        /**
         * Static so that wifi(), which is not a shadow method, can fill it from the file; wifi
         * replaces the list, setWifiEnabled(true) shows it as the scan results again and
         * enableNetwork searches it.
         */
        private static List<ScanResult> inRange = new ArrayList<>();
        /** The access points' keys by BSSID; none: an open network. */
        private static final Map<String, String> keys = new HashMap<>();

        @Implementation
        protected List<ScanResult> getScanResults() {
            // A copy, so the app can sort or remove entries in the list it gets without changing
            // what later scans return.
            return new ArrayList<>(super.getScanResults());
        }

        /**
         * Joins the access point in range whose SSID and key (preSharedKey, else wepKeys[0]; none
         * for an open network) are the configuration's; otherwise the device stays on its network.
         * Either way the network state is announced (NETWORK_STATE_CHANGED).
         */
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // accepted is returned unchanged; the join below does not depend on it.
            boolean accepted = super.enableNetwork(netId, attemptConnect);
            // The configuration is read by field name from the superclass's private
            // networkIdToConfiguredNetworks map; a netId that was never added gives null.
            WifiConfiguration config = ReflectionHelpers.<Map<Integer, WifiConfiguration>>getField(this,
                    "networkIdToConfiguredNetworks").get(netId);
            // With no configuration, attemptConnect false or wifi off, the loop runs over an empty
            // list and nothing is joined.
            for (ScanResult ap : config != null && attemptConnect && isWifiEnabled() ? inRange : Collections.<ScanResult>emptyList()) {
                // Configured SSIDs and keys are quoted, scan results and file keys are not, so
                // both go through unquote: a config with SSID "\"Home\"" and preSharedKey
                // "\"secret\"" matches an access point Home listed with key=secret. With no key on
                // either side both values are null, which Objects.equals counts as equal.
                if (ap.SSID.equals(unquote(config.SSID))
                        && Objects.equals(keys.get(ap.BSSID),
                                unquote(config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0]))) {
                    // Each match overwrites the connection info, so if several access points
                    // match, the last one in inRange wins.
                    onNetwork(ap);
                }
            }
            Context app = RuntimeEnvironment.getApplication();
            // Sent even when nothing was joined, carrying the current wifi NetworkInfo, so a
            // receiver sees the unchanged network after a failed join.
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    app.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
            return accepted;
        }

        private static String unquote(String value) {
            // Strips one quote at the start and one at the end: "\"Home\"" becomes Home, a value
            // without quotes is returned as is, and null stays null.
            return value == null ? null : value.replaceAll("^\"|\"$", "");
        }

        @Implementation
        protected boolean setWifiEnabled(boolean enabled) {
            // changed is returned unchanged; the broadcast below goes out on every call, even when
            // the state did not change.
            boolean changed = super.setWifiEnabled(enabled);
            if (enabled) {
                // Enabling shows the access points of the file again; disabling leaves the scan
                // results as they were.
                setScanResults(inRange);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(
                    WifiManager.EXTRA_WIFI_STATE, enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
            return changed;
        }
    }

    /**
     * Other apps' processes (-Dstart.processes): each list of running processes is a new one, and
     * killBackgroundProcesses ends a package's processes and frees their memory.
     */
    @Implements(ActivityManager.class)
    public static class DeviceProcesses extends ShadowActivityManager {
        /** Each running package's memory in bytes. */
        private static final Map<String, Long> memory = new HashMap<>();

        @Implementation
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            // The superclass may return null, which is passed on as null.
            List<ActivityManager.RunningAppProcessInfo> running = super.getRunningAppProcesses();
            // The copy lets killBackgroundProcesses remove entries without editing the
            // superclass's list in place; setProcesses then stores the shortened list.
            return running == null ? null : new ArrayList<>(running);
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // The superclass runs for every package; the process list and memory change below only
            // for packages that processes() gave a memory size.
            super.killBackgroundProcesses(packageName);
            List<ActivityManager.RunningAppProcessInfo> running = getRunningAppProcesses();
            // removeIf is true only if some process lists the package, and memory.remove then
            // drops the package's entry, so killing the same package again frees nothing a second
            // time.
            if (memory.containsKey(packageName) && running.removeIf(process -> Arrays.asList(process.pkgList).contains(packageName))) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                getMemoryInfo(info);
                // Example: a package given as 200 MB adds 200 << 20 = 209715200 bytes to availMem.
                info.availMem += memory.remove(packageName);
                setMemoryInfo(info);
                setProcesses(running);
                System.out.println("[process] " + packageName + " ended");
            }
        }
    }

    // The reflector interface TvResources uses: its @Direct method reaches the real
    // Resources.getBoolean instead of the shadow.
    @ForType(Resources.class)
    interface DirectResources {
        @Direct
        boolean getBoolean(int id);
    }

    @Test
    public void start() throws Exception {
        // With -Dstart.stub=off server is null and no requests are listed at the end.
        StubServer server = "off".equals(System.getProperty("start.stub")) ? null : StubServer.start();
        try {
            for (String item : list("start.serve")) {
                // Each item is NAME=VALUE split at the first '=', so the name cannot contain '='
                // while the value may; the value is a byte count or a file, read by bytes().
                server.serveFile(item.substring(0, item.indexOf('=')), bytes(item.substring(item.indexOf('=') + 1)));
            }
            if (System.getProperty("start.update") != null) {
                // Five '|'-separated fields: an integer, a string, "forced" or anything else for
                // not forced, a string, and a size or file for bytes(); the -1 limit keeps empty
                // fields instead of dropping trailing ones.
                String[] update = System.getProperty("start.update").split("\\|", -1);
                UpdateRoute.offer(server, Integer.parseInt(update[0]), update[1], update[2].equals("forced"), update[3], bytes(update[4]));
            }
            // The device is prepared before the first activity is built: wifi, storage and memory,
            // other processes, then one file decode, so the first screen's onCreate already sees
            // them.
            wifi(System.getProperty("start.wifi"));
            storageAndMemory();
            processes();
            firstFileDecode();
            // A TV has no touch screen: keys move the focus from the start.
            ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
            // Both clocks are read just before the launch; from here on run compares real time
            // elapsed with looper time elapsed.
            realStart = System.currentTimeMillis();
            clockStart = SystemClock.uptimeMillis();
            launch(launchIntent(), -1);
            // With USB_IN among the keys, the drive comes at that key instead.
            if (System.getProperty("start.usb") != null && !System.getProperty("start.keys", "").contains("USB_IN")) {
                usb(Intent.ACTION_MEDIA_MOUNTED);
            }
            // start.millis (default 3000) lets the first screen run before any key is sent.
            run(Long.getLong("start.millis", 3000));
            for (String key : list("start.keys")) {
                // A key may be NAME*COUNT, e.g. DPAD_DOWN*3 for three presses; each press is
                // followed by start.keyMillis (default 500) of running, and the presses stop once
                // every screen has closed.
                String[] name = key.split("\\*");
                for (int i = name.length > 1 ? Integer.parseInt(name[1]) : 1; i > 0 && !stack.isEmpty(); i--) {
                    System.out.println("[key] " + name[0]);
                    if (name[0].matches("USB_(IN|OUT)")) {
                        usb(name[0].equals("USB_IN") ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_REMOVED);
                    } else {
                        // The KEYCODE_ prefix is optional: DPAD_LEFT and KEYCODE_DPAD_LEFT give
                        // the same key code.
                        press(KeyEvent.keyCodeFromString("KEYCODE_" + name[0].replaceFirst("^KEYCODE_", "")));
                    }
                    run(Long.getLong("start.keyMillis", 500));
                }
            }
            // The report describes the state after the last key and its run.
            report();
            for (StubServer.Request request : server == null ? Collections.<StubServer.Request>emptyList() : server.received()) {
                // A POST body is given only by its length, other requests by method, host, path
                // and query.
                System.out.println("[server] " + request.method + " " + request.host + request.path
                        + (request.query == null ? "" : "?" + request.query)
                        + (request.method.equals("POST") ? " (" + request.body.length + " bytes)" : ""));
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static List<String> list(String property) {
        List<String> items = new ArrayList<>();
        // Items are comma-separated and trimmed; an unset property and blank items give none, so
        // "a, ,b" yields a and b.
        for (String item : System.getProperty(property, "").split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** SIZE: that many bytes (a fixed pattern); otherwise the bytes of that file. */
    private static byte[] bytes(String value) throws IOException {
        // Anything other than digits alone is a path, so a file whose name is only digits has to
        // be given with a directory, e.g. ./123.
        if (!value.matches("\\d+")) {
            return Files.readAllBytes(new File(value).toPath());
        }
        byte[] data = new byte[Integer.parseInt(value)];
        for (int i = 0; i < data.length; i++) {
            // Each byte depends only on its index, so the same SIZE always gives the same content:
            // index 1 gives 31, index 300 gives 9300 + 1 = 9301, which as a byte is 85.
            data[i] = (byte) (i * 31 + (i >> 8));
        }
        return data;
    }

    /**
     * Robolectric's native runtime looks up its JNI classes on the first decode of a file; first
     * decodes on several threads at once (the screenshot grid's thumbnails) can abort the JVM
     * ("Class not found: java/nio/FloatBuffer"). One decode here, on the main thread, comes first.
     */
    private void firstFileDecode() throws IOException {
        // A 1x1 image is enough, since only the decode path matters; the temporary file is deleted
        // once it has been read back.
        File png = File.createTempFile("start", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The decoded bitmap is not used; the call is made for what the first decode sets up in
        // the runtime.
        BitmapFactory.decodeFile(png.getPath());
        png.delete();
    }

    /**
     * Storage and memory as the device reports them (Robolectric reports 0 bytes): the data
     * partition (Environment.getDataDirectory) is the filesystem of this machine that holds the
     * app's files, and memory is this machine's.
     */
    private void storageAndMemory() throws IOException {
        File data = app.getFilesDir();
        // Byte counts become whole blocks of ShadowStatFs.BLOCK_SIZE, truncated, for total, free
        // and available space in that order.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (data.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (data.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (data.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        File meminfo = new File("/proc/meminfo");
        // Without /proc/meminfo the MemoryInfo keeps its zero totals.
        for (String line : meminfo.exists() ? Files.readAllLines(meminfo.toPath()) : Collections.<String>emptyList()) {
            // The pattern splits "MemTotal:    16314672 kB" into MemTotal, 16314672 and kB; the kB
            // figure times 1024 gives bytes.
            String[] field = line.split(":?\\s+");
            if (field[0].equals("MemTotal")) {
                memory.totalMem = Long.parseLong(field[1]) * 1024;
            } else if (field[0].equals("MemAvailable")) {
                memory.availMem = Long.parseLong(field[1]) * 1024;
            }
        }
        // DeviceProcesses reads this MemoryInfo back and adds to its availMem when it ends a
        // package.
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    /**
     * Other apps' running processes (-Dstart.processes=package:MB,...): each an installed
     * non-system package with one process using that much memory.
     */
    private void processes() {
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        // The app's own process entries, when there are any, come first in the list.
        List<ActivityManager.RunningAppProcessInfo> own = app.getSystemService(ActivityManager.class).getRunningAppProcesses();
        running.addAll(own == null ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : own);
        for (String item : list("start.processes")) {
            String name = item.substring(0, item.indexOf(':'));
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
            // Each pid is 1000 plus the list size before the add, so pids are distinct: with no
            // own entries the first added process gets 1000, the second 1001.
            running.add(new ActivityManager.RunningAppProcessInfo(name, 1000 + running.size(), new String[] {name}));
            // MB shifted by 20 gives bytes, e.g. com.example.game:150 records 157286400; only
            // packages in this map can be ended by killBackgroundProcesses.
            DeviceProcesses.memory.put(name, Long.parseLong(item.substring(item.indexOf(':') + 1)) << 20);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(running);
    }

    /**
     * As the device's GL driver would: each GLSurfaceView on the top screen gets its surface once,
     * created with a stand-in GL that names no renderer unless -Dstart.glRenderer gives one (every
     * other call answers null).
     */
    private void createSurfaces(View view) {
        // The renderer is read from GLSurfaceView's private mRenderer field; a GLSurfaceView that
        // was given no renderer, and every other view, gets no surface.
        GLSurfaceView.Renderer renderer = view instanceof GLSurfaceView ? ReflectionHelpers.getField(view, "mRenderer") : null;
        // surfaces.add returns false for a view seen before, so later passes from follow do not
        // call onSurfaceCreated again.
        if (renderer != null && surfaces.add(view)) {
            String name = System.getProperty("start.glRenderer");
            System.out.println("[gl] surface created for " + renderer.getClass().getName() + " (stand-in GL, "
                    + (name == null ? "no driver)" : "renderer " + name + ")"));
            // The proxy answers glGetString(GL_RENDERER) with start.glRenderer, which is null when
            // unset; the EGLConfig argument is null.
            renderer.onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                    (proxy, method, args) -> method.getName().equals("glGetString") && (int) args[0] == GL10.GL_RENDERER ? name : null), null);
        }
        // Children are searched whether or not the view itself got a surface.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Fills the wifi and connectivity shadows from the access point file (README); none: no scan, no DHCP. */
    private void wifi(String file) throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // DHCP info and an empty scan list are installed even without a file, so the app reads
        // zero addresses and no access points.
        DhcpInfo dhcp = new DhcpInfo();
        List<ScanResult> results = new ArrayList<>();
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(wifi).setScanResults(results);
        // Without a file wifi keeps the shadow's own enabled state and no network is set up.
        if (file == null) {
            return;
        }
        // Wifi is on unless the file has a line "wifi" followed by anything other than on.
        boolean enabled = true;
        ScanResult connected = null;
        for (String line : Files.readAllLines(new File(file).toPath())) {
            // Each line is split into its first word and the rest; lines whose first word is not
            // one of the keywords are skipped.
            String[] word = line.trim().split("\\s+", 2);
            if (word[0].equals("wifi")) {
                enabled = word[1].trim().equals("on");
            } else if (word[0].matches("gateway|dns1|dns2|ipAddress|netmask")) {
                // DhcpInfo keeps the first octet in the lowest byte.
                byte[] b = InetAddress.getByName(word[1].trim()).getAddress();
                DhcpInfo.class.getField(word[0]).setInt(dhcp, (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24);
            } else if (word[0].equals("ap")) {
                // After the two letters of "ap" the fields are
                // SSID|BSSID|frequency|level|capabilities and then flags; the appended space keeps
                // an empty last field from being dropped by split, so f[4] exists when
                // capabilities are empty.
                String[] f = (line.trim().substring(2) + " ").split("\\|");
                ScanResult result = ShadowScanResult.newInstance(f[0].trim(), f[1].trim(), f[4].trim(),
                        Integer.parseInt(f[3].trim()), Integer.parseInt(f[2].trim()));
                results.add(result);
                for (int i = 5; i < f.length; i++) {
                    // A flag "connected" marks the access point the device is on, the last marked
                    // one winning; a flag key=VALUE stores that access point's key by BSSID for
                    // enableNetwork, e.g. "|connected|key=secret".
                    connected = f[i].trim().equals("connected") ? result : connected;
                    if (f[i].trim().startsWith("key=")) {
                        DeviceWifi.keys.put(result.BSSID, f[i].trim().substring(4));
                    }
                }
            }
        }
        // A copy, because results is cleared below when wifi is off while inRange must keep the
        // access points for a later enable.
        DeviceWifi.inRange = new ArrayList<>(results);
        // This goes through DeviceWifi, so enabling sets the scan results to inRange and either
        // state is broadcast.
        wifi.setWifiEnabled(enabled);
        if (!enabled) {
            results.clear();
        }
        // With wifi off the device is on no network even if an access point was marked connected.
        onNetwork(enabled ? connected : null);
    }

    /** Puts the device on ap's network (null: on none): the connection info and the wifi network's state. */
    private static void onNetwork(ScanResult ap) {
        Context app = RuntimeEnvironment.getApplication();
        if (ap != null) {
            // Connection info is replaced only when joining; with null the previous info stays and
            // only the network state turns to disconnected.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ap.SSID);
            shadowOf(info).setBSSID(ap.BSSID);
            shadowOf(info).setRssi(ap.level);
            shadowOf(info).setFrequency(ap.frequency);
            // The network id is always 1, whichever configuration was enabled.
            shadowOf(info).setNetworkId(1);
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        }
        // The wifi NetworkInfo is marked available in both cases; its connected flag follows ap.
        NetworkInfo network = ShadowNetworkInfo.newInstance(ap != null ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, ap != null);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        // With no network the active network is null, so the app sees no connectivity at all.
        shadowOf(connectivity).setActiveNetworkInfo(ap != null ? network : null);
    }

    /**
     * Announces the start.usb drive mounted or removed (the action) as the system does: to the
     * receivers the app registered, and to a new instance of each manifest receiver whose filter
     * matches (Robolectric registers those without their data scheme, so its sendBroadcast alone
     * misses them).
     */
    private void usb(String action) throws Exception {
        // The data is a file: URI of the absolute start.usb path, so relative paths given on the
        // command line still work.
        Intent drive = new Intent(action, Uri.fromFile(new File(System.getProperty("start.usb")).getAbsoluteFile()));
        app.sendBroadcast(drive);
        // Each matching receiver runs on this thread, in a new instance, before the next key;
        // receivers whose class cannot be loaded are logged by load and skipped.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(drive, 0)) {
            System.out.println("[usb] " + drive.getAction().replaceFirst(".*\\.", "") + " " + drive.getData()
                    + " to " + receiver.activityInfo.name);
            Class<?> type = load(receiver.activityInfo.name);
            if (type != null) {
                ((BroadcastReceiver) type.getConstructor().newInstance()).onReceive(app, drive);
            }
        }
    }

    // Returns null instead of throwing so each caller can skip a component whose class cannot be
    // found.
    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("[not in the build] " + name);
            return null;
        }
    }

    /** The manifest's launcher (AboutActivity while there is none), or -Dstart.activity, with -Dstart.extras. */
    private Intent launchIntent() {
        // Only this package's activities are searched; when several are launchers the first match
        // is used.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // -Dstart.activity takes precedence over both the launcher and the AboutActivity fallback.
        Intent intent = new Intent().setClassName(app, System.getProperty("start.activity",
                launchers.isEmpty() ? "com.brivelia.tvman.activity.AboutActivity" : launchers.get(0).activityInfo.name));
        // Each extra is KEY=VALUE split at the first '=', so values may contain '='.
        for (String extra : list("start.extras")) {
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            // @type/name becomes a resource id, e.g. @layout/main; getIdentifier gives 0 for a
            // name it does not find.
            if (value.startsWith("@")) {
                String[] ref = value.substring(1).split("/");
                intent.putExtra(key, app.getResources().getIdentifier(ref[1], ref[0], app.getPackageName()));
            } else if (value.matches("-?\\d+")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.matches("true|false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                // Anything else is a string, with one leading ' removed, so '42 and 'true stay
                // strings instead of becoming an int and a boolean.
                intent.putExtra(key, value.replaceFirst("^'", ""));
            }
        }
        return intent;
    }

    /** Starts the activity the intent names in front of the current one, as the system would. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        // An explicit component wins; otherwise the intent is resolved through PackageManager, and
        // when neither gives a class the name is null.
        String name = component != null ? component.getClassName() : resolved != null ? resolved.activityInfo.name : null;
        // An intent that resolves to nothing or names another package is only logged, with the
        // file's size when its data is a file: URI.
        if (name == null || (component != null && !component.getPackageName().equals(app.getPackageName()))) {
            Uri data = intent.getData();
            System.out.println("[started outside the app] " + intent + (data == null ? "" : " " + data
                    + ("file".equals(data.getScheme()) ? " (" + new File(data.getPath()).length() + " bytes)" : "")));
            return;
        } else if (load(name) == null) {
            return;
        }
        // The screen below loses focus and pauses before the new one is created and stops only
        // after the new one is shown, the order of the Android activity lifecycle.
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.windowFocusChanged(false).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) load(name), intent);
        // Only the first screen is the task root.
        shadowOf(controller.get()).setIsTaskRoot(below == null);
        // Recorded by instance, so follow finds the code when this activity finishes.
        requestCodes.put(controller.get(), requestCode);
        stack.push(controller);
        ShadowChoreographer.setPaused(false);
        // A frame the screen below asked for while frames followed the clock may still be due: the
        // new window's first traversal waits for it, so it comes now.
        ShadowLooper.idleMainLooper(ShadowChoreographer.getFrameDelay().toMillis(), TimeUnit.MILLISECONDS);
        // setup runs create, start, postCreate, resume and visible; window focus is then given as
        // on a device once the window is shown.
        controller.setup().windowFocusChanged(true);
        // From its first frame on, frames come as the clock reaches them (run keeps it with real
        // time): Robolectric's default lets each posted frame move the clock on, so a screen that
        // animates all along (the speed test) would race through its timeline and then stand still.
        ShadowChoreographer.setPaused(true);
        if (below != null) {
            below.stop();
        }
        System.out.println("[started] " + name);
    }

    /** Takes up the activities the app started and drops those that finished, delivering results. */
    private void follow() {
        // Passes repeat until one changes nothing, because a screen just launched or resumed may
        // start or finish another within the same step.
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            changed = false;
            // Pushing reverses the order in which the started intents were taken, and the loop
            // below launches them in that reversed order.
            Deque<IntentForResult> started = new ArrayDeque<>();
            // Only the top activity is asked for the activities it started.
            for (IntentForResult next; (next = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null; ) {
                started.push(next);
            }
            for (IntentForResult next : started) {
                launch(next.intent, next.requestCode);
                changed = true;
            }
            Activity top = stack.peek().get();
            // Surfaces are looked for on whatever is on top after the launches, on every pass.
            createSurfaces(top.findViewById(android.R.id.content));
            // A finishing top screen is paused first, the one below gets its result and is
            // restarted, resumed and focused, and only then is the finished one stopped and
            // destroyed.
            if (top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop().pause();
                if (!stack.isEmpty()) {
                    // Example: a screen started with requestCode 3 that called
                    // setResult(RESULT_OK, data) delivers onActivityResult(3, RESULT_OK, data) to
                    // the screen below; a screen with -1 delivers nothing.
                    if (requestCodes.get(top) >= 0) {
                        shadowOf(stack.peek().get()).callOnActivityResult(requestCodes.get(top),
                                shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                    // If the finished screen was the last, nothing is resumed and run ends on the
                    // empty stack.
                    stack.peek().restart().resume().topActivityResumed(true).windowFocusChanged(true);
                }
                done.stop().destroy();
                System.out.println("[finished] " + top.getClass().getName());
                changed = true;
            }
        }
    }

    /** Runs the main looper for the time given in small steps, its clock kept with real time. */
    private void run(long millis) throws Exception {
        // The loop runs at least one step even for 0 ms and ends early once no screen is left.
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(10);
            // behind is real time elapsed minus looper time elapsed since the start: 1500 ms real
            // against 1480 ms on the clock advances the looper 20 ms. When the clock is ahead,
            // e.g. after launch idles for a frame, behind is negative and the looper idles 0 ms
            // until real time catches up.
            long behind = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - clockStart);
            ShadowLooper.shadowMainLooper().idleFor(Math.max(behind, 0), TimeUnit.MILLISECONDS);
            // Activities started or finished during this step are taken up before the next one.
            follow();
        } while (System.currentTimeMillis() < end && !stack.isEmpty());
    }

    private static Dialog dialog() {
        // Only the latest dialog is considered, and only while it is showing; once hidden or
        // dismissed, null is returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A key down and up on the top window; an arrow nothing handles moves the focus, as ViewRootImpl does. */
    private void press(int keyCode) {
        // Keys go to a showing dialog in preference to the top activity.
        View root = (dialog() != null ? dialog().getWindow() : stack.peek().get().getWindow()).getDecorView();
        long now = SystemClock.uptimeMillis();
        // The down event is dispatched first; only if no view consumes it does an arrow move the
        // focus.
        if (!root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
            // A key that is not an arrow gives direction 0 and moves nothing; with nothing focused
            // the search starts at the root, which then restores its default focus, and a
            // focusSearch that finds nothing leaves the focus where it is.
            View next = direction == 0 ? null : root.findFocus() == null ? root : root.findFocus().focusSearch(direction);
            if (next == root) {
                root.restoreDefaultFocus();
            } else if (next != null) {
                next.requestFocus(direction);
            }
        }
        // The up event is always sent, with the down time kept and the event time read again,
        // whether or not the down event was consumed.
        root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
    }

    // Collects the text of every TextView depth-first, each on its own indented line with newlines
    // flattened to spaces, so "Hello\nWorld" is printed as Hello World.
    private static String texts(View view, boolean visibleOnly) {
        String out = "";
        if (visibleOnly && !view.isShown()) {
            return out;
        }
        // With visibleOnly, hidden subtrees and views with no visible area are skipped; the
        // toast's view is listed with visibleOnly false.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && (!visibleOnly || view.getGlobalVisibleRect(new Rect()))) {
            out = "\n  " + ((TextView) view).getText().toString().replace('\n', ' ');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i), visibleOnly);
        }
        return out;
    }

    /** Robolectric's WebView draws and fetches nothing: the URL each one on screen was given stands for its page. */
    private static void webPages(View view) {
        // Only WebViews that are shown are printed; the search continues through every ViewGroup.
        if (view instanceof WebView && view.isShown()) {
            System.out.println("[web] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            webPages(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Prints the texts on screen (window, dialog, latest toast) and writes the screenshot. */
    private void report() throws Exception {
        // When every screen has closed, only that is printed and no screenshot is written.
        if (stack.isEmpty()) {
            System.out.println("[the app closed]");
            return;
        }
        Activity activity = stack.peek().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("[screen] " + activity.getClass().getName() + texts(decor, true));
        webPages(decor);
        // The focused view is printed by its resource entry name only when it has an id.
        if (decor.findFocus() != null && decor.findFocus().getId() != View.NO_ID) {
            System.out.println("[focus] @id/" + activity.getResources().getResourceEntryName(decor.findFocus().getId()));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            // A toast with a view of its own has the texts of that view listed; otherwise
            // ShadowToast's text for the latest toast is printed.
            System.out.println("[toast]" + (toast.getView() != null ? texts(toast.getView(), false) : "\n  " + ShadowToast.getTextOfLatestToast()));
        }
        // The screenshot has the decor's laid-out size and shows the activity's window first, the
        // dialog drawn over it.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("[dialog] " + dialog.getClass().getName() + texts(window, true));
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim is black with alpha dimAmount * 255, e.g. dimAmount 0.6 gives alpha 153,
                // colour 0x99000000.
                canvas.drawColor((int) (params.dimAmount * 255) << 24);
            }
            Rect frame = new Rect();
            // The dialog window is placed in the shot by its gravity and x/y offsets, e.g. CENTER
            // puts a 400x300 window on a 1920x1080 shot at 760,390.
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, shot.getWidth(), shot.getHeight()),
                    params.x, params.y, frame);
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
        }
        // start.png defaults to target/start.png under the working directory; missing parent
        // directories are created first.
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[png] " + png + " " + shot.getWidth() + "x" + shot.getHeight());
    }
}
