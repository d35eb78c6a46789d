/*
 * Stand-in for Baidu's map gesture settings (com.baidu.mapapi, a renderer, not served by any registry): kept only.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean allGesturesEnabled = true, compassEnabled;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
