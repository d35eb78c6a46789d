/*
 * Stand-in for iFlytek's synthesis listener (com.iflytek.cloud, not served by any registry).
 * Only the begin and completion reports TtsUtil uses.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onSpeakBegin();

    /** error is null on success. */
    void onCompleted(SpeechError error);
}
