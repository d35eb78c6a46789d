/*
 * Stand-in for iFlytek's dictation result (com.iflytek.cloud, not served by any registry).
 * Holds the result JSON that SpeechRecognizer builds from Android's recognised text.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
