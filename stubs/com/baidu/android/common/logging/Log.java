/*
 * Stand-in for Baidu's internal logger (com.baidu.android.common.logging, not served by any registry): hands on to android.util.Log.
 */
package com.baidu.android.common.logging;

public final class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
