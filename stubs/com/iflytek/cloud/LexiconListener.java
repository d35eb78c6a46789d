/*
 * Stand-in for iFlytek's user-word upload listener (com.iflytek.cloud, not served by any registry).
 */
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
