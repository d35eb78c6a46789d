/*
 * Robolectric tests drive the tour map activity against the stub server: each test builds it
 * through open(), waits for a load condition, then clicks its buttons, menu boxes and question box
 * and reads its private fields through f(). Speech is checked through Tours.spokenList, and ask()
 * counts what was said before sending so it can wait for exactly one new utterance. The helper
 * pah, the menu pages, the dialog and the marker lookups all come from whichever activity the
 * latest open() built, so a second open in one test moves every helper to the new screen.
 */
package com.jalvatro.goba.activity;

import static com.jalvatro.goba.activity.Tours.intro;
import static com.jalvatro.goba.activity.Tours.marker;
import static com.jalvatro.goba.activity.Tours.spokenList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.helper.PublicAMapHelper2;
import com.jalvatro.goba.js.ChattingJs;
import com.jalvatro.goba.model.RouteLine;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NoopsycheTourMapAcitvityTest {

    /**
     * Reassigned by each open(); every helper below reads from whichever activity it holds.
     */
    private NoopsycheTourMapAcitvity a;
    /**
     * The activity's publicAMapHelper field, fetched right after each build so route type,
     * polyline and routeList can be checked directly.
     */
    private PublicAMapHelper2 pah;

    @Before
    public void setUp() {
        // The stub server has to be up before setup() lets the activity send its first requests.
        TestServer.start();
    }

    @Test
    public void tourOpenedFromTheChatPageDrawsTheLineAndWalksItSpeakingAtEachPoint() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page's "chatjs" bridge is taken from the shadow WebView and called the way the
        // page's script would call it, with id, coordinates and the area name.
        ChattingJs js = (ChattingJs) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("chatjs");
        js.onNavigate("3", "23.179", "113.301", "false", "云溪湖景区");
        // Running the main looper lets the posted start of the tour screen happen before
        // getNextStartedActivity reads it.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoopsycheTourMapAcitvity.class.getName(), intent.getComponent().getClassName());
        open(intent);
        assertEquals("模拟导游:云溪湖景区", ((TextView) a.findViewById(R.id.txtTopTitle)).getText().toString());
        assertFalse(((AlertDialog) f("loadingDialog")).isShowing());
        assertEquals(5, ((List<?>) f("scenicOutLineLngs")).size());
        assertTrue(ReflectionHelpers.getField(pah, "linePolyline") != null);
        // At first only points on the line are shown; other points and facilities stay hidden
        // until a menu box or a question turns them on.
        assertTrue(marker(a, "南门").isVisible() && marker(a, "北门").isVisible() && marker(a, "古榕广场").isVisible());
        assertFalse(marker(a, "望月台").isVisible() || marker(a, "南门洗手间").isVisible());

        // the first Start stops on the start point, the next walks to the second point
        start();
        TestServer.waitFor(() -> f("currentMarker") == marker(a, "南门"));
        assertEquals(intro(a, "南门"), spoken());
        start();
        TestServer.waitFor(() -> f("currentMarker") == marker(a, "观湖亭"));
        assertEquals(intro(a, "观湖亭"), spoken());
        // The third press pauses the walk and the fourth resumes it, so isStart flips on each
        // press once walking has begun.
        start();
        assertFalse((Boolean) f("isStart"));
        start();
        assertTrue((Boolean) f("isStart"));
    }

    @Test
    public void linesArrivingAfterThePointsAreGreetedOnceAndEarlierDistanceQuestionsAnswered() {
        // pointsIn gates the line request: the interceptor blocks the OkHttp thread in join() for
        // any /getLineByScenicId call until the future completes, so the points always arrive
        // first.
        CompletableFuture<Void> pointsIn = new CompletableFuture<>();
        Interceptor holdLines = chain -> {
            if (chain.request().urlString().contains("/getLineByScenicId")) pointsIn.join();
            return chain.proceed(chain.request());
        };
        // mClient is the static client shared by every request the app sends, so the interceptor
        // must come off in the finally block or it would hold lines in later tests.
        List<Interceptor> interceptors = ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpClientManager.class, "mClient")).interceptors();
        interceptors.add(holdLines);
        try {
            open(intent("3"), () -> !((List<?>) f("pointInfos")).isEmpty());
            a.findViewById(R.id.btnToggleInputMode_20).performClick();
            // While the lines are held there is nothing to measure from, and the distance question
            // gets the fallback answer.
            assertEquals("对不起，呱呱暂时未能提供相关信息", ask("观湖亭离这里有多远"));
            pointsIn.complete(null);
            TestServer.waitFor(() -> !((List<?>) f("lines")).isEmpty());
        } finally {
            // Completing an already completed future does nothing; this call only matters when the
            // try block failed before the first one, and it frees the blocked request thread.
            pointsIn.complete(null);
            interceptors.remove(holdLines);
        }
        // The greeting is counted across everything spoken, so a second greeting when the late
        // lines arrive would fail the test.
        assertEquals(1, spokenList(a).stream().filter(s -> s.startsWith("您好，感谢您使用呱呱导游。")).count());
    }

    @Test
    public void harmlessMistakesAndABrokenOutline() {
        // The seed is changed in place for this one request and put back in the finally block, so
        // later tests see the original outline.
        JsonObject scenic = TestServer.start().seed.getAsJsonArray("scenics").get(0).getAsJsonObject();
        String outline = scenic.get("outline").getAsString();
        // Of the four pairs only two parse: the second has no latitude and the fourth is not a
        // number, which is why the wait expects two outline points.
        scenic.addProperty("outline", "113.2980,23.1745|113.3045|113.3045,23.1832|113.30x,23.18");
        try {
            // Area 99 has no line, so Start below has nothing to walk.
            open(intent("99"), () -> ((List<?>) f("scenicOutLineLngs")).size() == 2);
        } finally {
            scenic.addProperty("outline", outline);
        }
        start();
        assertEquals("请先设置路线！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnToggleInputMode_20).performClick();
        // Two spaces count as empty, so the question is trimmed before the empty check.
        send("  ");
        assertEquals("问题不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuBoxesShowAndHideEachTypeAndMustPlay() {
        open(intent("3"));
        a.findViewById(R.id.btnToggleMenuVisiable_20).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.constantly_tour_viewPager).getVisibility());
        box(R.id.chb_toilet).setChecked(true);
        assertTrue(marker(a, "南门洗手间").isVisible());
        box(R.id.chb_toilet).setChecked(false);
        assertFalse(marker(a, "南门洗手间").isVisible());
        box(R.id.chb_must_play_point).setChecked(true);
        assertTrue(marker(a, "观湖亭").isVisible() && marker(a, "云溪瀑布").isVisible());
        assertFalse(marker(a, "古榕广场").isVisible() || marker(a, "望月台").isVisible());
        // The all-points box and the must-play box exclude each other: checking one clears the
        // other.
        box(R.id.chb_all_play_point).setChecked(true);
        assertFalse(box(R.id.chb_must_play_point).isChecked());
        assertTrue(marker(a, "望月台").isVisible() && marker(a, "古榕广场").isVisible());
        box(R.id.chb_rest).setChecked(true);
        // Reset clears every box, the rest box included, and hides whatever they had shown.
        menuView(R.id.btn_reset_all).performClick();
        assertFalse(box(R.id.chb_all_play_point).isChecked() || marker(a, "望月台").isVisible() || marker(a, "休息亭").isVisible());
        // Back with the menu open closes the menu pager instead of leaving the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, a.findViewById(R.id.constantly_tour_viewPager).getVisibility());
    }

    @Test
    public void questionsAreAnsweredByTheServerAndActedOn() {
        open(intent("3"));
        a.findViewById(R.id.btnToggleInputMode_20).performClick();
        // distance and time before any Start count from the line's start point
        assertEquals("您好，距离此地大概为：207米，走路过去需要：3分钟", ask("观湖亭离这里有多远"));
        assertEquals("您好，距离此地大概为：438米，走路过去需要：7分钟", ask("到云溪瀑布要多久"));
        // The reply is also written to the chat line with the "呱呱：" prefix.
        assertEquals("呱呱：您好，距离此地大概为：438米，走路过去需要：7分钟", ((TextView) a.findViewById(R.id.tv_chat4)).getText().toString());
        assertEquals(intro(a, "观湖亭"), ask("介绍一下观湖亭"));
        assertEquals("已显示洗手间", ask("显示洗手间"));
        assertTrue(box(R.id.chb_toilet).isChecked() && marker(a, "南门洗手间").isVisible());
        assertEquals("已隐藏洗手间", ask("隐藏洗手间"));
        assertFalse(box(R.id.chb_toilet).isChecked() || marker(a, "南门洗手间").isVisible());
        assertEquals("已显示必玩景点", ask("显示必玩景点"));
        assertTrue(box(R.id.chb_must_play_point).isChecked() && !marker(a, "古榕广场").isVisible());
        assertEquals("对不起，呱呱暂时未能提供相关信息", ask("带我去吸烟区"));
        // A blank result from the speech input makes the FAQ request fail, and the failure shows
        // only as a toast.
        a.returnResult(" ");
        TestServer.waitFor(() -> "获取FAQ信息失败".equals(ShadowToast.getTextOfLatestToast()));
        send("退出导游");
        // The clock moves a second on each poll so the delayed close after "退出导游" can run.
        TestServer.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return a.isFinishing();
        });
    }

    @Test
    public void goingToAFacilityAndBackToTheLine() {
        open(intent("3"));
        a.findViewById(R.id.btnToggleInputMode_20).performClick();
        // No cableway exists in the area's data, so the request ends in a toast and nothing moves.
        send("带我去索道");
        TestServer.waitFor(() -> "找不到相关信息！".equals(ShadowToast.getTextOfLatestToast()));
        start();
        TestServer.waitFor(() -> f("currentMarker") == marker(a, "南门"));
        assertEquals(PublicAMapHelper2.LINE, pah.getSearchRouteType());
        // A side trip to a facility keeps the LINE route type and marks the toilet as the target
        // until arrival.
        send("带我去洗手间");
        TestServer.waitFor(() -> "您已到达洗手间".equals(spoken()));
        assertEquals(PublicAMapHelper2.LINE, pah.getSearchRouteType());
        assertTrue(f("toMarker") == marker(a, "南门洗手间") && marker(a, "南门洗手间").isVisible());
        // Naming a point on the line goes back to it and hides the facility marker shown for the
        // side trip.
        send("带我去观湖亭");
        TestServer.waitFor(() -> f("currentMarker") == marker(a, "观湖亭") && intro(a, "观湖亭").equals(spoken()));
        assertFalse(marker(a, "南门洗手间").isVisible());
        // a name that matches no point leaves the line mode; a first move and an arrival where no point lies
        pah.setSearchRouteType(PublicAMapHelper2.POINT_TO_POINT);
        // startSearchPoint returns false when no point has the name and also puts the route type
        // back to LINE.
        assertFalse(pah.startSearchPoint(0, "火星"));
        assertEquals(PublicAMapHelper2.LINE, pah.getSearchRouteType());
        // isFirst is forced back on so onMarkerMove takes its first-move branch.
        ReflectionHelpers.setField(a, "isFirst", true);
        a.onMarkerMove(0, new LatLng(1, 1), new LatLng(2, 2));
        // A walking route result with no paths ends in the no-data toast.
        pah.onWalkRouteSearched(GetLineInfoActivityTest.noPaths(), 1000);
        assertEquals("对不起，没有搜索到相关数据!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linePickerSetsTheLineAndSpeaksWhatItHolds() {
        open(intent("3"));
        // a detail that is no scenic point is not counted
        List<RouteLine> lines = f("lines");
        // The added detail points at id 310, which matches no scenic point, so the spoken count
        // below stays at 2.
        lines.get(1).getLineDetails().add(new Gson().fromJson("{pointId:310,sort:9}", RouteLine.LineDetailsBean.class));
        box(R.id.chb_line).setChecked(true);
        ListView list = ((AlertDialog) f("dialog")).getWindow().findViewById(R.id.lv_line);
        // The row is built straight from the adapter so its name and time can be read without a
        // real layout pass.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("精华线路", ((TextView) row.findViewById(R.id.listview_line_name)).getText().toString());
        assertEquals("12分钟", ((TextView) row.findViewById(R.id.listview_line_time)).getText().toString());
        list.performItemClick(row, 1, 1);
        assertEquals("本次导游的线路名称为：精华线路，包含：观湖亭，古榕广场，共2个景点，游玩时间为：12分钟。", spoken());
        // Choosing a line clears the box again and dismisses the dialog.
        assertFalse(box(R.id.chb_line).isChecked() || ((AlertDialog) f("dialog")).isShowing());
        List<?> routeList = ReflectionHelpers.getField(pah, "routeList");
        // Route drawing is asynchronous; two route entries match the two real points of the chosen
        // line.
        TestServer.waitFor(() -> routeList.size() == 2);
        assertFalse(marker(a, "云溪瀑布").isVisible());
        box(R.id.chb_line).setChecked(true);
        list = ((AlertDialog) f("dialog")).getWindow().findViewById(R.id.lv_line);
        list.performItemClick(null, 0, 0);
        // A longer line is spoken in short form: two names, then "等" and the total count.
        assertTrue(spoken().matches("本次导游的线路名称为：经典线路，包含：.+、.+等4个景点，游玩时间为：27分钟。"));
    }

    @Test
    public void infoWindowPlaysTheIntroAndOpensThePictures() {
        open(intent("3"));
        // the own location marker has no window; speech afterwards still works
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(23.177);
        fix.setLongitude(113.3);
        // A location fix creates the own-location marker read back as mLocMarker.
        a.onLocationChanged(fix);
        Marker me = f("mLocMarker");
        a.markerClickListener.onMarkerClick(me);
        assertNull(a.infoWindowAdapter.getInfoWindow(me));
        // Speech callbacks still run after a click on the own marker that opened no window.
        a.speakingBegin("x");
        a.speakingCompleted(null);

        a.markerClickListener.onMarkerClick(marker(a, "观湖亭"));
        View w = a.infoWindowAdapter.getInfoWindow(marker(a, "观湖亭"));
        assertEquals("观湖亭", ((TextView) w.findViewById(R.id.tv_window_title)).getText().toString());
        assertEquals(intro(a, "观湖亭"), ((TextView) w.findViewById(R.id.tv_window_content)).getText().toString());
        View play = w.findViewById(R.id.btnEitherPlayOrPause);
        play.performClick();
        assertEquals(intro(a, "观湖亭"), spoken());
        // The play button's tag tracks state: true while the intro plays, false after the second
        // click.
        assertEquals(true, play.getTag());
        play.performClick();
        assertEquals(false, play.getTag());
        w.findViewById(R.id.iv_icon).performClick();
        // The picture opens asynchronously, so the test polls until an activity start is recorded.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals("cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity", preview.getComponent().getClassName());
        assertEquals(View.GONE, a.infoWindowAdapter.getInfoWindow(marker(a, "湖畔餐厅")).findViewById(R.id.btnEitherPlayOrPause).getVisibility());
    }

    @Test
    public void shareAndSilentMode() {
        // an area the server has no details for is shared without a picture
        open(intent("3").putExtra("scenicName", "无名景区"), () -> !((List<?>) f("pointInfos")).isEmpty());
        a.findViewById(R.id.noopsyche_tour_share).performClick();
        // Sharing goes through a chooser; the real share intent rides inside it as EXTRA_INTENT.
        Intent shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("/TourGuide/toTourGuide?scenicName=模拟导游:无名景区"));

        open(intent("3"), () -> f("scenicInfo") != null);
        a.findViewById(R.id.noopsyche_tour_share).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With the area's details loaded the link starts with the server's own url.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(TestServer.start().url() + "/TourGuide/toTourGuide?scenicName=模拟导游:云溪湖景区"));
        // The volume button flips the stored setting_silent_mode flag on each click.
        a.findViewById(R.id.btnAdjustVolume).performClick();
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode", false));
        int n = spokenList(a).size();
        a.findViewById(R.id.btnToggleInputMode_20).performClick();
        send("介绍一下观湖亭");
        TestServer.waitFor(() -> ((TextView) a.findViewById(R.id.tv_chat2)).getText().toString().startsWith("呱呱："));
        // In silent mode the reply still reaches the chat line but nothing new is spoken.
        assertEquals(n, spokenList(a).size());
        a.findViewById(R.id.btnAdjustVolume).performClick();
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode", true));
    }

    private void open(Intent intent) {
        // By default the activity counts as loaded once the helper has at least one route entry
        // and the scenic info has arrived.
        open(intent, () -> ((List<?>) ReflectionHelpers.getField(pah, "routeList")).size() > 0 && f("scenicInfo") != null);
    }

    private void open(Intent intent, BooleanSupplier loaded) {
        // setup() takes the activity through create, start and resume before the wait begins.
        a = Robolectric.buildActivity(NoopsycheTourMapAcitvity.class, intent).setup().get();
        pah = f("publicAMapHelper");
        TestServer.waitFor(loaded);
    }

    static Intent intent(String id) {
        // The extras match what the chat page sends for area 3, so both ways of opening give the
        // same screen.
        return new Intent(RuntimeEnvironment.getApplication(), NoopsycheTourMapAcitvity.class).putExtra("action", "START_NAVIGATE")
                .putExtra("id", id).putExtra("lat", "23.179").putExtra("lng", "113.301").putExtra("scenicName", "云溪湖景区");
    }

    /**
     * T is taken from the assignment, so a wrong type shows up as a ClassCastException at the
     * caller, not here.
     */
    private <T> T f(String name) {
        return ReflectionHelpers.getField(a, name);
    }

    private CheckBox box(int id) {
        return (CheckBox) menuView(id);
    }

    private View menuView(int id) {
        List<View> pages = f("menuPagerViews");
        // Only the first two menu pages are searched; an id on neither gives null.
        return pages.get(0).findViewById(id) != null ? pages.get(0).findViewById(id) : pages.get(1).findViewById(id);
    }

    private void start() {
        a.findViewById(R.id.btn_startOrStop).performClick();
    }

    private void send(String q) {
        ((EditText) a.findViewById(R.id.editTextQuestion_20)).setText(q);
        a.findViewById(R.id.btnSendSMS_20).performClick();
    }

    private String ask(String q) {
        // The count is taken before sending so an earlier utterance is never mistaken for the
        // answer.
        int n = spokenList(a).size();
        send(q);
        TestServer.waitFor(() -> spokenList(a).size() > n);
        return spoken();
    }

    private String spoken() {
        List<String> l = spokenList(a);
        // Gives null when nothing has been spoken yet.
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }
}
