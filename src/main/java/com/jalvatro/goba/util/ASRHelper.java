/*
 * Sends each question as a GET to /ask with the cached user ids and current location, then shows
 * and reads out each answer. Answers that arrive before the chat page has loaded wait in pending.
 * getAns marks the page loaded and flushes them in arrival order, and from then on each new answer
 * is shown at once. Text passed to returnResult is asked the same way as through toAsk.
 */
package com.jalvatro.goba.util;

import android.net.Uri;
import android.os.Bundle;

import com.jalvatro.goba.activity.MainActivity;
import com.jalvatro.goba.config.Config;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面问答：问题（文字、语音或图片）发给服务器 /ask，问答记录显示在聊天页，回答朗读出来
 */
public class ASRHelper extends ASRHelperBase implements ASRHelperBase.ASRHelperResultListener {
	private static final String TAG = ASRHelper.class.getName();
	private MainActivity main;
	/** 聊天页已加载（页面调用 onpageloaded -> getAns） */
	private boolean pageLoaded = false;
	/** 还没显示的回答，按到达顺序：问题id、回答id、回答 */
	private final List<String[]> pending = new ArrayList<>();

	public ASRHelper() {
		super(CacheData.getInstance().getMain());
		main = CacheData.getInstance().getMain();
		setASRHelperResultListener(this);
	}

	public void toAsk(String question) {
		ask("question=" + Uri.encode(question), false);
	}

	/**
	 * data: "识别词@##@图片地址@##@是否示例图片"
	 */
	public void toImageAsk(String data) {
		// Only the first two parts are used; a string without the separator leaves one element,
		// and parts[1] throws. For example, "tree@##@/img/a.jpg@##@0" sends
		// question=tree&image=%2Fimg%2Fa.jpg.
		String[] parts = data.split("@##@");
		ask("question=" + Uri.encode(parts[0]) + "&image=" + Uri.encode(parts[1]), true);
	}

	private void ask(String params, final boolean isImage) {
		// Defaults are sent when nothing is cached: gid=-1 and userChatId=0.
		String url = Config.SrvIp + "/ask?" + params
				+ "&gid=" + SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1)
				+ "&userChatId=" + SharedPreferencesUtil.getInstance().getLong("login_user_chat_id", 0)
				+ "&location=" + main.currentLocationInfo;// 已经 URL 编码
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// The image loading dialog is dismissed on both the error and response paths, so
				// it does not stay up after a reply or an error.
				if (isImage) {
					main.dialogDismiss();
				}
				ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
				ExtUtils.shortToast(main, "系统异常，请稍后再试");
			}

			@Override
			public void onResponse(String response) {
				if (isImage) {
					main.dialogDismiss();
				}
				try {
					JSONObject obj = new JSONObject(response);
					pending.add(new String[] { obj.getString("questionId"), obj.getString("answerId"), obj.getString("answer") });
				} catch (JSONException e) {
					ExtUtils.errorLog(TAG, response);
					ExtUtils.shortToast(main, "系统异常，请稍后再试");
					return;
				}
				if (pageLoaded) {
					getAns();
				}
			}
		});
	}

	/**
	 * 聊天页加载完毕：显示并朗读还欠着的回答
	 */
	public void getAns() {
		// Set before the loop and never cleared, so every later response calls getAns straight
		// away.
		pageLoaded = true;
		while (!pending.isEmpty()) {
			String[] ans = pending.remove(0);
			main.onReqChat(ans[0]);
			main.onReqAnswer(ans[1]);
			startSpeaking(ans[2]);
		}
	}

	@Override
	public void returnResult(String result) {
		toAsk(result);
	}

	// 主界面朗读时不显示别的内容
	@Override
	public void speakingBegin(String speakString) {
	}

	@Override
	public void speakingCompleted(Bundle bundle) {
	}

	@Override
	public void stopSpeaking() {
	}
}
