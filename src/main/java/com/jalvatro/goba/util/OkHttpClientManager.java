/*
 * Runs every request on one shared OkHttpClient and delivers results by posting to the main
 * looper. getAsyn and both postAsyn forms go through enqueue, which reads the whole body and
 * either passes it raw or parses it with GsonUtils according to the callback's type argument.
 * downloadAsyn streams the body to a file and reports progress. displayImage decodes a bitmap into
 * an ImageView and has no caller callback, so its failures are only logged.
 */
package com.jalvatro.goba.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 网络请求（OkHttp）。请求在后台执行，回调都在主线程；HTTP 状态不是 2xx 时回调 onError。
 */
public class OkHttpClientManager {

    private static final String TAG = "OkHttpClientManager";
    private static final OkHttpClient mClient = new OkHttpClient();

    public static void getAsyn(String url, ResultCallback<?> callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    /** 表单提交 */
    public static void postAsyn(String url, ResultCallback<?> callback, Map<String, String> params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        postAsyn(url, callback, builder.build());
    }

    public static void postAsyn(String url, ResultCallback<?> callback, RequestBody body) {
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    /** 下载图片并显示到 view 上 */
    public static void displayImage(final ImageView view, final String url) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ExtUtils.errorLog(TAG, url + " " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final Bitmap bitmap;
                // The stream is closed before posting; only the decoded Bitmap crosses to the main
                // thread, where setImageBitmap must run.
                try (InputStream in = response.body().byteStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    ExtUtils.errorLog(TAG, url + " 不是图片");
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * 下载文件到 path。进度在下载线程上报（以 current == total 结束），完成后在主线程回调 onResponse(path)。
     */
    public static void downloadAsyn(String url, final String path, final DownloadProgress progress,
                                    final ResultCallback<String> callback) {
        final Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request r, IOException e) {
                sendError(callback, request, e);
            }

            @Override
            public void onResponse(Response response) {
                if (!response.isSuccessful()) {
                    sendError(callback, request, new IOException("HTTP " + response.code()));
                    return;
                }
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(path)) {
                    // contentLength is -1 when the server sends no length; total then stays -1
                    // until the closing call below.
                    int total = (int) response.body().contentLength();
                    int current = 0;
                    int len;
                    byte[] buf = new byte[8192];
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        current += len;
                        // Reported on the OkHttp worker thread, not the main thread, after every
                        // chunk written.
                        progress.onProgressChange(total, current);
                    }
                    // Makes the last report read current == total when the length was unknown or
                    // wrong. For example, reads of 8192, 8192 and 100 bytes with no length give
                    // (-1, 8192), (-1, 16384), (-1, 16484) and then (16484, 16484). An empty body
                    // with length 0 triggers no progress call at all.
                    if (total != current) {
                        progress.onProgressChange(current, current);
                    }
                    sendSuccess(callback, path);
                } catch (IOException e) {
                    sendError(callback, request, e);
                }
            }
        });
    }

    private static void enqueue(final Request request, final ResultCallback<?> callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request r, IOException e) {
                sendError(callback, request, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException such as "HTTP 404", so it reaches
                    // onError like a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body().string();
                    // Gson parse errors are runtime exceptions and are caught by the broad catch
                    // below, so a malformed body also ends in onError.
                    sendSuccess(callback, callback.mType == String.class ? body : GsonUtils.fromJson(body, callback.mType));
                } catch (Exception e) {
                    sendError(callback, request, e);
                }
            }
        });
    }

    /**
     * The raw type lets one method pass either a String or a Gson-parsed object; the value matches
     * the callback's type argument because enqueue chose it from that same mType.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void sendSuccess(final ResultCallback callback, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    /**
     * Each helper creates a main-looper Handler per call, so both can be called from any OkHttp
     * worker thread.
     */
    private static void sendError(final ResultCallback<?> callback, final Request request, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * 回调基类：T 为 String 时得到原始响应，其他类型由 Gson 按子类声明的 T 解析。
     */
    public static abstract class ResultCallback<T> {
        final Type mType;

        public ResultCallback() {
            // Reads the type argument from the direct superclass, so the callback's class must
            // itself extend ResultCallback with a concrete type; a raw subclass, or a class
            // extending a non-generic subclass, makes this cast throw ClassCastException.
            mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public interface DownloadProgress {
        void onProgressChange(int total, int current);
    }
}
