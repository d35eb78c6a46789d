/*
 * Shared string constants: a key for the first-run guide flag, a payment app id, and a set of
 * EXTRA_ keys. WECHAT_PAY_APPID is the only one that is not final, so it alone can be reassigned
 * at runtime.
 */
package com.jalvatro.goba.config;

public class Constant {

	// 首次进入的引导界面是否已是显示  Key值
	public static final String FIRST_GUIDE = "first_guide";

	//微信支付的 APPID
	public static String WECHAT_PAY_APPID = "YOUR_WECHAT_APPID";
	public static final String EXTRA_SAMPLE = "sample";
	public static final String EXTRA_LANGUAGE = "language";
	public static final String EXTRA_NLU = "nlu";

	public static final String EXTRA_VAD = "vad";

	public static final String EXTRA_PROP = "prop";

	public static final String EXTRA_OFFLINE_ASR_BASE_FILE_PATH = "asr-base-file-path";
	public static final String EXTRA_OFFLINE_LM_RES_FILE_PATH = "lm-res-file-path";
	public static final String EXTRA_OFFLINE_SLOT_DATA = "slot-data";

	public static final String EXTRA_INFILE = "infile";

	public static final String EXTRA_OUTFILE = "outfile";
	public static final String EXTRA_LICENSE_FILE_PATH = "license-file-path";

}
