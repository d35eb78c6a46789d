/*
 * Stand-in for iFlytek's speech SDK entry point (com.iflytek.cloud, not served by any registry).
 * Recognition and synthesis hand on to Android's own engines, so the utility only keeps its parameters.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
