/*
 * Tests the map tour screen by opening TourGuideMapActivity with an action extra and a point. Its
 * internals are read through ReflectionHelpers: the overlay helper's marker and polyline maps, and
 * the DisplayTrack that moves a walker marker along the demo route on threads of its own. Because
 * the walkers move in real time, await() alternates short sleeps with idling the main looper until
 * a condition holds, and stopWalkers() halts every thread after each test. shown() checks marker
 * visibility per MarkType, and speech is read back from the shadowed TextToSpeech.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.model.MarkInfo;
import com.jalvatro.goba.model.MarkInfo.MarkType;
import com.jalvatro.goba.model.PointVo;
import com.jalvatro.goba.model.RouteInfo;
import com.jalvatro.goba.model.RouteVo;
import com.jalvatro.goba.util.DisplayTrack;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TourGuideMapActivityTest {

    private ActivityController<TourGuideMapActivity> controller;
    private TourGuideMapActivity tour;
    private MapView mapView;
    private BaiduMap map;
    /**
     * Read from the activity's private displayTrack field; it stays null until open() runs, which
     * stopWalkers() guards against.
     */
    private DisplayTrack track;

    @Before
    public void setUp() {
        TestServer.start();
        // Silent mode is switched off by default so spoken output can be checked; the hold test
        // turns it back on.
        SharedPreferencesUtil.getInstance().putBoolean("setting_silent_mode", false);
    }

    /** The walkers run on threads of their own: stop them posting into later tests. */
    @After
    public void stopWalkers() {
        // Covers the route walker and the six detour threads; any thread not yet created is
        // skipped.
        for (DisplayTrack.MovePeopleThread t : track == null ? new DisplayTrack.MovePeopleThread[0] : new DisplayTrack.MovePeopleThread[]{
                track.lineThread, track.toiletThread, track.parkThread, track.ticketThread, track.shoppingThread, track.gateThread, track.scenicThread}) {
            if (t != null) {
                t.setStart(false);
                t.setPlayerState(false);
            }
        }
    }

    private void open(String action) {
        // The lng extra carries surrounding spaces, so the plain-map test's exact marker at 113.99
        // also shows the value is trimmed before parsing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourGuideMapActivity.class)
                .putExtra("action", action).putExtra("lat", "22.5400").putExtra("lng", " 113.9900 ");
        controller = Robolectric.buildActivity(TourGuideMapActivity.class, intent).setup();
        tour = controller.get();
        // Idling runs whatever the screen posted during setup before the views and map are read.
        idle();
        mapView = tour.findViewById(R.id.bmapView);
        map = mapView.getMap();
        // The track is private, so it is read reflectively; the walker threads and the walker
        // marker hang off it.
        track = ReflectionHelpers.getField(tour, "displayTrack");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (the walker runs in real time, 100 ms a metre). */
    private static void await(BooleanSupplier done) {
        // The 20-second limit is polled in 20 ms steps, and idling after each sleep lets updates
        // the walker posted to the main thread land before done is checked again.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            idle();
        }
    }

    private Map<MarkInfo, Marker> markers() {
        // Reads the overlay helper's private marker map, keyed by the MarkInfo each marker was
        // drawn for.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(tour, "mOverlayHelper"), "mMarkers");
    }

    private List<Marker> ofType(MarkType type) {
        List<Marker> found = new ArrayList<>();
        for (Map.Entry<MarkInfo, Marker> e : markers().entrySet()) {
            if (e.getKey().getType() == type) found.add(e.getValue());
        }
        return found;
    }

    private boolean shown(MarkType type) {
        // With no markers both flags stay true and the method returns true, so callers that need a
        // type hidden also assert it has markers.
        boolean all = true, none = true;
        for (Marker m : ofType(type)) {
            all &= m.isVisible();
            none &= !m.isVisible();
        }
        // A type with some markers visible and others hidden fails here, so each filter must
        // switch a whole type at once.
        assertTrue(type + " partly shown", all || none);
        return all;
    }

    private MarkInfo point(String note) {
        for (MarkInfo info : markers().keySet()) {
            if (note.equals(info.getNote())) return info;
        }
        // Notes are matched exactly, and a missing note fails with the note as the message.
        throw new AssertionError(note);
    }

    private Marker marker(String note) {
        return markers().get(point(note));
    }

    private Map<RouteInfo, Polyline> lines() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(tour, "mOverlayHelper"), "mPolyLines");
    }

    /** Whether a detour (wc) line, or the main route, is drawn on the map. */
    private boolean drawn(boolean detour) {
        boolean any = false;
        for (Map.Entry<RouteInfo, Polyline> line : lines().entrySet()) {
            // A polyline counts as drawn while its private map field is set; isWc separates detour
            // lines from the main route.
            any |= line.getKey().isWc == detour && ReflectionHelpers.getField(line.getValue(), "map") != null;
        }
        return any;
    }

    private MarkInfo walker() {
        // The walker's position is this MarkInfo; tests compare its latitude to see it advance.
        return ReflectionHelpers.getField(track, "peopleMarkInfo");
    }

    private static String lastSpoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static boolean centredOn(BaiduMap map, MarkInfo p) {
        LatLng c = map.getMapStatus().target;
        // The 1e-9 degree tolerance means the map must be centred on the point itself, not merely
        // near it.
        return c != null && Math.abs(c.latitude - p.getLat()) < 1e-9 && Math.abs(c.longitude - p.getLng()) < 1e-9;
    }

    /** The detour a walker thread takes: from the reached route point to the target. */
    private static void assertWalksTo(DisplayTrack.MovePeopleThread thread, MarkInfo target) {
        List<RouteVo> routes = thread.getRoutes();
        // Only the second route point is checked, against the target's coordinates parsed from the
        // RouteVo strings.
        assertEquals(2, routes.size());
        assertEquals(target.getLat(), Double.parseDouble(routes.get(1).lat), 1e-9);
        assertEquals(target.getLng(), Double.parseDouble(routes.get(1).lng), 1e-9);
    }

    private void press(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 500, 0));
    }

    @Test
    public void tourDrawsTheDemoAndTheWalkerSpeaksAtScenicPoints() {
        open("START_NAVIGATE");
        assertEquals("模拟导游", ((TextView) tour.findViewById(R.id.txtTopTitle)).getText().toString());
        // The first route has six points and both must-see points start visible, while each other
        // listed type must have markers and start hidden.
        assertEquals(6, lines().keySet().iterator().next().getSize());
        assertEquals(2, ofType(MarkType.MUST_SCENIC_POINT).size());
        assertTrue(shown(MarkType.MUST_SCENIC_POINT));
        assertEquals(1, ofType(MarkType.SCENIC_POINT).size());
        assertEquals(6, ofType(MarkType.GATE).size());
        for (MarkType t : Arrays.asList(MarkType.SCENIC_POINT, MarkType.TOILET, MarkType.PARK, MarkType.TICKET, MarkType.SHOPPING, MarkType.GATE)) {
            assertFalse(t + " drawn hidden", ofType(t).isEmpty() || shown(t));
        }

        // Play starts the walker, which stops centred on the first scenic point and speaks its
        // introduction. The last await needs it 0.00005 degrees further south, about 5.5 m, or
        // roughly half a second at 100 ms a metre.
        tour.findViewById(R.id.btnEitherPlayOrPause2).performClick();
        MarkInfo dai = point("傣族村寨");
        await(() -> centredOn(map, dai));
        assertEquals(dai.getIntroduce(), lastSpoken());
        await(() -> walker().getLat() < dai.getLat() - 0.00005);
    }

    @Test
    public void walkerHoldsAtAScenicPointUntilPlayIsPressed() {
        // With silent mode on nothing is spoken; after 500 ms the walker is still exactly on the
        // point and lineThread reports player state true until play is pressed again.
        SharedPreferencesUtil.getInstance().putBoolean("setting_silent_mode", true);
        open("START_NAVIGATE");
        tour.findViewById(R.id.btnEitherPlayOrPause2).performClick();
        MarkInfo dai = point("傣族村寨");
        await(() -> centredOn(map, dai));
        SystemClock.sleep(500);
        idle();
        assertTrue(track.lineThread.isPlayerState());
        assertEquals(dai.getLat(), walker().getLat(), 1e-9);
        assertEquals(dai.getLng(), walker().getLng(), 1e-9);
        assertTrue(MainActivityTest.spoken().isEmpty());

        tour.findViewById(R.id.btnEitherPlayOrPause2).performClick();
        assertFalse(track.lineThread.isPlayerState());
        await(() -> walker().getLat() < dai.getLat() - 0.00005);
    }

    @Test
    public void filtersShowAndHideEachTypeAndResetHidesThemAll() {
        open("START_NAVIGATE");
        // Show-all opens both filter panels; the basic-service button then closes its own panel.
        tour.findViewById(R.id.btn_show_all).performClick();
        assertEquals(View.VISIBLE, tour.findViewById(R.id.slv_basic_service).getVisibility());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.slv_feature_function).getVisibility());
        tour.findViewById(R.id.btn_basic_service).performClick();
        assertEquals(View.GONE, tour.findViewById(R.id.slv_basic_service).getVisibility());

        // boxes and types are paired by index, and each checkbox click must make every marker of
        // the matching type visible.
        int[] boxes = {R.id.chb_weishengjian, R.id.chb_churukou, R.id.chb_shoupianchu, R.id.chb_park, R.id.chb_shopping, R.id.chb_jingdian};
        MarkType[] types = {MarkType.TOILET, MarkType.GATE, MarkType.TICKET, MarkType.PARK, MarkType.SHOPPING, MarkType.SCENIC_POINT};
        for (int i = 0; i < boxes.length; i++) {
            tour.findViewById(boxes[i]).performClick();
            assertTrue(types[i] + " shown", shown(types[i]));
        }
        // A second click on a box hides its type again; clicked twice, the must-see box leaves
        // those markers hidden even though they start out shown.
        tour.findViewById(R.id.chb_park).performClick();
        assertFalse(shown(MarkType.PARK));
        tour.findViewById(R.id.chb_biwanjingdian).performClick();
        tour.findViewById(R.id.chb_biwanjingdian).performClick();
        assertFalse(shown(MarkType.MUST_SCENIC_POINT));

        // Reset hides all six filterable types.
        tour.findViewById(R.id.btn_reset_all).performClick();
        for (MarkType t : types) {
            assertFalse(t + " still shown", shown(t));
        }
    }

    @Test
    public void scenicPopupShowsTheNextShowTimeAndFollowMeStartsFromTheLastFix() {
        open("START_NAVIGATE");
        LocationManager lm = (LocationManager) tour.getSystemService(Context.LOCATION_SERVICE);
        // One GPS satellite used in the fix is simulated, which the screen reports as a signal
        // count of 1 once a fix arrives.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 40, 90, true, true, true, false, 0, false, 0).build());
        BaiduMapActivityTest.fix(tour, 22.531, 113.979);
        assertEquals("1", ((TextView) tour.findViewById(R.id.textViewGPSSignalVaule)).getText().toString());
        // The fix is kept as the map's location data, and these exact values are expected later as
        // the start of the follow-me route.
        double fixLat = map.getLocationData().latitude, fixLng = map.getLocationData().longitude;
        assertEquals(22.531, fixLat, 0.01);

        MarkInfo dai = point("傣族村寨");
        // With show times 00:00 and 23:59, any time after midnight and before 23:59 has 23:59 as
        // the next show, which the popup is expected to display.
        PointVo vo = new PointVo();
        List<PointVo.ShowTime> times = new ArrayList<>();
        for (String t : new String[]{"00:00", "23:59"}) {
            // ShowTime is an inner class, so each instance is created through a PointVo.
            PointVo.ShowTime st = vo.new ShowTime();
            st.time = t;
            times.add(st);
        }
        dai.setShowtime(times);
        // A marker click centres the map and opens an info window inside the MapView, so the
        // window's views are looked up on mapView.
        assertTrue(tour.onMarkerClickListener.onMarkerClick(marker("傣族村寨")));
        assertTrue(centredOn(map, dai));
        assertEquals("傣族村寨", ((TextView) mapView.findViewById(R.id.tv_window_title)).getText().toString());
        assertEquals(dai.getIntroduce(), ((TextView) mapView.findViewById(R.id.tv_window_content)).getText().toString());
        assertEquals("下场表演时间：", ((TextView) mapView.findViewById(R.id.tv_showtime)).getText().toString());
        assertEquals("23:59", ((TextView) mapView.findViewById(R.id.tv_showTime_time)).getText().toString());
        mapView.findViewById(R.id.btnEitherPlayOrPause).performClick();
        assertEquals(dai.getIntroduce(), lastSpoken());

        // Follow-me starts GaodeWalkRouteCalculateActivity with map_type 1, the last fix under
        // start_lat and start_lng, and the point under endlat and end_lng.
        mapView.findViewById(R.id.iv_genwozou).performClick();
        Intent walk = shadowOf(tour).getNextStartedActivity();
        assertEquals(GaodeWalkRouteCalculateActivity.class.getName(), walk.getComponent().getClassName());
        assertEquals(1, walk.getIntExtra("map_type", 0));
        assertEquals(fixLat, walk.getDoubleExtra("start_lat", 0), 0);
        assertEquals(fixLng, walk.getDoubleExtra("start_lng", 0), 0);
        assertEquals(dai.getLat(), walk.getDoubleExtra("endlat", 0), 0);
        assertEquals(dai.getLng(), walk.getDoubleExtra("end_lng", 0), 0);

        // This point has no show times set here, so its popup shows a different label with the
        // range 08:30-18:00.
        assertTrue(tour.onMarkerClickListener.onMarkerClick(marker("苗寨")));
        assertEquals("开放时间：", ((TextView) mapView.findViewById(R.id.tv_showtime)).getText().toString());
        assertEquals("08:30-18:00", ((TextView) mapView.findViewById(R.id.tv_showTime_time)).getText().toString());
        // Closing removes the window's views; clicking the marker used as the toilet target
        // returns false and opens no window.
        mapView.findViewById(R.id.iv_close).performClick();
        assertNull(mapView.findViewById(R.id.tv_window_title));
        assertFalse(tour.onMarkerClickListener.onMarkerClick(marker("洗手间")));
        assertNull(mapView.findViewById(R.id.tv_window_title));
    }

    @Test
    public void voiceCommandsAnswerOrDetourTheWalker() {
        open("START_NAVIGATE");
        // Waits until the track has a current route point, since the detour commands start from
        // it.
        await(() -> track.crrentRouteVo != null);

        View help = tour.findViewById(R.id.btnHelp_20);
        // Holding help shows the speaking panel and releasing hides it; the recognition result is
        // then injected through the shadowed SpeechRecognizer.
        press(help, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, tour.findViewById(R.id.linearLayoutSpeaking_20).getVisibility());
        press(help, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, tour.findViewById(R.id.linearLayoutSpeaking_20).getVisibility());
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("开放时间是几点")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        idle();
        assertTrue(MainActivityTest.spoken().contains("中国民俗文化村每天早上九点到晚上九点开放。"));

        // returnResult feeds a phrase in directly, skipping recognition; naming a scenic point
        // sends scenicThread there while lineThread reports player state true.
        tour.returnResult("带我去苗寨");
        assertWalksTo(track.scenicThread, point("苗寨"));
        assertTrue(track.lineThread.isPlayerState());

        // Each new detour shows its marker type, and the previous detour thread then reports
        // player state true.
        tour.returnResult("我想去厕所");
        assertTrue(shown(MarkType.TOILET));
        assertWalksTo(track.toiletThread, point("洗手间"));
        assertTrue(track.scenicThread.isPlayerState());

        assertTrue(drawn(true));
        // The continue command removes the detour line and leaves only the main route drawn. It
        // also clears lineThread's player state while toiletThread's stays true.
        tour.returnResult("继续");
        idle();
        assertFalse(drawn(true));
        assertTrue(drawn(false));
        assertEquals(1, lines().size());
        assertFalse(track.lineThread.isPlayerState());
        assertTrue(track.toiletThread.isPlayerState());

        tour.returnResult("哪里可以停车");
        assertTrue(shown(MarkType.PARK));
        assertWalksTo(track.parkThread, point("停车场"));
        tour.returnResult("在哪里买票");
        assertTrue(shown(MarkType.TICKET));
        assertWalksTo(track.ticketThread, point("售票处"));
        tour.returnResult("我想买点喝的");
        assertTrue(shown(MarkType.SHOPPING));
        assertWalksTo(track.shoppingThread, point("购物点"));
        // Both gate phrases reroute gateThread, each to its own target point.
        tour.returnResult("带我去东二门");
        assertTrue(shown(MarkType.GATE));
        assertWalksTo(track.gateThread, point("东2门"));
        tour.returnResult("去南门");
        assertWalksTo(track.gateThread, point("中国民俗文化村-北门"));

        // An unrecognised phrase gets the fallback reply spoken.
        tour.returnResult("唱首歌");
        assertEquals("呱呱貌似还得想一下", lastSpoken());
    }

    @Test
    public void fixesStopInTheBackgroundAndTheClosedTourLetsGoOfMapAndGps() {
        open("START_NAVIGATE");
        // Reuses BaiduMapActivityTest's background-and-close checks with this screen's controller
        // and map view.
        BaiduMapActivityTest.backgroundAndCloseLetGoOfFixesMapAndGps(controller, mapView);
    }

    @Test
    public void plainMapShowsThePointAndItsControlsWorkWithoutATour() {
        // NORMAL_MAP marks the intent's point; 22.5400 and the trimmed 113.9900 parse to exactly
        // 22.54 and 113.99, so == suffices.
        open("NORMAL_MAP");
        assertEquals("地图", ((TextView) tour.findViewById(R.id.txtTopTitle)).getText().toString());
        boolean marked = false;
        for (MarkInfo info : markers().keySet()) {
            marked |= info.getLat() == 22.54 && info.getLng() == 113.99;
        }
        assertTrue(marked);

        // Play, the help button and a typed command must run without a tour, and the command still
        // gets the fallback reply.
        tour.findViewById(R.id.btnEitherPlayOrPause2).performClick();
        View help = tour.findViewById(R.id.btnHelp_20);
        press(help, MotionEvent.ACTION_DOWN);
        press(help, MotionEvent.ACTION_UP);
        tour.returnResult("唱首歌");
        assertEquals("呱呱貌似还得想一下", lastSpoken());
    }
}
