/*
 * Exercises util helpers one per test under Robolectric, each against values the test can check
 * itself. TimeUtil is compared with the system calendar, MySubstring with index arithmetic,
 * CoordApi with a local HTTP answerer, MediaUtil with shadowed external storage,
 * BitmapDescriptorUtil with raw drawables, and LocationHelper with simulated GPS readings. The
 * CoordApi test swaps the JVM-wide ProxySelector and puts the old one back in a finally block.
 */
package com.jalvatro.goba.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jalvatro.goba.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The util helpers nothing calls yet: each one's main call, as written. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void timeUtilGivesTodayAndTomorrow() {
        // Expected dates come from the default time zone's calendar in yyyy-MM-dd form, the form
        // the helper's strings must match.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        assertEquals(f.format(c.getTime()), TimeUtil.getCurrentDate());
        // Adding to DAY_OF_MONTH rolls over month and year ends, so the last day of a month gives
        // the first of the next.
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(f.format(c.getTime()), TimeUtil.getTomorrowDate());
    }

    @Test
    public void mySubstringCutsAroundTheMarkers() {
        // '[' is at index 1 and ']' at 3: from keeps the marker and after drops it, through keeps
        // up to and including ']' and before stops short of it, and the two-marker forms keep or
        // drop both markers.
        String s = "a[b]c";
        assertEquals("[b]c", MySubstring.from(s, "["));
        assertEquals("b]c", MySubstring.after(s, "["));
        assertEquals("a[b]", MySubstring.through(s, "]"));
        assertEquals("a[b", MySubstring.before(s, "]"));
        assertEquals("[b]", MySubstring.fromThrough(s, "[", "]"));
        assertEquals("b", MySubstring.between(s, "[", "]"));
        assertEquals("苗寨", MySubstring.after("我要去苗寨", "去")); // as TourGuideMapActivity uses it
    }

    /** The place search goes to Baidu's address; a proxy selector sends it to a small local answerer. */
    @Test
    public void coordApiReturnsTheFirstPlaceFound() throws Exception {
        // The handler runs on the server's own thread, hence a synchronized list for the requests
        // it records.
        final List<URI> asked = Collections.synchronizedList(new ArrayList<URI>());
        // Port 0 lets the system choose a free port; the second 0 takes the default backlog.
        HttpServer place = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        place.createContext("/", ex -> {
            asked.add(ex.getRequestURI());
            // Two results are returned so the test can tell that only the first, 世界之窗, is passed
            // on.
            byte[] b = "{\"status\":0,\"results\":[{\"name\":\"世界之窗\",\"location\":{\"lat\":22.54,\"lng\":113.98}},{\"name\":\"之窗\"}]}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        place.start();
        // As an HTTP proxy, the local server receives the request meant for Baidu's host with its
        // path and query intact.
        final Proxy local = new Proxy(Proxy.Type.HTTP, place.getAddress());
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only Baidu's map host is routed to the answerer; every other address connects
                // directly.
                return Collections.singletonList("api.map.baidu.com".equals(uri.getHost()) ? local : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        // Because the selector is shared by the whole JVM, the finally block restores it and stops
        // the server even when an assertion fails.
        try {
            final Bundle[] out = new Bundle[1];
            // The result arrives on another thread, so the latch lets the test wait for it and out
            // carries it back.
            final CountDownLatch done = new CountDownLatch(1);
            new CoordApi("深圳", "世界之窗", "", result -> {
                out[0] = result;
                done.countDown();
            }).getCoordByName();
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals("世界之窗", new JSONObject(out[0].getString("fromJSON")).getString("name"));
            assertEquals("", out[0].getString("toJSON")); // an empty name is not looked up
            // A single request shows that only the non-empty name was searched.
            assertEquals(1, asked.size());
            assertEquals("/place/v2/search", asked.get(0).getPath());
            // getQuery() returns the decoded query, so the Chinese text compares directly; the
            // full query is the failure message.
            assertTrue(asked.get(0).getQuery(), asked.get(0).getQuery().contains("query=世界之窗"));
            assertTrue(asked.get(0).getQuery().contains("region=深圳"));
        } finally {
            ProxySelector.setDefault(old);
            place.stop(0);
        }
    }

    @Test
    public void mediaUtilSavesAndReadsPictures() {
        // Marks external storage as mounted, the state in which generateUri gives an address; the
        // unmounted case gives null below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = MediaUtil.getImageDiretory();
        String auto = MediaUtil.generateUri().getPath();
        // The generated path must lie in the image directory with an IMG_ prefix and a .jpg
        // ending; the path is the failure message.
        assertTrue(auto, auto.startsWith(dir.getPath() + "/IMG_") && auto.endsWith(".jpg"));
        File f = MediaUtil.savePicWithName(dir, "a.jpg", Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888));
        assertTrue(f.length() > 0);
        // A sample factor of 4 divides each side: 80 by 40 becomes 20 by 10.
        Bitmap t = MediaUtil.getThumbnail(f.getPath(), 4);
        assertEquals(20, t.getWidth());
        assertEquals(10, t.getHeight());

        // no storage mounted: no address for a new picture
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(MediaUtil.generateUri());
    }

    @Test
    public void bitmapDescriptorUtilHoldsTheCategoryIcons() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new MapView(a); // AMap's factory reads icons once a map exists, as on the map screens
        // The two arrays are parallel: descriptor i must match the image of drawable ids[i].
        BitmapDescriptor[] d = {BitmapDescriptorUtil.marker_scenic_high, BitmapDescriptorUtil.marker_scenic_low,
                BitmapDescriptorUtil.marker_toilet, BitmapDescriptorUtil.marker_park, BitmapDescriptorUtil.marker_ticket,
                BitmapDescriptorUtil.marker_shopping, BitmapDescriptorUtil.marker_gate};
        int[] ids = {R.drawable.biyoujindian, R.drawable.jieshuotubiao, R.drawable.xishoujian, R.drawable.tingchechang,
                R.drawable.shoupiaochu, R.drawable.gouwudian, R.drawable.churukou};
        for (int i = 0; i < d.length; i++) {
            // Decoding the raw resource gives the unscaled image; sameAs compares size, config and
            // every pixel with the descriptor's bitmap.
            Bitmap b = BitmapFactory.decodeStream(a.getResources().openRawResource(ids[i]));
            assertTrue(d[i].getBitmap().sameAs(b));
        }
    }

    @Test
    public void locationHelperPassesEachFixToEveryListener() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        List<BDLocation> one = new ArrayList<>(), two = new ArrayList<>();
        LocationHelper h = LocationHelper.getInstance();
        // Kept in a variable so the same listener object can be unregistered later; writing
        // two::add again would create a different object.
        BDLocationListener second = two::add;
        h.registerListener(one::add);
        h.registerListener(second);
        h.start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.53);
        fix.setLongitude(113.98);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Delivery goes through the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, one.size());
        // Both listeners receive the very same BDLocation object, not copies.
        assertSame(one.get(0), two.get(0));
        assertEquals(22.5333, one.get(0).getLatitude(), 3e-4); // bd09ll, as the helper's option asks
        // Here bd09ll moves the point about +0.0033° in latitude and +0.0114° in longitude from
        // the simulated GPS reading.
        assertEquals(113.9914, one.get(0).getLongitude(), 3e-4);

        // an unregistered listener gets no more fixes
        h.unregisterListener(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The copy gets a fresh wall and elapsed-realtime stamp, so it is a new reading rather
        // than a repeat of the first.
        Location next = new Location(fix);
        next.setTime(System.currentTimeMillis());
        next.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(next);
        shadowOf(Looper.getMainLooper()).idle();
        h.stop();
        // The first listener has both readings; the second has only the one delivered before it
        // was unregistered.
        assertEquals(2, one.size());
        assertEquals(1, two.size());
    }
}
