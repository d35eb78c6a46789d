/*
 * Stand-in for iFlytek's speech synthesiser (com.iflytek.cloud, not served by any registry).
 * Hands on to Android's TextToSpeech: speaking aloud and synthesising to a file. The "language"
 * parameter ("zh_cn" or "en_us") picks the voice; reports arrive on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechSynthesizer {
    private final TextToSpeech tts;
    private final Map<String, String> params = new ConcurrentHashMap<>();
    private final Map<String, SynthesizerListener> listeners = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer(Context context) {
        tts = new TextToSpeech(context, null);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String id) {
                report(id, true, null);
            }

            public void onDone(String id) {
                report(id, false, null);
            }

            public void onError(String id) {
                report(id, false, new SpeechError(TextToSpeech.ERROR));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        return new SpeechSynthesizer(context);
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, prepare(listener));
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return tts.synthesizeToFile(text, null, new File(uri), prepare(listener));
    }

    public void stopSpeaking() {
        tts.stop();
    }

    private String prepare(SynthesizerListener listener) {
        tts.setLanguage("en_us".equals(params.get("language")) ? Locale.US : Locale.CHINA);
        String id = String.valueOf(nextId.incrementAndGet());
        listeners.put(id, listener);
        return id;
    }

    private void report(final String id, final boolean begin, final SpeechError error) {
        main.post(new Runnable() {
            public void run() {
                SynthesizerListener listener = begin ? listeners.get(id) : listeners.remove(id);
                if (begin) {
                    listener.onSpeakBegin();
                } else {
                    listener.onCompleted(error);
                }
            }
        });
    }
}
