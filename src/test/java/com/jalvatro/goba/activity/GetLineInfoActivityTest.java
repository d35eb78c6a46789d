/*
 * Robolectric tests of the line-info tool. The tool fetches a scenic area's points and lines from
 * the test server, plans each line leg by leg with the walk-route search, and uploads the points,
 * duration and distance it works out. It writes its progress into a result text view, which the
 * tests read as a log. It also keeps a searching flag and a poll handler that must be released
 * after success and after every failure. Tests that change the server's seed data or the shared
 * HTTP client put them back in finally blocks.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.model.RouteLine;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GetLineInfoActivityTest {

    /**
     * Built fresh for each test in setUp.
     */
    private GetLineInfoActivity g;

    @Before
    public void setUp() {
        TestServer.start();
        g = Robolectric.buildActivity(GetLineInfoActivity.class).setup().get();
    }

    @Test
    public void eachLineIsPlannedLegByLegAndUploadedForTheTour() {
        JsonArray lines = TestServer.start().seed.getAsJsonArray("lines");
        // The upload overwrites seed lines, so a deep copy is kept to restore them.
        JsonArray saved = lines.deepCopy();
        try {
            g.findViewById(R.id.get_line_info_submit).performClick();
            // Submitting without a scenic id is refused with a toast.
            assertEquals("景点ID不能为空", ShadowToast.getTextOfLatestToast());
            text(R.id.get_line_info_scenic_id, "3");
            text(R.id.get_line_info_line_id, "5");
            g.findViewById(R.id.get_line_info_submit).performClick();
            // Area 3 has two lines, 31 and 32, so line id 5 is rejected in the log with a request
            // for a number below 2.
            await(() -> log().endsWith("lineID错误，请输入小于2的数字\n"));
            // neither mistake keeps the tool busy: the whole area runs, line by line
            text(R.id.get_line_info_begin_id, "3");
            g.findViewById(R.id.get_line_info_all).performClick();
            await(() -> log().endsWith("ScenicID:3,lineID:32,上传成功\n10s后查询下一景点\n"));
            assertTrue(log().contains("查询成功，请稍候，正在规划路径\ndurationSum:28分钟,  distanceSum:878米\nlineID:31查询完毕\n正在上传数据\n"
                    + "ScenicID:3,lineID:31,上传成功\n10s后查询下一景点\ndurationSum:13分钟,  distanceSum:574米\nlineID:32查询完毕\n"));
            JsonObject line = lines.get(0).getAsJsonObject();
            String[] p = {"23.176,113.3", "23.1775,113.3012", "23.1792,113.3025", "23.1808,113.301", "23.1825,113.3002"};
            StringBuilder points = new StringBuilder();
            // Each leg adds its start twice and its end once, and the last point closes the
            // string: 4 legs × 3 + 1 gives 13 points, the count the tour polyline must show below.
            for (int i = 0; i < 4; i++) points.append(p[i] + "|" + p[i] + "|" + p[i + 1] + "|");
            assertEquals(points + p[4], line.get("points").getAsString());
            assertEquals("28分钟", line.get("duration").getAsString());
            assertEquals("878米", line.get("distance").getAsString());

            // the tour draws the uploaded points and names the uploaded time
            NoopsycheTourMapAcitvity tour = Robolectric.buildActivity(NoopsycheTourMapAcitvity.class,
                    NoopsycheTourMapAcitvityTest.intent("3")).setup().get();
            List<RouteLine> tourLines = ReflectionHelpers.getField(tour, "lines");
            Object helper = ReflectionHelpers.getField(tour, "publicAMapHelper");
            // The polyline is drawn after the data arrives, so the test waits for it to exist.
            TestServer.waitFor(() -> ReflectionHelpers.getField(helper, "linePolyline") != null);
            assertEquals("28分钟", tourLines.get(0).getDuration());
            assertEquals(13, ((Polyline) ReflectionHelpers.getField(helper, "linePolyline")).getPoints().size());
        } finally {
            // Elements are put back in place, so the array the server holds stays the same object.
            for (int i = 0; i < saved.size(); i++) lines.set(i, saved.get(i));
        }
    }

    @Test
    public void aRouteAnswerWithoutPathsEndsTheRun() {
        // Marks a run as in progress, so the test can see the empty answer end it.
        ReflectionHelpers.setField(g, "searching", true);
        // With result code 1000 and an empty path list, the tool shows the no-data toast and
        // clears searching.
        g.onWalkRouteSearched(noPaths(), 1000);
        assertEquals("对不起，没有搜索到相关数据!", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) ReflectionHelpers.getField(g, "searching"));
    }

    @Test
    public void aLineWithUnderTwoPointsOrNoDetailsGoesUpEmptyAndFreesTheTool() {
        JsonObject line = TestServer.start().seed.getAsJsonArray("lines").get(1).getAsJsonObject();
        JsonArray details = line.getAsJsonArray("lineDetails");
        try {
            // of the gate and its washroom only the gate is a point to plan from
            line.add("lineDetails", new Gson().fromJson("[{pointId:301,sort:1},{pointId:307,sort:2}]", JsonArray.class));
            text(R.id.get_line_info_scenic_id, "3");
            text(R.id.get_line_info_line_id, "1");
            // Line id 1 selects that line. With only one plannable point there is no leg; the run
            // still goes on to upload, which fails, and the tool toasts that there is no line
            // data.
            g.findViewById(R.id.get_line_info_submit).performClick();
            await(() -> log().endsWith("正在上传数据\n很遗憾，ScenicID:3,lineID:32,上传失败\n"));
            assertEquals("对不起，暂时没有线路数据！", ShadowToast.getTextOfLatestToast());
            line.add("lineDetails", new JsonArray());
            ((TextView) g.findViewById(R.id.get_line_info_result)).setText("");
            g.findViewById(R.id.get_line_info_submit).performClick();
            await(() -> log().endsWith("正在上传数据\n很遗憾，ScenicID:3,lineID:32,上传失败\n"));
            // Neither the single-point case nor the empty case leaves the tool marked as busy.
            assertFalse((Boolean) ReflectionHelpers.getField(g, "searching"));
        } finally {
            line.add("lineDetails", details);
        }
    }

    @Test
    public void aFailedFetchOrUploadIsReportedAndFreesTheTool() {
        AtomicReference<String> down = new AtomicReference<>("/getLineByScenicId");
        // The interceptor throws for any request whose URL contains the path currently held in
        // down, so one endpoint at a time can be failed. AtomicReference lets the test switch that
        // path between phases.
        Interceptor fail = chain -> {
            if (chain.request().urlString().contains(down.get())) throw new IOException("network down");
            return chain.proceed(chain.request());
        };
        // mClient is a static client, so the interceptor is added to it and removed in finally to
        // keep it out of other tests.
        List<Interceptor> interceptors = ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpClientManager.class, "mClient")).interceptors();
        interceptors.add(fail);
        try {
            text(R.id.get_line_info_scenic_id, "3");
            g.findViewById(R.id.get_line_info_submit).performClick();
            // The two fetches are separate: the failed lines fetch is logged while the points
            // fetch still succeeds.
            await(() -> log().contains("很遗憾，ScenicID:3查询线路数据失败了\n") && log().contains("查询景点数据成功"));
            // A failed fetch stops the poll that waits for both answers.
            assertFalse(polling());
            // the next run waits for its own points, not those of the run before
            down.set("/getPointsByScenicId");
            g.findViewById(R.id.get_line_info_submit).performClick();
            await(() -> log().contains("很遗憾，ScenicID:3查询景点数据失败了\n") && log().contains("查询线路数据成功"));
            // One more poll interval passes, to show that planning never starts from the previous
            // run's points.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertFalse(log().contains("正在规划路径"));
            assertFalse(polling());
            // an upload that cannot be sent ends the whole-area run
            down.set("/generateLinePointData");
            text(R.id.get_line_info_begin_id, "3");
            g.findViewById(R.id.get_line_info_all).performClick();
            await(() -> log().endsWith("很遗憾，ScenicID:3,lineID:31,上传失败\n"));
            assertFalse((Boolean) ReflectionHelpers.getField(g, "searching"));
        } finally {
            interceptors.remove(fail);
        }
    }

    /** A route answer with an empty path list (the route-search stand-in always finds one). */
    static WalkRouteResult noPaths() {
        return ReflectionHelpers.callConstructor(WalkRouteResult.class, ClassParameter.from(List.class, Collections.emptyList()),
                ClassParameter.from(LatLonPoint.class, null), ClassParameter.from(LatLonPoint.class, null));
    }

    private void text(int id, String s) {
        ((EditText) g.findViewById(id)).setText(s);
    }

    /** Whether the tool still polls for the scenic's points and lines. */
    private boolean polling() {
        // hasCallbacks reports whether getInfoRunnable is still queued on the handler.
        Handler poller = ReflectionHelpers.getField(g, "getInfoHandler");
        return poller.hasCallbacks(ReflectionHelpers.getField(g, "getInfoRunnable"));
    }

    private String log() {
        return ((TextView) g.findViewById(R.id.get_line_info_result)).getText().toString();
    }

    /** The tool polls every 200 ms, so the clock is moved on while waiting. */
    private static void await(BooleanSupplier done) {
        TestServer.waitFor(() -> {
            // Each check first runs the main looper 200 ms ahead.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }
}
