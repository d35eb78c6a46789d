/*
 * Reports whether the login token has expired; as written it always returns false.
 */
package com.jalvatro.goba.util;

public class TokenUtils {
	
	/**
	 * 判断token是否过期，目前始终视为未过期
	 * 
	 */
	public static boolean isTokenExpired() {
		SharedPreferencesUtil.getInstance().getLong("login_token_expired_time", 0L);
		
		return false;
	}
}
