/*
 * Wraps an iFlytek SpeechRecognizer and a TtsUtil speech synthesizer behind one
 * ASRHelperResultListener. Construction configures the recognizer for cloud dictation, with the
 * language taken from preferences, and uploads a user word list. start() silences the shared
 * MediaPlayer and the synthesizer before it listens; recognition fragments are collected by their
 * sn number and reported joined once the last one arrives. Each startSpeaking overload speaks
 * unless silent mode is on, and reports the text either way. A listener must be set through
 * setASRHelperResultListener before speaking, stopping or receiving results, because those paths
 * call it directly.
 */
package com.jalvatro.goba.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 自然语音解析处理基类
 * 语音合成回调接口：
 * 		实现 ASRHelperResultListener
 * 1.语音播放开始:
 * 		speakingBegin(String speakString);
 * 2.语音播放结束:
 * 		speakingCompleted(Bundle bundle);
 * 3.用户语音输入:
 * 		returnResult(String result);
 * 
 * */
public class ASRHelperBase {
	private static final String TAG = ASRHelperBase.class.getName();
	private ASRHelperResultListener resultListener;//语音合成结果监听
	private MediaPlayer mPlayer;
	private TtsUtil mTts ;

	private Context context;
	private SpeechRecognizer mIat;// 语音解析对象
	/**
	 * Chooses how stop() ends a session: false ends recording with stopListening, true abandons it
	 * with cancel.
	 */
	private boolean isCancel = false;// 是否关闭数据发送
	/**
	 * Keyed by each result's sn field; LinkedHashMap keeps insertion order, so joining its values
	 * rebuilds the sentence in the order the fragments arrived.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	public ASRHelperBase(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		// Shares the player held by CacheData, which may be null; start() absorbs that in its
		// catch, and shutUpNow checks for it.
		mPlayer = CacheData.getInstance().getMediaPlayer();// 全局多媒体播放器
		// Field initializers run before the constructor body, so ttsUtilCallback, mLexiconListener
		// and mRecoListener are already set when init() uses them.
		mTts = new TtsUtil(ttsUtilCallback);
		
		mIat = SpeechRecognizer.createRecognizer(context, null);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("accent", "mandarin");
		mIat.setParameter("asr_ptt", "0");
		mIat.setParameter("vad_enable", "1");
		// 设置语音后端点：后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音，范围{0~10000}
		mIat.setParameter("vad_eos", "10000");
		languageSetting();
		
		// 读取用户词表
		String contents = FucUtil.readFile(context, "userwords","utf-8");
		// 设定云端识别
		mIat.setParameter("engine_type", "cloud");
		mIat.setParameter("text_encoding", "utf-8");

		// A non-zero return is an immediate error code; the outcome of the upload itself is
		// reported later to mLexiconListener.
		int ret = mIat.updateLexicon("userword", contents, mLexiconListener);
		if (ret != 0) {
			Log.e("科大讯飞Error", "上传热词失败,错误码：" + ret);
		}

	}
	
	/**
	 * A stored value other than zh_cn or en_us leaves the language parameter as it was. It can be
	 * called again after construction to apply a changed preference.
	 */
	public void languageSetting() {
		String language=SharedPreferencesUtil.getInstance().getString("setting_input_language", "zh_cn");
        //设置语言
		if(language.equals("zh_cn")){  
			mIat.setParameter("language", "zh_cn");
		}
		if(language.equals("en_us")){
			 mIat.setParameter("language", "en_us");
		}
	}
	
	public void shutUpNow(){
		   if(mPlayer != null && mPlayer.isPlaying()){
           	// reset() returns the shared player to its idle state, so it must be prepared again
           	// before it can play.
           	mPlayer.reset();
           }	
			resultListener.stopSpeaking();
           mTts.stopSpeaking();
	}

	/***
	 * 设置是否停止数据发送
	 */
	public void setCancel(boolean b) {
		this.isCancel = b;
	 }


	/**
	 * 结束语音输入，取消时不发送数据
	 */
	public void stop() {
		Log.e(TAG, "stop---");
		if (isCancel) {
			mIat.cancel();
			Log.i(TAG, "取消发送");
		} else {
			mIat.stopListening();
		}
	}

	/**
	 * 开始语音输入
	 */
	public void start() {
		Log.e(TAG, "start---");
		try {
			// Any exception from the shared player, including a null player, is swallowed so that
			// recognition still starts.
			if (mPlayer.isPlaying()) {
				mPlayer.reset();
			}
		} catch (Exception e) {
		}
		mTts.stopSpeaking();
		mIat.startListening(mRecoListener);
	}

	
	/**
	 * The last text given to startSpeaking(Bundle); the no-argument overload speaks it again.
	 */
	String introduceStr = "";
	public void startSpeaking(Bundle data) {
		introduceStr = data.getString("introduce");
		if(ExtUtils.isNotEmpty(introduceStr)){
			// The replacement applies to both the synthesized text and the string passed to
			// speakingBegin, and it is kept for later replays.
			introduceStr = introduceStr.replaceAll("长隆","常隆");
		}
		
		boolean isSilence = SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode", false);
		// Silent mode only skips synthesis; speakingBegin still fires, so the listener receives
		// the text either way.
		if (!isSilence) {
			mTts.startSpeaking(introduceStr);// 语音播放
		}
		resultListener.speakingBegin(introduceStr);
	}

	public void startSpeaking(){
		boolean isSilence = SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode", false);
		if (!isSilence) {
			mTts.startSpeaking(introduceStr);// 语音播放
		}
		resultListener.speakingBegin(introduceStr);
	}
	
	/**
	 * Unlike the Bundle overload, this one neither stores the text for replay nor applies the word
	 * replacement.
	 */
	public void startSpeaking(String introduceStr){
		boolean isSilence = SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode", false);
		if (!isSilence) {
			mTts.startSpeaking(introduceStr);// 语音播放
		}
		resultListener.speakingBegin(introduceStr);
	}

	public interface ASRHelperResultListener{

		/************* 语音合成相关回调监听 **************/
		/**
		 * 语音播放开始
		 * @param speakString
		 */
		void speakingBegin(String speakString);

		/**
		 * 语音播放结束
		 * @param bundle
		 */
		void speakingCompleted(Bundle bundle);

		/**
		 * 语音识别返回结果
		 * @param result
		 */
		void returnResult(String result);

		/**
		 * 语音停止
		 */
		void stopSpeaking();

	}

	/**************************************** 语音识别监听 ********************************************/
	private LexiconListener mLexiconListener = new LexiconListener() {
		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			if(error != null)
			{
				Log.e("讯飞Error", error.toString());
			}
			else {
				Log.i("讯飞", "讯飞-上传用户词表成功！");
			}
		}
	};
	//语音合成回调
	private TtsUtil.Callback ttsUtilCallback = new TtsUtil.Callback() {

		@Override
		public void onSynthesizeToUriCompleated(Bundle data) {
			Log.i(TAG, "讯飞演讲完成");
			resultListener.speakingCompleted(data);
		}

		@Override
		public void onSpeakBegin() {
			Log.i(TAG, "讯飞演讲开始");
		}
	};

	/**
	 * 监控语音输入状态
	 */
	private RecognizerListener mRecoListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int arg0, byte[] arg1) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Every callback rejoins the whole map, but only the join made in the last callback is
			// used.
			String text = JsonParserXunfei.parseIatResult(results.getResultString());
			String sn = null;
			try {
				JSONObject resultJson = new JSONObject(results.getResultString());
				sn = resultJson.optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the JSON fails to parse, sn stays null and the text is stored under the null key,
			// which LinkedHashMap allows.
			mIatResults.put(sn, text);

			StringBuffer resultBuffer = new StringBuffer();
			for (String key : mIatResults.keySet()) {
				resultBuffer.append(mIatResults.get(key));
			}
			// An empty sentence is never reported, so an utterance with no recognized text
			// produces no returnResult call.
			if (isLast) {
				String sentence = resultBuffer.toString();
				if (!sentence.equals("")) {
					Log.e("讯飞结果", sentence);
					resultListener.returnResult(sentence);
				}
			}
		}

		@Override
		public void onError(SpeechError error) {}

		@Override
		public void onBeginOfSpeech() {
			// Clearing at the start of each utterance keeps the fragments of the previous session
			// out of the new sentence.
			mIatResults.clear();
		}

		@Override
		public void onEndOfSpeech() {}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {}
	};
	public void setASRHelperResultListener(ASRHelperResultListener resultListener) {
		this.resultListener = resultListener;
	}



}
