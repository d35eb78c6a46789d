/*
 * A process-wide singleton holding session strings, the id of the route to show, a speech token,
 * the shared MediaPlayer, a MainActivity reference and a route-loading callback; getInstance
 * creates it lazily with double-checked locking.
 */
package com.jalvatro.goba.util;

import android.media.MediaPlayer;

import com.jalvatro.goba.activity.MainActivity;

public class CacheData {
	/**
	 * volatile makes the double-checked lock work: without it, another thread could see a non-null
	 * reference before the constructor's writes became visible.
	 */
	private static volatile CacheData singleton;

	public String RegPhone = "";
	public String LoginPhone = "";
	public String UserId = "";
	public String Session = "";
	
	private long showRouteId = 0;

	/**
	 * Starts as the text NOTHING rather than null, so it is non-null until a caller sets it.
	 */
	private String baiduYuyinToken = "NOTHING";
	
	private MediaPlayer mediaPlayer;
	
	private CacheData() {
	}
	
	private MainActivity mainActivity;
	
	public void setMain(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public MainActivity getMain() {
		return this.mainActivity;
	}
	
	/**
	 * double Check Lock实现单例
	 */
	public static CacheData getInstance() {
		if (singleton == null) {
			synchronized (CacheData.class) {
				if (singleton == null) {
					singleton = new CacheData();
				}
			}
		}
		return singleton;
	}

	public long getShowRouteId() {
		return showRouteId;
	}

	public void setShowRouteId(long showRouteId) {
		this.showRouteId = showRouteId;
	}

	public String getBaiduYuyinToken() {
		return baiduYuyinToken;
	}

	public void setBaiduYuyinToken(String baiduYuyinToken) {
		this.baiduYuyinToken = baiduYuyinToken;
	}

	public LoadRouteCallBack loadRouteCallback = null;
	public interface LoadRouteCallBack {
		public void getloadRouteCallback();
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

}
