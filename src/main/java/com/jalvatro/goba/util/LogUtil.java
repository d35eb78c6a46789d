/*
 * One shared instance forwards each message unchanged to Log.d with the caller's tag.
 */
package com.jalvatro.goba.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

    private static final LogUtil instance = new LogUtil();

    public static LogUtil getInstance() {
        return instance;
    }

    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
