/*
 * Tests the two speed screens, and the speed-to-progress mapping, under Robolectric with frame
 * callbacks paused. A StubServer serves a file in `downloads` equal parts that together make
 * SERVED bytes. Real threads download it while the test polls HttpTask's running total. Idling the
 * main looper in 15 ms slices then runs the 75 ms samples until the result panel appears. A retest
 * with the server stopped must report zero. The mapping test fills the graph with chosen points
 * and checks the average, tier and percentage the screen derives from them.
 */
package com.brivelia.tvman.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.speed.HttpTask;
import com.brivelia.wifianalyze.ui.LinePoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedScreensTest {
    /**
     * Total bytes across all downloads of one run.
     */
    private static final int SERVED = 6_000_000;

    /**
     * Kept in a field so `stopServer` can stop it even when an assertion fails halfway.
     */
    private StubServer server;

    @Before
    public void pauseFrames() {
        // Unpaused, every animation frame advances the clock, so one idle would run the whole test.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopServer() {
        // Null in tests that never start a server.
        if (server != null) server.stop();
    }

    @Test
    public void tvmanScreenMeasuresTheServedBytesThenRetestsWithTheServerDown() throws Exception {
        runAgainstStubServer(SpeedActivity.class, 4);
    }

    @Test
    public void olderScreenMeasuresTheServedBytesThenRetestsWithTheServerDown() throws Exception {
        runAgainstStubServer(com.brivelia.wifianalyze.speed.SpeedActivity.class, 10);
    }

    private void runAgainstStubServer(Class<? extends Activity> screen, int downloads) throws Exception {
        server = StubServer.start();
        // The file is split so the parts add up to SERVED. With 4 downloads each is 1,500,000
        // bytes, and with 10 each is 600,000. A count that does not divide 6,000,000 would fall
        // short of the total.
        server.serveFile("/upload/speedtest.apk", new byte[SERVED / downloads]);
        Activity activity = Robolectric.setupActivity(screen);

        // The downloads run on real threads; the 75 ms samples run when the main looper idles.
        long served = SERVED;
        // Real time, since the downloads do not advance with the looper.
        long deadline = System.currentTimeMillis() + 30_000;
        while (HttpTask.getTotalLength() < served && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertEquals(served, (long) HttpTask.getTotalLength());
        // Only the downloads count: analytics from earlier screens may reach the server too.
        List<StubServer.Request> downloadRequests = new ArrayList<>();
        for (StubServer.Request request : server.received()) {
            if (request.path.equals("/upload/speedtest.apk")) downloadRequests.add(request);
        }
        assertEquals(downloads, downloadRequests.size());
        // The host header of the first download request.
        assertEquals("download.example", downloadRequests.get(0).host);

        // One 75 ms interval, enough for the first sample to run.
        idle(75);
        // The first sample holds every byte served: bytes per ms is KB/s.
        assertEquals(served / 75f, parse(activity, R.id.speed_current_speed_value), 0.1f);
        assertEquals(1, points(activity).size());

        idle(20_000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speed_result_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.speed_linegraph).getVisibility());
        // Sampling stops by itself after about 200 samples of 75 ms, that is 15 s, well inside the
        // 20 s idled.
        int samples = points(activity).size();
        assertTrue(samples >= 200 && samples <= 201);
        // 6,000,000 bytes over ~200 samples of 75 ms: 400 KB/s, in the 250-500 band.
        float average = served / (samples * 75f);
        assertEquals(average, parse(activity, R.id.speed_result_speed), 0.1f);
        assertEquals(activity.getString(R.string.speed_high_resolution), text(activity, R.id.speed_result_state));
        // With an average of 400: 0.4 + 0.2 × (400 − 250) / 250 = 0.52, shown as "52.0%".
        assertEquals(String.format("%.1f%%", (0.4f + 0.2f * (average - 250) / 250) * 100),
                text(activity, R.id.speed_result_beated));

        // The server is stopped before the retest, so nothing downloads and every sample is zero.
        // That gives 0.0, the normal tier and 0.0%.
        server.stop();
        activity.findViewById(R.id.speed_result_retest).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.speed_result_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speed_linegraph).getVisibility());
        // Retest clears the graph before sampling starts again.
        assertEquals(0, points(activity).size());
        idle(20_000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speed_result_layout).getVisibility());
        assertTrue(points(activity).size() >= 200);
        assertEquals("0.0", text(activity, R.id.speed_result_speed));
        assertEquals("0.0%", text(activity, R.id.speed_result_beated));
        assertEquals(activity.getString(R.string.speed_normal_resolution), text(activity, R.id.speed_result_state));
    }

    /**
     * Leaves the screen for 1 s partway through and returns. Sampling must resume and still reach
     * the result.
     */
    @Test
    public void olderScreenSamplesAgainWhenTheUserComesBackAndShowsTheResult() {
        ActivityController<com.brivelia.wifianalyze.speed.SpeedActivity> screen =
                Robolectric.buildActivity(com.brivelia.wifianalyze.speed.SpeedActivity.class).setup();
        idle(1_000);
        screen.pause().stop();
        idle(1_000);
        screen.restart().start().resume();
        idle(20_000);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.speed_result_layout).getVisibility());
        assertTrue(points(screen.get()).size() >= 200);
    }

    @Test
    public void speedMapsToProgressByBandsAndTheTiersStartAtTheBandEdges() {
        SpeedActivity activity = Robolectric.setupActivity(SpeedActivity.class);
        // Piecewise-linear bands: 0–250 maps to 0–0.4, 250–500 to 0.4–0.6, 500–2000 to 0.6–0.8,
        // and 2000–8000 to 0.8–1.0. For example, 1250 is halfway through the third band, so 0.7.
        // 14000 gives 1.2, so the last band's slope continues past 8000.
        float[][] speedToProgress = {{0, 0}, {62.5f, 0.1f}, {125, 0.2f}, {250, 0.4f}, {375, 0.5f},
                {500, 0.6f}, {1250, 0.7f}, {2000, 0.8f}, {8000, 1f}, {14000, 1.2f}};
        for (float[] c : speedToProgress) {
            assertEquals("speed " + c[0], c[1], SpeedActivity.speedToProgress(activity, c[0]), 1e-5f);
        }

        // The average shown is the speed of one point's progress, mapped back, with its tier.
        Object[][] tiers = {{0f, R.string.speed_normal_resolution}, {249.9f, R.string.speed_normal_resolution},
                {250f, R.string.speed_high_resolution}, {499.9f, R.string.speed_high_resolution},
                {500f, R.string.speed_super_high_resolution}, {1999f, R.string.speed_super_high_resolution},
                {2000f, R.string.speed_blue_resolution}, {7000f, R.string.speed_blue_resolution}};
        // Each tier starts exactly at a band edge (250, 500, 2000), so values just under an edge
        // stay in the lower tier.
        for (Object[] tier : tiers) {
            float speed = (Float) tier[0];
            showAverageOf(activity, speed);
            assertEquals(String.format("%.1f", speed), text(activity, R.id.speed_average_speed_value));
            assertEquals("tier at " + speed, activity.getString((Integer) tier[1]), text(activity, R.id.speed_console_state));
        }
        // The percentage stops at 98.
        showAverageOf(activity, 8000f);
        assertEquals("98.0%", text(activity, R.id.speed_result_beated));

        // Points are averaged as speeds: 0 and 500 average 250 (high), not progress 0.3 (normal).
        showAverageOf(activity, 0f, 500f);
        assertEquals("250.0", text(activity, R.id.speed_average_speed_value));
        assertEquals(activity.getString(R.string.speed_high_resolution), text(activity, R.id.speed_console_state));
        // 250 sits at the start of its band, so 0.4 + 0.2 × 0 = 40.0%.
        assertEquals("40.0%", text(activity, R.id.speed_result_beated));
    }

    /**
     * Replaces the graph's points with one point per speed, each holding that speed's progress as
     * Y. The screen then recomputes its average display from those points.
     */
    private static void showAverageOf(SpeedActivity activity, float... speeds) {
        com.brivelia.tvman.ui.MyGraph graph = SpeedActivity.getGraph(activity);
        graph.clearPoints();
        for (float speed : speeds) {
            LinePoint point = new LinePoint();
            point.setY(SpeedActivity.speedToProgress(activity, speed));
            graph.addPoint(point);
        }
        SpeedActivity.updateAverageGraph(activity);
    }

    /** Idles in frame-sized steps, so that the frames that layout waits for come between them. */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(15, ms - t)));
        }
    }

    /**
     * The two screens put different MyGraph classes under the same id, so the cast depends on
     * which one is shown.
     */
    private static List<LinePoint> points(Activity activity) {
        View graph = activity.findViewById(R.id.speed_linegraph);
        return graph instanceof com.brivelia.tvman.ui.MyGraph
                ? ((com.brivelia.tvman.ui.MyGraph) graph).getPoints()
                : ((com.brivelia.wifianalyze.ui.MyGraph) graph).getPoints();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static float parse(Activity activity, int id) {
        return Float.parseFloat(text(activity, id));
    }
}
