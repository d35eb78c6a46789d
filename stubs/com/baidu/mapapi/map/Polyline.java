/*
 * Stand-in for Baidu's polyline (com.baidu.mapapi, a renderer, not served by any registry): an overlay made from PolylineOptions.
 */
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    Polyline(PolylineOptions options) {
        super(options);
    }
}
