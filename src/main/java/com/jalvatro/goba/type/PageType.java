/*
 * Each constant carries the integer code returned by getCode.
 */
package com.jalvatro.goba.type;

/***
 * 网页页面类型枚举（页面类型 0 为普通页面）
 */
public enum PageType {
	/**机票详情*/
	FLIGHTTICKETDETAIL(1);
	private final int code;
	private PageType(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
}
