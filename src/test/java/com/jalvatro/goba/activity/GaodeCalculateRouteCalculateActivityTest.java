/*
 * Robolectric test of driving navigation requested through the chat bridge. It checks that the
 * route screen opens and passes the start and end points to the AMap navigator with strategy 1 and
 * navigation type 1, and that the screen finishes when navigation is cancelled.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.js.ChattingJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaodeCalculateRouteCalculateActivityTest {

    @Test
    public void drivingFromTheChatCalculatesGuidesAndClosesOnCancel() {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first argument comes back as the start latitude and the last as the end longitude,
        // as the checks below show.
        new ChattingJs(main, main).toNavigation("22.54", "113.98", "22.60", "114.05");
        // The chat bridge starts the screen through the main looper, so the looper is idled before
        // the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        GaodeCalculateRouteCalculateActivity drive = Robolectric.buildActivity(GaodeCalculateRouteCalculateActivity.class, intent).setup().get();
        // Route calculation is also started through the looper, so it is idled again before the
        // navigator is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The navigator kept by the screen records the points, strategy and navigation type it was
        // given; they are read back by reflection.
        AMapNavi navi = ReflectionHelpers.getField(drive, "mAMapNavi");
        NaviLatLng from = ReflectionHelpers.<List<NaviLatLng>>getField(navi, "from").get(0);
        NaviLatLng to = ReflectionHelpers.<List<NaviLatLng>>getField(navi, "to").get(0);
        assertEquals(22.54, BaiduMapActivityTest.coord(from, "latitude"), 0);
        assertEquals(114.05, BaiduMapActivityTest.coord(to, "longitude"), 0);
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(navi, "strategy"));
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(navi, "naviType"));

        assertFalse(drive.isFinishing());
        drive.onNaviCancel();
        // Cancelling navigation finishes the screen.
        assertTrue(drive.isFinishing());
    }
}
