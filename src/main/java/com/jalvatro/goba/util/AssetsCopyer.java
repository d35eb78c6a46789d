/*
 * Walks the asset tree under goba recursively and writes every leaf asset to the same relative
 * path under the app's files directory, overwriting any existing copy.
 */
package com.jalvatro.goba.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvatro.goba.application.InitApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 下的 goba/ 目录（播放页、音频、图片）复制到应用的 files 目录
 */
public class AssetsCopyer {

    private final Context mContext;

    public AssetsCopyer(Context context) {
        mContext = context;
    }

    public void copy() throws IOException {
        copy(mContext.getAssets(), "goba");
    }

    private void copy(AssetManager assets, String path) throws IOException {
        String[] children = assets.list(path);
        // list returns no children for a file, so an empty result is treated as a file to copy and
        // a non-empty one as a directory to descend into.
        if (children.length > 0) {
            for (String child : children) {
                copy(assets, path + "/" + child);
            }
            return;
        }
        File file = new File(getAppDirPath(), path);
        // FileOutputStream does not create parent directories, so they are made first; for
        // example, goba/audio/a.mp3 goes to filesDir/goba/audio/a.mp3.
        file.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }

    /** 复制目录的 file:// 地址 */
    public static String getAppDir() {
        return "file://" + getAppDirPath();
    }

    /** 复制目录的路径 */
    public static String getAppDirPath() {
        return InitApplication.getAppContext().getFilesDir().getAbsolutePath();
    }
}
