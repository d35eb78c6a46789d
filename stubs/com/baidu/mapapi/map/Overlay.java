/*
 * Stand-in for Baidu's map overlay (com.baidu.mapapi, a renderer, not served by any registry):
 * keeps its options, visibility and extra info; remove() takes it off its map.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    final OverlayOptions options;
    BaiduMap map;
    private boolean visible = true;
    private Bundle extraInfo;

    Overlay(OverlayOptions options) {
        this.options = options;
        this.extraInfo = options.extraInfo;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
