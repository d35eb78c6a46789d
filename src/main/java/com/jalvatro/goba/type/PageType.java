package com.jalvatro.goba.type;

/***
 * 网页页面类型枚举（页面类型 0 为普通页面）
 */
public enum PageType {
	/**机票详情*/
	FLIGHTTICKETDETAIL("机票详情",1);
	private final String name;
	private final int code;
	private PageType(String name,int code) {
		this.name = name;
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public int getCode() {
		return code;
	}
}
