/*
 * Stand-in for Baidu's map status change (com.baidu.mapapi, a renderer, not served by any registry):
 * a new centre and/or zoom, applied to the current status within the zoom range.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus old) {
        float z = Float.isNaN(zoom) ? old.zoom : Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, zoom));
        return new MapStatus(z, target != null ? target : old.target);
    }
}
