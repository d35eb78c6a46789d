/*
 * Each get starts its own thread, so several calls run at once and their results may reach the
 * callback in any order.
 */
package com.jalvatro.goba.net;

import android.os.Handler;
import android.os.Looper;

/**
 * 在后台线程用 HttpCls 发 GET 请求，结果（失败为 "-1"）在主线程交给 IOCallBack
 */
public class NetworkControl {
	private final IOCallBack callBack;

	public NetworkControl(IOCallBack callBack) {
		this.callBack = callBack;
	}

	public void get(final String url) {
		// Bound to the main looper, so the callback runs on the main thread whichever thread
		// called get.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new HttpCls().get(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.getIOCallBack(result);
					}
				});
			}
		}).start();
	}

	public interface IOCallBack {
		void getIOCallBack(String result);
	}
}
