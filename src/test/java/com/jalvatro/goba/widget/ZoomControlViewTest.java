/*
 * Checks that ZoomControlView's zoom-in and zoom-out buttons change a Baidu MapView's zoom by
 * exactly one level once a map is attached, do nothing before that, and stop exactly at the map's
 * maximum and minimum levels.
 */
package com.jalvatro.goba.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.jalvatro.goba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomControlViewTest {

    @Test
    public void buttonsStepTheMapOneLevel() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomControlView zoom = new ZoomControlView(a, null);
        MapView map = new MapView(a);
        float start = map.getMap().getMapStatus().zoom;
        zoom.findViewById(R.id.btn_zoom_in).performClick(); // no map yet: nothing happens
        zoom.setMapView(map);
        zoom.findViewById(R.id.btn_zoom_in).performClick();
        // With delta 0 the step must be exactly one level, and the click made before setMapView
        // must not have counted.
        assertEquals(start + 1, map.getMap().getMapStatus().zoom, 0);
        zoom.findViewById(R.id.btn_zoom_out).performClick();
        zoom.findViewById(R.id.btn_zoom_out).performClick();
        // From start + 1, two zoom-outs give start - 1.
        assertEquals(start - 1, map.getMap().getMapStatus().zoom, 0);
    }

    @Test
    public void buttonsReachTheMaximumAndMinimumLevels() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomControlView zoom = new ZoomControlView(a, null);
        MapView map = new MapView(a);
        zoom.setMapView(map);
        // Steps up until within one level of the maximum, so the last click would pass it unless
        // capped; at 20.5 with a maximum of 21 the loop stops, and the click must end at 21, not
        // 21.5.
        while (map.getMap().getMapStatus().zoom < map.getMap().getMaxZoomLevel() - 1) {
            zoom.findViewById(R.id.btn_zoom_in).performClick();
        }
        zoom.findViewById(R.id.btn_zoom_in).performClick();
        assertEquals(map.getMap().getMaxZoomLevel(), map.getMap().getMapStatus().zoom, 0);
        // The same at the low end: the final zoom-out must stop exactly on the minimum.
        while (map.getMap().getMapStatus().zoom > map.getMap().getMinZoomLevel() + 1) {
            zoom.findViewById(R.id.btn_zoom_out).performClick();
        }
        zoom.findViewById(R.id.btn_zoom_out).performClick();
        assertEquals(map.getMap().getMinZoomLevel(), map.getMap().getMapStatus().zoom, 0);
    }
}
