package com.jalvatro.goba.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取 assets 中的文本文件
 */
public class FucUtil {

	/**
	 * Returns the whole asset as text, or "" when it cannot be read.
	 */
	public static String readFile(Context context, String file, String encoding) {
		String result = "";
		try {
			InputStream in = context.getAssets().open(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			result = out.toString(encoding);
		} catch (Exception e) {
			Log.e("FucUtil", "读取文件失败：" + file);
		}
		return result;
	}
}
