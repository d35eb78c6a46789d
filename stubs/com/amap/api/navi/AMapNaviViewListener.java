/*
 * Stand-in for AMap navigation's view callback (com.amap.api.navi; the served engine is native and cannot run on
 * the JVM): the user leaves guidance.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();
}
