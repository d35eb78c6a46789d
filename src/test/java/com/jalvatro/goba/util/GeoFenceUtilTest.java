/*
 * Drives GeoFenceUtil end to end under Robolectric: it grants location permission, accepts the
 * AMap privacy terms, builds a map, and gives the util two scenic points and a receiver. It then
 * feeds simulated GPS locations until a fence broadcast has arrived for each point. Finally it
 * checks the event and radius each broadcast carries, and that after geoFenceDestroy neither fence
 * nor other broadcasts reach the receiver.
 */
package com.jalvatro.goba.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.model.SubScenicPointInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceUtilTest {

    @Test
    public void addsARoundFenceForEachPointAndForwardsItsBroadcastsUntilDestroyed() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The AMap location SDK will not work until privacy display and consent are both set, so
        // these calls must precede any location client.
        AMapLocationClient.updatePrivacyShow(a, true, true);
        AMapLocationClient.updatePrivacyAgree(a, true);
        MapView map = new MapView(a);
        // The map's onCreate runs before getMap() is handed to GeoFenceUtil, as the AMap MapView
        // lifecycle requires.
        map.onCreate(null);
        GeoFenceUtil geoFenceUtil = new GeoFenceUtil(a, map.getMap());
        final List<Intent> received = new ArrayList<>();
        geoFenceUtil.setGeoFenceReceiver((context, intent) -> received.add(intent));
        Gson gson = new Gson();
        // Point 301 asks for 40 m and 302 gives range 0, the default-radius case checked below;
        // Gson accepts the unquoted keys because fromJson reads leniently.
        geoFenceUtil.setGeoFenceList(Arrays.asList(
                gson.fromJson("{id:301,lat:23.176,lon:113.3,range:40}", SubScenicPointInfo.class),
                gson.fromJson("{id:302,lat:23.1775,lon:113.3012,range:0}", SubScenicPointInfo.class)));
        // the user stands at the first point; the location SDK turns the GPS fixes (WGS-84) into AMap points
        LatLng shifted = new CoordinateConverter(a).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(23.176, 113.3)).convert();
        Map<String, Intent> byPoint = new HashMap<>();
        // Each pass idles the main looper for a second so fence work and broadcasts can run, then
        // feeds a new location and gathers what arrived; the lambda reports done once both point
        // ids have been seen.
        TestServer.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Reverses the GPS-to-AMap shift: if converting moves a point by d, the reading is
            // placed at the point minus d, so after the SDK converts it, it lands on point 301,
            // near enough since the shift barely changes over a few metres.
            fix.setLatitude(2 * 23.176 - shifted.latitude);
            fix.setLongitude(2 * 113.3 - shifted.longitude);
            fix.setAccuracy(5);
            // Each pass stamps the reading with the current wall time and elapsed time, so
            // successive readings are new rather than repeats of the first.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Keyed by the customId extra, which carries the point's id; a later broadcast for the
            // same point replaces the earlier one.
            for (Intent intent : received) byPoint.put(intent.getStringExtra("customId"), intent);
            return byPoint.size() == 2;
        });
        // The reading sits at 301's centre, so its event is an entry and its fence radius is the
        // 40 m range.
        assertEquals(GeoFenceClient.GEOFENCE_IN, byPoint.get("301").getIntExtra("event", 0));
        assertEquals(40f, ((GeoFence) byPoint.get("301").getParcelableExtra("fence")).getRadius(), 0);
        // a point without a range gets a 10 m fence, which the fix lies outside
        assertEquals(GeoFenceClient.GEOFENCE_OUT, byPoint.get("302").getIntExtra("event", 0));
        // 302 lies 0.0015° north and 0.0012° east of 301, about 167 m by 123 m, so roughly 207 m
        // away, far beyond 10 m.
        assertEquals(10f, ((GeoFence) byPoint.get("302").getParcelableExtra("fence")).getRadius(), 0);

        // only fence broadcasts are forwarded, and none after destroy
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the connectivity broadcast be delivered while the receiver is still registered, so
        // it would appear in received if it were forwarded.
        ShadowLooper.idleMainLooper();
        geoFenceUtil.geoFenceDestroy();
        ShadowLooper.idleMainLooper();
        // Count taken after destroy; the re-sent fence broadcast below must leave it unchanged.
        int n = received.size();
        // A copy of a real fence broadcast, with the same action and extras, so only the
        // unregistering can keep it out.
        a.sendBroadcast(new Intent(byPoint.get("301")));
        ShadowLooper.idleMainLooper();
        assertEquals(n, received.size());
        // Every collected intent has the round-fence action, so the connectivity broadcast was
        // never passed on.
        for (Intent intent : received) assertEquals("com.jalvatro.goba.geofence.round", intent.getAction());
    }
}
