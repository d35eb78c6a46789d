/*
 * Fetches a URL with an Apache HttpClient GET and returns the whole response body as one string,
 * with "-1" standing for a null response, a read error, any other exception or an empty body. Each
 * call builds its own client, and the finally block shuts its connection manager down on each
 * return.
 */
package com.jalvatro.goba.net;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpCls {
	public HttpCls() {

	}

	/**
	 * 通过GET获取数据 成功则返回数据，失败返回字符串"-1"
	 * 
	 * @param url
	 * @return
	 */
	public String get(String url) {
		String input = "";
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClinet = new DefaultHttpClient();// 创建一个DefaultHttpCLient对象 相当于浏览器的作用
		try {
			HttpResponse httpRes = httpClinet.execute(httpGet);// 拿到Response
			String sStatus;
			if (httpRes == null) {
				sStatus = "-1";
			} else {
				HttpEntity httpEntity = httpRes.getEntity();
				try {

					InputStream ins = httpEntity.getContent();
					// No charset is passed, so the bytes are decoded with the platform default
					// charset, not the one named in the response headers.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(ins));
					String temp = "";
					// readLine drops line terminators, so the lines of a multi-line body are
					// joined with nothing between them.
					while ((temp = reader.readLine()) != null) {
						input += temp;
					}
					reader.close();
				} catch (Exception e) {
					sStatus = "-1";
					return sStatus;
				}
				if (input.equals(""))
					sStatus = "-1";
				else
					sStatus = input;
			}

			return sStatus;
		} catch (Exception e) {
			return "-1";
		} finally {
			httpClinet.getConnectionManager().shutdown();
		}
	}
}
