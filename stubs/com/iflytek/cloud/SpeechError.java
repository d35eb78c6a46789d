/*
 * Stand-in for iFlytek's error object (com.iflytek.cloud, not served by any registry).
 * Carries the error code of the Android engine the stand-ins hand on to.
 */
package com.iflytek.cloud;

public class SpeechError {
    private final int code;

    public SpeechError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "SpeechError code " + code;
    }
}
