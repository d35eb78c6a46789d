/*
 * Stand-in for Baidu's marker image factory (com.baidu.mapapi, a renderer, not served by any registry).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
