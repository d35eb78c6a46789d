/*
 * Stand-in for Baidu's overlay options (com.baidu.mapapi, a renderer, not served by any registry):
 * each kind makes its own overlay when added to a BaiduMap.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {
    Bundle extraInfo;

    Overlay newOverlay() {
        return new Overlay(this);
    }
}
