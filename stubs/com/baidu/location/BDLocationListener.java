/*
 * Stand-in for Baidu's location callback (com.baidu.location, not served by any registry).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
