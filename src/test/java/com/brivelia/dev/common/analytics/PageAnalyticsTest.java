/*
 * Drives AboutActivity under Robolectric and reads the analytics objects' private fields by
 * reflection. Each test waits for this application's TestAnalytic, then visits the page or raises
 * an event. It then drains the analytics handler, so all queued work has run before the stub
 * server's requests or the database's waiting records are checked. A record is expected to leave
 * the database once its gzipped post succeeds, and to stay when no server runs.
 */
package com.brivelia.dev.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.brivelia.dev.common.analytic.VstAnalytic;
import com.brivelia.tvman.activity.AboutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import stubserver.StubServer;
import unnamed.ActivityMonitor;

/** Page resume/pause records: ActivityMonitor -> VstAnalytic -> TestAnalytic -> VstAnalyticDb -> server. */
@RunWith(RobolectricTestRunner.class)
public class PageAnalyticsTest {
    private static final String PAGE = AboutActivity.class.getName();
    private StubServer stub;
    /**
     * The TestAnalytic held in VstAnalytic.mAnalytic; its handler and context are read from it
     * reflectively.
     */
    private Object analytic;

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        // Singletons outlive a test's application: give this one its own database.
        field(VstAnalyticDb.class, "mInstance").set(null, null);
        // ActivityMonitor records page visits only while enabled; tearDown turns it off again.
        ActivityMonitor.setEnabled(true);
        // StudyApp.onCreate starts VstAnalytic on a worker thread; wait for this application's.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            analytic = field(VstAnalytic.class, "mAnalytic").get(null);
            // Compared by identity, since an earlier test's instance may still sit in the field;
            // after ten seconds the test goes on with the last value read.
            if (analytic != null && field(TestAnalytic.class, "mContext").get(analytic) == RuntimeEnvironment.getApplication()) {
                break;
            }
        }
    }

    @After
    public void tearDown() {
        ActivityMonitor.setEnabled(false);
        if (stub != null) {
            stub.stop();
        }
    }

    /** Shows the page, leaves it and comes back, then waits for the analytics thread to finish. */
    private void visitPageTwice() throws Exception {
        ActivityController<AboutActivity> page = Robolectric.buildActivity(AboutActivity.class).setup();
        // setup() has already resumed the page, so this pause finishes one record and the resume
        // opens a second that stays unfinished.
        page.pause();
        page.resume();
        drain();
    }

    private void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ((Handler) field(TestAnalytic.class, "mTaskHandler").get(analytic)).post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static ArrayList<AnalyticInfo> finished() {
        return VstAnalyticDb.getInstance(RuntimeEnvironment.getApplication()).getPostData();
    }

    private List<JSONObject> posted(String action) throws Exception {
        List<JSONObject> posted = new ArrayList<>();
        for (StubServer.Request r : stub.received()) {
            // Only POSTs to /action/<action> count; each body is gunzipped into a JSON array whose
            // first object is kept.
            if ("POST".equals(r.method) && ("/action/" + action).equals(r.path)) {
                byte[] text = new GZIPInputStream(new ByteArrayInputStream(r.body)).readAllBytes();
                posted.add(new JSONArray(new String(text, StandardCharsets.UTF_8)).getJSONObject(0));
            }
        }
        return posted;
    }

    @Test
    public void finishedPageRecordIsPostedGzippedThenDeleted() throws Exception {
        stub = StubServer.start();
        visitPageTwice();

        List<JSONObject> posted = posted("page");
        assertEquals(1, posted.size());
        assertEquals(PAGE, posted.get(0).getString("page"));
        assertEquals("page", posted.get(0).getString("keyAction"));
        assertTrue(finished().isEmpty());
    }

    @Test
    public void eventIsPostedAtOnceWithItsData() throws Exception {
        stub = StubServer.start();
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // No visit has to finish: the event goes out at once, tagged with the activity's class
        // name as its page.
        VstAnalytic.onEvent(page, "click", new JSONObject().put("name", "speed"));
        drain();

        List<JSONObject> posted = posted("click");
        assertEquals(1, posted.size());
        assertEquals("speed", posted.get(0).getString("name"));
        assertEquals(PAGE, posted.get(0).getString("page"));
        assertTrue(finished().isEmpty());
    }

    @Test
    public void withTheServerDownFinishedRecordsStay() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(TestAnalytic.SETTING_PREFERENCES, 0)
                .edit().putString(TestAnalytic.KEY_ISP, "Example ISP").commit();
        // No stub is started here, so the post fails; tearDown's null check allows for this.
        visitPageTwice();

        ArrayList<AnalyticInfo> kept = finished();
        assertEquals(1, kept.size());
        assertEquals(PAGE, kept.get(0).getCurrentPage());
        assertEquals("Example ISP", kept.get(0).getIsp());
    }
}
