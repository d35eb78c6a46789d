/*
 * Builds one multipart form from the files and posts it through OkHttpClientManager. The listener
 * set with setUploadImageResult receives the response body, so it must be set before execute.
 */
package com.jalvatro.goba.net;

import android.content.Context;

import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;

/**
 * 以 multipart/form-data 上传文件，每个文件放在 fileField 字段下；
 * 结果在主线程交给 UploadImageResult，失败时为 null
 */
public class HttpMultipartPost {
	private final String url;
	private final String fileField;
	private final File[] files;
	private UploadImageResult uploadImageResult;

	public HttpMultipartPost(Context context, String url, String fileField, File[] files) {
		this.url = url;
		this.fileField = fileField;
		this.files = files;
	}

	public void setUploadImageResult(UploadImageResult uploadImageResult) {
		this.uploadImageResult = uploadImageResult;
	}

	public void execute() {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (File file : files) {
			// Each file becomes its own part under the same field name, labelled with its file
			// name and sent as application/octet-stream whatever its real type.
			builder.addFormDataPart(fileField, file.getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), file));
		}
		OkHttpClientManager.postAsyn(url, new UploadResultCallback(), builder.build());
	}

	/**
	 * Typed as String, so OkHttpClientManager hands over the body unparsed; a non-2xx status or a
	 * network error lands in onError instead.
	 */
	private class UploadResultCallback extends OkHttpClientManager.ResultCallback<String> {
		@Override
		public void onError(Request request, Exception e) {
			ExtUtils.errorLog("HttpMultipartPost", request.urlString() + " " + e.getMessage());
			uploadImageResult.onHandleReturnResult(null);
		}

		@Override
		public void onResponse(String response) {
			uploadImageResult.onHandleReturnResult(response);
		}
	}

	public interface UploadImageResult {
		void onHandleReturnResult(String content);
	}
}
