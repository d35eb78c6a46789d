/*
 * Tests PublicAMapHelper on an AMap MapView placed in a blank activity. setUp builds
 * AMapOverlayHelper on the map, then the walk helper. By the time setUp ends, the overlay holds 13
 * markers, and every marker move is recorded into moves. point and shown read the overlay's marker
 * map directly. played runs the current route until its first move and reports that move's start
 * and end. legs reads routeList by reflection to count the legs found so far. Searches finish
 * asynchronously, so the tests poll with TestServer.waitFor.
 */
package com.jalvatro.goba.helper;

import static org.junit.Assert.*;

import android.app.Activity;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.model.MarkInfo;
import com.jalvatro.goba.model.PointVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The older AMap walk over the demo area: PublicAMapHelper drawing through AMapOverlayHelper. */
@RunWith(RobolectricTestRunner.class)
public class PublicAMapHelperTest {

    private AMapOverlayHelper overlay;
    private PublicAMapHelper walk;
    /**
     * The move listener may fire off the test thread while the test reads this list.
     */
    private final List<LatLng[]> moves = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MapView view = new MapView(a);
        view.onCreate(null);
        overlay = new AMapOverlayHelper(view.getMap());
        walk = new PublicAMapHelper(a, view.getMap(), null, overlay);
        walk.setOnMarkerMoveListener((progress, start, end) -> moves.add(new LatLng[]{start, end}));
    }

    private MarkInfo point(String note) {
        // Matches on the note and throws when no marker has it, so a missing demo point fails at
        // once.
        for (MarkInfo m : overlay.mMarkers.keySet())
            if (note.equals(m.getNote())) return m;
        throw new AssertionError(note);
    }

    private int shown(MarkInfo.MarkType type) {
        int n = 0;
        for (MarkInfo m : overlay.mMarkers.keySet())
            if (m.getType() == type && overlay.mMarkers.get(m).isVisible()) n++;
        return n;
    }

    /** Plays the route last searched and returns its start and end. */
    private String played() {
        // Cleared first so moves.get(0) is this playback's first move and not one from an earlier
        // playback.
        moves.clear();
        walk.startMove();
        TestServer.waitFor(() -> !moves.isEmpty());
        // Stopped after the first move, because only that move's start and end are compared.
        walk.stopMove();
        return moves.get(0)[0] + " " + moves.get(0)[1];
    }

    @Test
    public void pointsBecomeMarkersShownByType() {
        // Each of the 13 points becomes one marker keyed by its MarkInfo: 2 must-see points and 6
        // gates among them.
        assertEquals(13, overlay.mMarkers.size());
        assertEquals(2, shown(MarkInfo.MarkType.MUST_SCENIC_POINT)); // level 1 points start visible
        assertEquals(0, shown(MarkInfo.MarkType.GATE));
        overlay.showMarkByType(MarkInfo.MarkType.GATE);
        // showMarkByType reveals all six gates and leaves other types as they were.
        assertEquals(6, shown(MarkInfo.MarkType.GATE));
        assertEquals(0, shown(MarkInfo.MarkType.SCENIC_POINT));
        overlay.hiddenMarkByType(MarkInfo.MarkType.GATE);
        assertEquals(0, shown(MarkInfo.MarkType.GATE));
        MarkInfo toilet = point("洗手间");
        Marker m = overlay.getMarkerByLatLng(toilet.getaMapLatLng());
        assertSame(toilet, m.getObject());
        // Comparing toString results avoids choosing a tolerance for the doubles.
        assertEquals(AMapOverlayHelper.AMapCoordinateConverter(new LatLng(22.53640, 113.98580)).toString(),
                m.getPosition().toString()); // the Baidu point converted to AMap's system
        overlay.hiddenAllMark();
        assertEquals(0, shown(MarkInfo.MarkType.MUST_SCENIC_POINT));
    }

    @Test
    public void walksTheLineAndPointToPointRoutes() throws Exception {
        TestServer.waitFor(() -> legs() == 2); // one leg per pair of the three scenic points
        String first = point("傣族村寨").getaMapLatLng().toString();
        // Playing the line starts at 傣族村寨, and its first leg ends at 苗寨.
        assertEquals(first + " " + point("苗寨").getaMapLatLng(), played());

        // POINT_TO_POINT with the toilet type searches from the line's first point to 洗手间. The
        // progress listener counts each finished search.
        walk.setSearchRouteType(PublicAMapHelper.POINT_TO_POINT);
        walk.setSearchBuildType(MarkInfo.MarkType.TOILET.getValue());
        final int[] finished = {0};
        walk.setSearchRouteProgressListener(() -> finished[0]++);
        walk.startSearchPoint();
        TestServer.waitFor(() -> finished[0] == 1);
        assertEquals(first + " " + point("洗手间").getaMapLatLng(), played());

        // Once a current position is set, the next search starts from it instead of the line's
        // first point.
        LatLng here = new LatLng(22.5301, 113.9790);
        walk.setCurrentPosition(here);
        assertTrue(walk.startSearchPoint(MarkInfo.MarkType.GATE.getValue(), "北门"));
        TestServer.waitFor(() -> finished[0] == 2);
        assertEquals(here + " " + point("东北门").getaMapLatLng(), played()); // the last gate whose name matches
        // Point searches add no legs, so routeList still holds the line's two.
        assertEquals(2, legs());
    }

    @Test
    public void aFacilityAskedForWhileTheLineIsStillLoading() throws Exception {
        // The same toilet search, started before the line's legs arrive. The wait therefore needs
        // both the finished search and the two legs.
        walk.setSearchRouteType(PublicAMapHelper.POINT_TO_POINT); // the first leg is still being searched
        walk.setSearchBuildType(MarkInfo.MarkType.TOILET.getValue());
        final int[] finished = {0};
        walk.setSearchRouteProgressListener(() -> finished[0]++);
        walk.startSearchPoint();
        TestServer.waitFor(() -> finished[0] == 1 && legs() == 2);
        String first = point("傣族村寨").getaMapLatLng().toString();
        assertEquals(first + " " + point("洗手间").getaMapLatLng(), played());

        // a gate without tips is passed over
        Field f = PublicAMapHelper.class.getDeclaredField("gatePointsVo");
        f.setAccessible(true);
        ((List<PointVo>) f.get(walk)).get(3).tips = null;
        assertTrue(walk.startSearchPoint(MarkInfo.MarkType.GATE.getValue(), "北门"));
        TestServer.waitFor(() -> finished[0] == 2);
        assertEquals(first + " " + point("东北门").getaMapLatLng(), played());
    }

    private int legs() {
        try {
            Field f = PublicAMapHelper.class.getDeclaredField("routeList");
            f.setAccessible(true);
            // Reflection failures become an AssertionError, so legs() can be called inside the
            // waitFor lambdas without a checked exception.
            return ((List<?>) f.get(walk)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
