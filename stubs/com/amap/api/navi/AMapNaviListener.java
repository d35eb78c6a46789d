/*
 * Stand-in for AMap navigation's engine callback (com.amap.api.navi; the served engine is native and cannot run on
 * the JVM): the events the screens wait for.
 */
package com.amap.api.navi;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess();

    void onStartNavi(int type);

    void onGetNavigationText(int type, String text);
}
