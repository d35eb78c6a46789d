/*
 * Robolectric tests that drive the Baidu map screen end to end. A point sent from the chat page
 * opens the screen, and simulated GNSS status and GPS fixes update the shown location and
 * satellite count. A tapped place opens a popup whose walk button starts the AMap walking screen;
 * that screen converts the coordinates, starts walking guidance and closes after the arrival
 * prompt. The second test, through a helper that takes any map screen's controller, checks that
 * fixes stop while paused and resume afterwards. It also checks that destroying the screen
 * releases the map view and GPS helper.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.js.ChattingJs;
import com.jalvatro.goba.util.GPSHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * Runs under Robolectric, so activities, the location manager and the main looper are simulated on
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {

    /** A GPS fix through the location stand-in, the clock moved on by the screen's 3 s scan span. */
    static void fix(Context context, double lat, double lng) {
        // Advancing the looper by 3 s before each fix spaces consecutive fixes one scan span
        // apart, so each call stands for the next periodic update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Accuracy and both timestamps are set so the fix carries current values rather than
        // zeros.
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling afterwards runs the callbacks posted to the main looper, so the caller reads the
        // map only after the fix has been handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static double coord(NaviLatLng p, String name) {
        // Reads a coordinate of the navigation point by field name, as used below with "latitude"
        // and "longitude".
        return ReflectionHelpers.<Double>getField(p, name);
    }

    @Test
    public void pointFromTheChatFollowsFixesAndWalksToATappedPlace() {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The spaces around the latitude stay in, and the assertions below show the screen still
        // centres on 22.54.
        new ChattingJs(main, main).onshowmap(" 22.54 ", "113.98");
        Intent intent = shadowOf(main).getNextStartedActivity();
        BaiduMapActivity screen = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
        MapView mapView = screen.findViewById(R.id.bmapView);
        BaiduMap map = mapView.getMap();
        assertEquals(22.54, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(113.98, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(18f, map.getMapStatus().zoom, 0);

        // fixes are shown and tracked, with the satellites used in the fix
        LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // Three satellites are reported: the first two are flagged as used in the fix and the
        // third is not. That is why the count shown after the next fix is 2.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 40, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 40, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 30, 40, 90, true, true, false, false, 0, false, 0).build());
        fix(screen, 22.530, 113.970);
        MyLocationData first = map.getLocationData();
        assertEquals(22.530, first.latitude, 0.01);
        assertEquals("2", ((TextView) screen.findViewById(R.id.textViewGPSSignalVaule)).getText().toString());
        fix(screen, 22.535, 113.972);
        MyLocationData last = map.getLocationData();
        // The second fix lies 0.005 further north. The 0.004 margin checks that the shown point
        // moved with it while allowing small offsets, as the 0.01 tolerance above does.
        assertTrue(last.latitude > first.latitude + 0.004);

        // a tapped place's popup; a tap on the map closes it
        screen.onMapPoiClick(new MapPoi("锦绣\\中华", new LatLng(22.53, 113.99)));
        // The popup shows the place name with the backslash removed.
        assertEquals("锦绣中华", ((TextView) mapView.findViewById(R.id.tv_location_tips)).getText().toString());
        screen.onMapClick(new LatLng(22.5, 113.9));
        // After a tap on the map, the popup view is no longer inside the map view.
        assertNull(mapView.findViewById(R.id.tv_location_tips));

        // "跟着他走": walking navigation from the last fix to the place
        screen.onMapPoiClick(new MapPoi("世界之窗", new LatLng(22.536, 113.975)));
        // The popup's walk button both closes the popup and starts the walking screen.
        mapView.findViewById(R.id.iv_location_genwozou).performClick();
        assertNull(mapView.findViewById(R.id.tv_location_tips));
        Intent walkIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(GaodeWalkRouteCalculateActivity.class.getName(), walkIntent.getComponent().getClassName());
        assertEquals(1, walkIntent.getIntExtra("map_type", 0));
        // The start point is the last fix as the map shows it, not the raw 22.535 / 113.972 that
        // was sent.
        assertEquals(last.latitude, walkIntent.getDoubleExtra("start_lat", 0), 0);
        assertEquals(last.longitude, walkIntent.getDoubleExtra("start_lng", 0), 0);
        assertEquals(22.536, walkIntent.getDoubleExtra("endlat", 0), 0);
        assertEquals(113.975, walkIntent.getDoubleExtra("end_lng", 0), 0);

        // walking navigation: Baidu points converted, route calculated, guidance started, closed at its end
        GaodeWalkRouteCalculateActivity walk = Robolectric.buildActivity(GaodeWalkRouteCalculateActivity.class, walkIntent).setup().get();
        // Idling lets the walking screen run its posted work before its navigation state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The navigation object and its recorded route points and type are read by field name.
        AMapNavi navi = ReflectionHelpers.getField(walk, "mAMapNavi");
        NaviLatLng from = ReflectionHelpers.<List<NaviLatLng>>getField(navi, "from").get(0);
        NaviLatLng to = ReflectionHelpers.<List<NaviLatLng>>getField(navi, "to").get(0);
        // Each point comes back 0.006 lower in latitude, and the target 0.0065 lower in longitude,
        // than the Baidu point. So 22.536 becomes about 22.530 and 113.975 about 113.9685, within
        // 0.0005.
        assertEquals(last.latitude - 0.006, coord(from, "latitude"), 0.0005);
        assertEquals(22.536 - 0.006, coord(to, "latitude"), 0.0005);
        assertEquals(113.975 - 0.0065, coord(to, "longitude"), 0.0005);
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(navi, "naviType"));
        walk.onGetNavigationText(1, "到达目的地，本次导航结束");
        // The arrival prompt does not close the screen at once. waitFor keeps idling the looper
        // until the later finish runs, and fails after about 10 s.
        assertFalse(walk.isFinishing());
        TestServer.waitFor(walk::isFinishing);
    }

    @Test
    public void fixesStopInTheBackgroundAndTheClosedScreenLetsGoOfMapAndGps() {
        TestServer.start();
        // Builds the screen's intent directly: action NORMAL_MAP, with latitude and longitude
        // passed as strings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity.class)
                .putExtra("action", "NORMAL_MAP").putExtra("lat", "22.54").putExtra("lng", "113.98");
        // setup() runs create, start and resume, so the screen is already in front and taking
        // fixes.
        ActivityController<BaiduMapActivity> controller = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup();
        BaiduMapActivity screen = controller.get();
        backgroundAndCloseLetGoOfFixesMapAndGps(controller, screen.findViewById(R.id.bmapView));
    }

    /**
     * In the background a map screen takes no fix and back in front it does; once closed it takes none, its map
     * view is destroyed and its GPS helper counts no satellites.
     */
    static void backgroundAndCloseLetGoOfFixesMapAndGps(ActivityController<? extends Activity> controller, MapView mapView) {
        Activity screen = controller.get();
        BaiduMap map = mapView.getMap();
        // A first fix sets the shown location that the later steps compare against.
        fix(screen, 22.530, 113.970);
        MyLocationData shown = map.getLocationData();
        assertEquals(22.530, shown.latitude, 0.01);

        // in the background no fix is taken; back in front they come again
        controller.pause();
        fix(screen, 22.535, 113.972);
        // Equality with the earlier object shows the map's location data was not replaced while
        // paused.
        assertEquals(shown, map.getLocationData());
        controller.resume();
        // After resume the same fix is sent again, and this time it is shown.
        fix(screen, 22.535, 113.972);
        shown = map.getLocationData();
        assertEquals(22.535, shown.latitude, 0.01);

        controller.pause().stop().destroy();
        // Destroying the screen must also destroy its map view, as the view's destroyed flag
        // records.
        assertTrue(ReflectionHelpers.<Boolean>getField(mapView, "destroyed"));
        fix(screen, 22.540, 113.974);
        // A fix sent after destroy leaves the last shown location in place.
        assertEquals(shown, map.getLocationData());
        LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // One satellite used in a fix is reported after destroy. The helper still counting zero
        // shows it no longer receives GNSS status.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 40, 90, true, true, true, false, 0, false, 0).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ReflectionHelpers.<GPSHelper>getField(screen, "mGPSHelper").getSatelliteNum());
    }
}
