/*
 * Stand-in for Baidu's marker (com.baidu.mapapi, a renderer, not served by any registry): an overlay made from MarkerOptions.
 */
package com.baidu.mapapi.map;

public final class Marker extends Overlay {
    Marker(MarkerOptions options) {
        super(options);
    }
}
