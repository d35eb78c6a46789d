/*
 * Robolectric tests of the real-time tour map screen, run against the local test server. Each test
 * opens the screen for a scenic area and waits until the tour helper has planned a walking path
 * for every leg of the current line. It then places the user, either by simulated GPS fixes
 * through walkTo or by calling computeGeoFence on the helper directly. The checks read what the
 * screen spoke, which markers are visible and which screen it started next. The fields controller,
 * a and cth are set by open and read by the other helpers, so open must run first.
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

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.helper.ConstantlyTourHelper;
import com.jalvatro.goba.js.ChattingJs;
import com.jalvatro.goba.model.RouteLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConstantlyTourMapActivityTest {

    /**
     * Kept so the first test can take the screen through pause, stop and destroy.
     */
    private ActivityController<ConstantlyTourMapActivity> controller;
    private ConstantlyTourMapActivity a;
    /**
     * The screen's tour helper, read by reflection in open. Tests call computeGeoFence on it to
     * put the user at a point without going through location updates.
     */
    private ConstantlyTourHelper cth;

    @Before
    public void setUp() {
        // Started before each test so the screens can fetch scenic data. Two tests call start
        // again only to reach its seed data.
        TestServer.start();
    }

    @Test
    public void tourFromTheChatPageAnnouncesPointsAsTheUserWalksAndOffersWalkingToTheNext() {
        // Without the fine-location grant the screen would have no GPS updates to follow, and the
        // fixes sent by walkTo would reach nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView's JavaScript interface registered as chatjs. Calling onNavigate on it acts
        // as the chat page calling it from script.
        ChattingJs js = (ChattingJs) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("chatjs");
        js.onNavigate("3", "23.179", "113.301", "true", "云溪湖景区");
        // The tour screen is started through the main looper, so the looper is idled before the
        // started intent is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ConstantlyTourMapActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
        // Waiting until all five outline pairs are parsed keeps the marker checks from running
        // before the area data has loaded.
        TestServer.waitFor(() -> ((List<?>) f("scenicOutLineLngs")).size() == 5);
        assertEquals("实时导览:云溪湖景区", ((TextView) a.findViewById(R.id.txtTopTitle)).getText().toString());
        // 南门, 古榕广场 and 北门 start visible, while 望月台 and the washroom 南门洗手间 start hidden. The
        // washroom appears only once its type is checked in the menu, as the second test shows.
        assertTrue(marker(a, "南门").isVisible() && marker(a, "古榕广场").isVisible() && marker(a, "北门").isVisible());
        assertFalse(marker(a, "望月台").isVisible() || marker(a, "南门洗手间").isVisible());
        Button nav = a.findViewById(R.id.btnNavigation);
        // The walk button stays hidden until a next point has been announced.
        assertEquals(View.GONE, nav.getVisibility());

        // the user reaches the south gate, then walks on towards the next point
        walkTo(23.176, 113.3, () -> intro(a, "南门").equals(spoken()));
        // Going from the gate at 23.176,113.3 to 23.1768,113.3006 leaves its fence. Leaving is
        // what makes the helper speak the next point, 观湖亭, with the distance and time of the
        // planned leg, and it also shows the walk button named after that point.
        walkTo(23.1768, 113.3006, () -> spoken().startsWith("您好,下一个景点是,观湖亭。全程"));
        assertEquals(View.VISIBLE, nav.getVisibility());
        assertEquals("步行导航:观湖亭", nav.getText().toString());
        // myLocation holds the map position of the last fix. Its latitude is only checked to 1e-4
        // because walkTo's inverse offset cancels the conversion approximately, not exactly.
        LatLng me = f("myLocation");
        assertEquals(23.1768, me.latitude, 1e-4);
        nav.performClick();
        // The walk screen gets the current map position as its start and the next point, 观湖亭 at
        // 23.1775,113.3012, as its end; the second test enters that point's fence at the same
        // spot.
        Intent walk = shadowOf(a).getNextStartedActivity();
        assertEquals(GaodeWalkRouteCalculateActivity.class.getName(), walk.getComponent().getClassName());
        assertEquals(2, walk.getIntExtra("map_type", 0));
        assertEquals(me.latitude, walk.getDoubleExtra("start_lat", 0), 0);
        assertEquals(me.longitude, walk.getDoubleExtra("start_lng", 0), 0);
        assertEquals(23.1775, walk.getDoubleExtra("endlat", 0), 0);
        assertEquals(113.3012, walk.getDoubleExtra("end_lng", 0), 0);

        // closing the screen stops following the user
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // The number of GPS requests registered before closing. Destroying the screen must remove
        // its own request, so the count has to fall below this.
        int requests = shadowOf(lm).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size();
        controller.pause().stop().destroy();
        // The removal may land after destroy returns, so each check moves the main looper on one
        // second until the count drops.
        TestServer.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(lm).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).size() < requests;
        });
    }

    @Test
    public void eachFenceIsEnteredOnceAndLeavingItAnnouncesTheNextPoint() {
        // Opens the screen directly with the same extras the chat page passes, without going
        // through the main screen or GPS.
        open(new Intent(RuntimeEnvironment.getApplication(), ConstantlyTourMapActivity.class)
                .putExtra("id", "3").putExtra("lat", "23.179").putExtra("lng", "113.301").putExtra("scenicName", "云溪湖景区"));
        // 23.179,113.299 lies in no point's fence, so nothing is entered.
        assertNull(cth.computeGeoFence(new LatLng(23.179, 113.299)));
        assertEquals("南门", cth.computeGeoFence(new LatLng(23.1762, 113.3)).getName());
        // The user is still inside the 南门 fence. A fence is reported only on the step that enters
        // it, so staying inside returns null.
        assertNull(cth.computeGeoFence(new LatLng(23.176, 113.3)));
        // This step leaves the fence, and leaving triggers the announcement of the next point: 207
        // m and about 3 minutes, taken from the planned leg.
        assertNull(cth.computeGeoFence(new LatLng(23.1768, 113.3006)));
        assertEquals("您好,下一个景点是,观湖亭。全程207米,大概需要3分钟", spoken());
        // a fence left is not entered again; the next point is
        assertNull(cth.computeGeoFence(new LatLng(23.176, 113.3)));
        assertEquals("观湖亭", cth.computeGeoFence(new LatLng(23.1775, 113.3012)).getName());
        // Leaving 观湖亭 announces the point after it on the line, 云溪瀑布.
        assertNull(cth.computeGeoFence(new LatLng(23.179, 113.299)));
        assertTrue(spoken().startsWith("您好,下一个景点是,云溪瀑布。"));
        // the last point has no next one to announce
        assertEquals("北门", cth.computeGeoFence(new LatLng(23.1825, 113.3002)).getName());
        // The number of announcements before leaving 北门. Leaving the last point must add none.
        int n = spokenList(a).size();
        assertNull(cth.computeGeoFence(new LatLng(23.179, 113.299)));
        assertEquals(n, spokenList(a).size());

        // the menu shows and hides a type of point
        a.findViewById(R.id.btnToggleMenuVisiable_20).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.constantly_tour_viewPager).getVisibility());
        // Page 0 of the pager holds the type check boxes and page 1 the reset button.
        List<View> pages = f("menuPagerViews");
        CheckBox toilet = pages.get(0).findViewById(R.id.chb_toilet);
        toilet.setChecked(true);
        assertTrue(marker(a, "南门洗手间").isVisible());
        pages.get(1).findViewById(R.id.btn_reset_all).performClick();
        // Reset clears the check box and hides the washroom marker again.
        assertFalse(toilet.isChecked() || marker(a, "南门洗手间").isVisible());
    }

    @Test
    public void anAreaWithoutGatesAndAnEmptyWalkAnswer() {
        // seed is the JSON the test server answers from. Adding to its arrays makes the new area
        // fetchable, and the finally block takes it out again so other tests see the usual data.
        JsonObject seed = TestServer.start().seed;
        JsonArray points = seed.getAsJsonArray("points"), lines = seed.getAsJsonArray("lines"), scenics = seed.getAsJsonArray("scenics");
        Gson gson = new Gson();
        // its outline has a value that is no number
        JsonObject area = gson.fromJson("{id:98,name:'无门',imgUrl:'',outline:'113.1,23.1|113.1x,23.102'}", JsonObject.class);
        // The points 甲亭 and 乙亭 are 0.001° of latitude apart, about 111 m, each with a range of 40,
        // so the line between them has a single leg.
        JsonObject p1 = gson.fromJson("{id:981,scenicId:98,name:'甲亭',type:0,lat:23.1,lon:113.1,range:40,intro:'甲'}", JsonObject.class);
        JsonObject p2 = gson.fromJson("{id:982,scenicId:98,name:'乙亭',type:0,lat:23.101,lon:113.1,range:40,intro:'乙'}", JsonObject.class);
        // lineDetails puts 甲亭 before 乙亭 through sort values 1 and 2.
        JsonObject line = gson.fromJson("{id:98,scenicId:98,typeName:'线',duration:'5分钟',points:'',"
                + "lineDetails:[{pointId:981,sort:1},{pointId:982,sort:2}]}", JsonObject.class);
        points.add(p1);
        points.add(p2);
        lines.add(line);
        scenics.add(area);
        // The try block ends once the screen has loaded, because the data only has to exist while
        // the screen fetches it.
        try {
            open(new Intent(RuntimeEnvironment.getApplication(), ConstantlyTourMapActivity.class)
                    .putExtra("id", "98").putExtra("lat", "23.1").putExtra("lng", "113.1").putExtra("scenicName", "无门"));
            // Only the first of the two outline pairs parses, since 113.1x is not a number, so the
            // outline list settles at one entry.
            TestServer.waitFor(() -> ((List<?>) f("scenicOutLineLngs")).size() == 1);
        } finally {
            points.remove(p1);
            points.remove(p2);
            lines.remove(line);
            scenics.remove(area);
        }
        // The area has no gate points, so looking up the nearest entrance fails and the screen
        // shows this toast.
        assertEquals("获取最近出入口信息失败", ShadowToast.getTextOfLatestToast());
        assertEquals("甲亭", cth.computeGeoFence(new LatLng(23.1, 113.1)).getName());
        // 23.1005 is 0.0005° north of 甲亭, about 56 m and beyond its range of 40. This step
        // therefore leaves the fence and announces 乙亭.
        cth.computeGeoFence(new LatLng(23.1005, 113.1));
        assertTrue(spoken().startsWith("您好,下一个景点是,乙亭"));

        // The WalkRouteResult is built by reflection with an empty path list and null start and
        // end. Together with result code 1000, this makes the helper toast that nothing was found.
        cth.onWalkRouteSearched(ReflectionHelpers.callConstructor(WalkRouteResult.class,
                ClassParameter.from(List.class, Collections.emptyList()),
                ClassParameter.from(LatLonPoint.class, null), ClassParameter.from(LatLonPoint.class, null)), 1000);
        assertEquals("对不起，没有搜索到相关数据!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewLineEndingAtAMiddlePointOfTheOldOneAnnouncesNothingPastItsEnd() {
        open(new Intent(RuntimeEnvironment.getApplication(), ConstantlyTourMapActivity.class)
                .putExtra("id", "3").putExtra("lat", "23.179").putExtra("lng", "113.301").putExtra("scenicName", "云溪湖景区"));
        List<RouteLine> lines = f("lines");
        cth.setLinePoint(lines.get(1)); // 南门, 观湖亭, 古榕广场
        // Switching lines makes the helper place itself again. pointIndex 2 means it now stands at
        // 古榕广场, the last of the new line's three points.
        TestServer.waitFor(() -> ReflectionHelpers.<Integer>getField(cth, "pointIndex") == 2);
        assertEquals("古榕广场", cth.computeGeoFence(new LatLng(23.1808, 113.301)).getName());
        int n = spokenList(a).size();
        // Leaving the new line's end must speak nothing, even though the first line has further
        // points after 古榕广场.
        assertNull(cth.computeGeoFence(new LatLng(23.179, 113.299)));
        assertEquals(n, spokenList(a).size());
    }

    /** Opens the screen and waits until every leg of its first line is planned. */
    private void open(Intent intent) {
        // setup runs create, start and resume, so the screen has begun fetching and locating
        // before the wait below.
        controller = Robolectric.buildActivity(ConstantlyTourMapActivity.class, intent).setup();
        a = controller.get();
        cth = f("constantlyTourHelper");
        // Ready means a current line of at least two points and one planned walk path per leg. For
        // example, five points need four entries in walkPathMap.
        TestServer.waitFor(() -> {
            List<?> line = cth.getCurrentLinePoint();
            return line.size() > 1 && ((Map<?, ?>) ReflectionHelpers.getField(cth, "walkPathMap")).size() == line.size() - 1;
        });
    }

    /** The user stands at the given AMap point (GPS fixes in WGS-84, one a second) until done holds. */
    private void walkTo(double lat, double lng, BooleanSupplier done) {
        // AMap's converter moves a WGS-84 point onto map coordinates. Converting the target itself
        // measures the offset applied near it.
        LatLng shifted = new CoordinateConverter(a).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
        TestServer.waitFor(() -> {
            // Each check moves the clock on one second and sends a fresh fix stamped with the
            // current times, so the screen keeps getting updates until the condition holds.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The offset is subtracted once more. With an offset d the fix is lat − d, and the
            // screen's conversion of it gives about lat, because d barely changes over such a
            // short distance.
            fix.setLatitude(2 * lat - shifted.latitude);
            fix.setLongitude(2 * lng - shifted.longitude);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            return done.getAsBoolean();
        });
    }

    private <T> T f(String name) {
        // Reads a private field of the screen by reflection. The type comes from the caller's
        // assignment, so a wrong type only fails at the cast.
        return ReflectionHelpers.getField(a, name);
    }

    private String spoken() {
        List<String> l = spokenList(a);
        // Returns the last spoken text, or "" when nothing has been spoken, so the startsWith and
        // equals checks never index an empty list.
        return l.isEmpty() ? "" : l.get(l.size() - 1);
    }
}
