/*
 * Stand-in for Baidu's marker image (com.baidu.mapapi, a renderer, not served by any registry): the drawable resource id.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
