/*
 * Reads this app's own version code and name from the package manager. It also downloads the app's
 * APK from the server into the external cache and hands the file to the system installer. The
 * download runs asynchronously through OkHttpClientManager. On failure it logs the URL and shows a
 * toast; on success it opens the downloaded file with an install intent.
 */
package com.jalvatro.goba.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalvatro.goba.config.Config;
import com.squareup.okhttp.Request;

import java.io.File;

public class VersionUtils {

    /** 版本号 versionCode */
    public static int getVersion(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the running app's own package is not expected to fail. The checked
            // exception is rethrown unchecked so that callers need no handling.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 下载新版本安装包，下载完成后打开安装界面
     */
    public static void downloadApk(final Activity activity, OkHttpClientManager.DownloadProgress progress) {
        // The cache path string is joined directly to the file name, so getExternalCachePath must
        // return a path ending in a separator.
        String path = CacheUtils.getExternalCachePath(activity) + "goba.apk";
        OkHttpClientManager.downloadAsyn(Config.SrvIp + "/apk/goba.apk", path, progress,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ExtUtils.errorLog("VersionUtils", request.urlString() + " " + e.getMessage());
                        ExtUtils.shortToast(activity, "下载失败，请稍后再试");
                    }

                    @Override
                    public void onResponse(String apkPath) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
    }
}
