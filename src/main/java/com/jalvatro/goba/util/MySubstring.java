/*
 * Static helpers that cut a string around the first occurrence of one or two marker strings. Each
 * one finds its markers with indexOf and slices with substring, and both markers are searched from
 * the start of source.
 */
package com.jalvatro.goba.util;

public class MySubstring {

	// 返回源字符串中包含指定字符串的子串
	public static String from(String source, String begin) {
		int beginIndex = source.indexOf(begin);
		return source.substring(beginIndex);
	}

	// 返回源字符串中指定字符串之后的子串
	public static String after(String source, String begin) {
		// For example, after("a=1;b", "=") takes index 1 plus length 1, so it returns "1;b".
		int beginIndex = source.indexOf(begin) + begin.length();
		return source.substring(beginIndex);
	}

	// 返回源字符串中包含指定字符串的前部分
	public static String through(String source, String end) {
		int endIndex = source.indexOf(end) + end.length();
		return source.substring(0, endIndex);
	}

	// 返回源字符串中指定字符串之前的子串
	public static String before(String source, String end) {
		int endIndex = source.indexOf(end);
		return source.substring(0, endIndex);
	}

	// 返回源字符串从begin到end之间的子串，包含begin和end字符串
	public static String fromThrough(String source, String begin, String end) {
		int beginIndex = source.indexOf(begin);
		int endIndex = source.indexOf(end) + end.length();
		return source.substring(beginIndex, endIndex);
	}

	// 返回源字符串从begin到end之间的子串，不包含begin和end字符串
	public static String between(String source, String begin, String end) {
		int beginIndex = source.indexOf(begin) + begin.length();
		// The end marker is searched from index 0, not after begin. Its first occurrence must lie
		// past begin's end for the slice to be valid.
		int endIndex = source.indexOf(end);
		return source.substring(beginIndex, endIndex);
	}
}
