/*
 * Returns a directory prefix to which callers append a bare file name.
 */
package com.jalvatro.goba.util;

import android.content.Context;

import java.io.File;

public class CacheUtils {

    /**
     * 应用外部缓存目录，以路径分隔符结尾
     */
    public static String getExternalCachePath(Context context) {
        return context.getExternalCacheDir().getAbsolutePath() + File.separator;
    }
}
