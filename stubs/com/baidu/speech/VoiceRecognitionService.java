/*
 * Stand-in for Baidu's speech recognition service (com.baidu.speech, not served by any registry).
 * A RecognitionService that hands each request on to Android's own default SpeechRecognizer and
 * passes its reports back to the client.
 */
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

public class VoiceRecognitionService extends RecognitionService {
    private SpeechRecognizer recognizer;

    @Override
    protected void onStartListening(Intent intent, final Callback callback) {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        }
        recognizer.setRecognitionListener(new RecognitionListener() {
            public void onReadyForSpeech(Bundle params) {
                try { callback.readyForSpeech(params); } catch (RemoteException e) { }
            }

            public void onBeginningOfSpeech() {
                try { callback.beginningOfSpeech(); } catch (RemoteException e) { }
            }

            public void onRmsChanged(float rmsdB) {
                try { callback.rmsChanged(rmsdB); } catch (RemoteException e) { }
            }

            public void onBufferReceived(byte[] buffer) {
                try { callback.bufferReceived(buffer); } catch (RemoteException e) { }
            }

            public void onEndOfSpeech() {
                try { callback.endOfSpeech(); } catch (RemoteException e) { }
            }

            public void onError(int error) {
                try { callback.error(error); } catch (RemoteException e) { }
            }

            public void onResults(Bundle results) {
                try { callback.results(results); } catch (RemoteException e) { }
            }

            public void onPartialResults(Bundle partialResults) {
                try { callback.partialResults(partialResults); } catch (RemoteException e) { }
            }

            public void onEvent(int eventType, Bundle params) {
            }
        });
        recognizer.startListening(intent);
    }

    @Override
    protected void onStopListening(Callback callback) {
        recognizer.stopListening();
    }

    @Override
    protected void onCancel(Callback callback) {
        recognizer.cancel();
    }

    @Override
    public void onDestroy() {
        if (recognizer != null) {
            recognizer.destroy();
        }
        super.onDestroy();
    }
}
