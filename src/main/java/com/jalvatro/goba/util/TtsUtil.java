/*
 * Wraps one iFlytek speech synthesizer that either speaks text aloud or writes it to a cache file,
 * and reports both through the same Callback. Both paths set the synthesizer's language parameter
 * before starting, so each call also fixes the language for whatever runs next. Spoken output
 * follows the stored output-language setting, while file output is always zh_cn. Completion is
 * reported even when the synthesizer returns an error, which is only logged.
 */
package com.jalvatro.goba.util;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalvatro.goba.application.InitApplication;

import java.io.File;

/**
 * 讯飞语音合成：朗读文字，或把文字合成为音频文件
 */
public class TtsUtil {
	private static final String TAG = TtsUtil.class.getName();
	private Callback callback;
	private SpeechSynthesizer mTts;

	public TtsUtil(Callback callback) {
		this.callback = callback;
		mTts = SpeechSynthesizer.createSynthesizer(InitApplication.getAppContext(), null);
	}

	/**
	 * 朗读，语言跟随设置 setting_output_language。读完（或出错）时回调 onSynthesizeToUriCompleated，
	 * Bundle 为空。
	 */
	public void startSpeaking(String text) {
		mTts.setParameter("language", SharedPreferencesUtil.getInstance().getString("setting_output_language", "zh_cn"));
		mTts.startSpeaking(text, new SynthesizerListener() {
			@Override
			public void onSpeakBegin() {
				callback.onSpeakBegin();
			}

			@Override
			public void onCompleted(SpeechError error) {
				if (error != null) {
					Log.e(TAG, error.toString());
				}
				// This runs after an error too, so the callback cannot tell success from failure
				// by this call alone.
				callback.onSynthesizeToUriCompleated(new Bundle());
			}
		});
	}

	public void stopSpeaking() {
		mTts.stopSpeaking();
	}

	/**
	 * 用中文把文字合成到音频文件（可在工作线程调用），完成后回调 onSynthesizeToUriCompleated，
	 * Bundle 中 "audioPath" 为文件路径。
	 */
	public void synthesizeToUriOnlyChinese(String text) {
		// Every call writes the same cache file, so a new synthesis overwrites the previous audio.
		final String audioPath = new File(InitApplication.getAppContext().getCacheDir(), "tts.wav").getAbsolutePath();
		mTts.setParameter("language", "zh_cn");
		mTts.synthesizeToUri(text, audioPath, new SynthesizerListener() {
			@Override
			public void onSpeakBegin() {
			}

			@Override
			public void onCompleted(SpeechError error) {
				if (error != null) {
					Log.e(TAG, error.toString());
				}
				Bundle data = new Bundle();
				data.putString("audioPath", audioPath);
				callback.onSynthesizeToUriCompleated(data);
			}
		});
	}

	public interface Callback {
		void onSpeakBegin();

		void onSynthesizeToUriCompleated(Bundle data);
	}
}
