package com.jalvatro.goba.model;

/**
 * EventBus 传递数据类型：导航语音是否播报
 *
 */
public class EventBusTTSBean {

    /**
     * Posted with false just before the tour guide speaks, so the navigation voice keeps quiet.
     */
    private boolean isSpeaking = false;

    public EventBusTTSBean(boolean isSpeaking) {
        this.isSpeaking = isSpeaking;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }
}
