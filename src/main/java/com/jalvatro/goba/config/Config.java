/*
 * Holds server base addresses and one extra setting as public static strings that are not final,
 * so any code can reassign them while the app runs.
 */
package com.jalvatro.goba.config;

/**
 * 系统配置类
 */
public class Config {
	
	public static String Srv = "http://203.0.113.10/trips/";
	public static String SrvIp = "http://app.example:8080";
	public static String MainUrl = "http://app.example:8080/chatindex";
	public static String SrvPayIp = "http://203.0.113.20:8081";
	public static String shareUrl = "http://app.example:8080";
	public static String ImageSearchUrl = "http://image.baidu.com/pictureup/uploadshitu?pos=upload&uptype=upload_pc&fm=index";

	public static String VodPit = "7";
	
}
