/*
 * Event object carrying a single flag for whether the navigation activity is running. The
 * constructor sets it, and the setter can change it afterward.
 */
package com.jalvatro.goba.model;

/**
 * EventBus 传递数据类型
 *
 */
public class EventBusNaviBean {

    private boolean isNaviActivityRunning = false;

    public EventBusNaviBean(boolean isNaviActivityRunning) {
        this.isNaviActivityRunning = isNaviActivityRunning;
    }

    public boolean isNaviActivityRunning() {
        return isNaviActivityRunning;
    }

    public void setNaviActivityRunning(boolean naviActivityRunning) {
        isNaviActivityRunning = naviActivityRunning;
    }
}
