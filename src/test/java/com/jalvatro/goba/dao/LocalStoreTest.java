/*
 * Robolectric tests of the DAOs over the app's SQLite store: MarkDao, RouteDao with its points,
 * MyLineDao and LoginCache. Before each test the SQLiteHelper singleton is cleared, so the next
 * DAO builds a new helper. The query methods return arrays, and null when no row matches. The
 * tests check that null case as well as every field written and read back.
 */
package com.jalvatro.goba.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.jalvatro.goba.dal.SQLiteHelper;
import com.jalvatro.goba.model.LineInfo;
import com.jalvatro.goba.model.MarkInfo;
import com.jalvatro.goba.model.PointInfo;
import com.jalvatro.goba.model.RouteInfo;
import com.jalvatro.goba.util.CacheData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** J31: the local store (goba.db) through its DAOs on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Before
    public void freshHelper() throws Exception {
        // The helper is a static singleton; each test has a new application and files dir.
        Field f = SQLiteHelper.class.getDeclaredField("mSQLiteHelper");
        // Reflection reaches the field whatever its access. Nulling it keeps a DAO from reusing a
        // helper left over from the previous test.
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Every mark gets the same position, picture, time and tags, so only the id and note tell two
     * marks apart.
     */
    private static MarkInfo mark(String id, String note) {
        MarkInfo m = new MarkInfo();
        m.setId(id);
        m.setLat(22.54);
        m.setLng(113.98);
        m.setPic("a.jpg");
        m.setAddTime(1500000000000L);
        m.setNote(note);
        m.setTags("花园");
        return m;
    }

    @Test
    public void marksAreSavedAndListedAndADuplicateIdIsRejected() {
        MarkDao dao = new MarkDao();
        // An empty table lists as null, not as an empty array.
        assertNull(dao.queryForAll());
        assertTrue(dao.insert(mark("m1", "东门")) != -1);
        assertTrue(dao.insert(mark("m2", "西门")) != -1);
        // A second insert with id m1 returns -1 and leaves two rows.
        assertEquals(-1, dao.insert(mark("m1", "again")));

        MarkInfo[] all = dao.queryForAll();
        assertEquals(2, all.length);
        // Rows come back in insert order: m1 first, then m2.
        assertEquals("m1", all[0].getId());
        assertEquals("东门", all[0].getNote());
        assertEquals(22.54, all[0].getLat(), 1e-9);
        assertEquals(113.98, all[0].getLng(), 1e-9);
        assertEquals("a.jpg", all[0].getPic());
        assertEquals(1500000000000L, all[0].getAddTime());
        assertEquals("花园", all[0].getTags());
        assertEquals("西门", all[1].getNote());
    }

    private static PointInfo point(String id, String routeId, double lat) {
        PointInfo p = new PointInfo();
        p.setId(id);
        p.setRouteId(routeId);
        // Only the latitude differs between points. The longitude is fixed at 113.98.
        p.setLatLng(new LatLng(lat, 113.98));
        p.setAddTime(1500000000001L);
        return p;
    }

    @Test
    public void aRouteIsSavedMarkedDoneAndItsPointsFoundByRouteId() {
        RouteDao dao = new RouteDao();
        RouteInfo route = new RouteInfo();
        route.setId("1500000000000");
        assertTrue(dao.insert(route) != -1);
        // Route ids are millisecond strings; tbl_point.routeid is REAL, and the lookup by the same
        // string still matches.
        dao.insertPoints(point("p1", "1500000000000", 22.1));
        dao.insertPoints(point("p2", "1500000000000", 22.2));
        // p3's route id is 99 ms later, so the lookup for 1500000000000 must leave it out.
        dao.insertPoints(point("p3", "1500000000099", 22.3));
        // updateRouteOk is expected to set isOK to 1 and store the title and picture, as checked
        // below.
        dao.updateRouteOk("1500000000000", "我的路线", "r.jpg");

        RouteInfo[] routes = dao.queryForAll();
        assertEquals(1, routes.length);
        assertEquals(1, routes[0].getIsOK());
        assertEquals("我的路线", routes[0].getTitle());
        assertEquals("r.jpg", routes[0].getPic());

        PointInfo[] points = dao.getPointsByRouteId("1500000000000");
        assertEquals(2, points.length);
        // Adding the two latitudes, 22.1 + 22.2, checks both points whatever their row order.
        assertEquals(22.1 + 22.2, points[0].getLatLng().latitude + points[1].getLatLng().latitude, 1e-9);
        // Both points share this addTime, so the check holds whichever point comes first.
        assertEquals(1500000000001L, points[0].getAddTime());
        // No point has route id 1, so the lookup gives null.
        assertNull(dao.getPointsByRouteId("1"));
    }

    @Test
    public void myLinesAreSavedFoundListedAndCleared() {
        MyLineDao dao = new MyLineDao();
        LineInfo line = new LineInfo();
        line.setId("7");
        line.setName("经典一日游");
        line.setPic("l.jpg");
        line.setLineid("L7");
        assertTrue(dao.insert(line) != -1);

        LineInfo found = dao.getInfo("7");
        assertEquals("经典一日游", found.getName());
        assertEquals("l.jpg", found.getPic());
        assertEquals("L7", found.getLineid());
        assertEquals(1, dao.queryForAll().length);
        // An unknown id gives null.
        assertNull(dao.getInfo("8"));

        dao.clear();
        // After clear the table is empty, so the listing is null again.
        assertNull(dao.queryForAll());
    }

    @Test
    public void theLoginCacheIsSavedReadIntoCacheDataAndDeleted() {
        new LoginCache().insert("42");
        // Here queryForAll returns whether a cached login exists. It also loads the user id into
        // CacheData.
        assertTrue(new LoginCache().queryForAll());
        assertEquals("42", CacheData.getInstance().UserId);

        new LoginCache().delete();
        assertFalse(new LoginCache().queryForAll());
    }

    @Test
    public void aDaoMadeAfterAnotherClosedTheSharedDatabaseStillReadsAndWrites() {
        MarkDao first = new MarkDao();
        first.insert(mark("m1", "东门"));
        // Every DAO shares the helper's one database, so this closes it for all of them.
        first.close();

        MarkDao second = new MarkDao();
        assertTrue(second.insert(mark("m2", "西门")) != -1);
        // Both marks are read back: the one written before the close and the one written after it.
        assertEquals(2, second.queryForAll().length);
    }
}
