/*
 * Sends GET or URL-encoded form POST requests with 15-second timeouts and returns the response
 * body decoded as UTF-8. Both paths end in readBody, which reads the stream fully and then closes
 * it and disconnects. Error statuses surface as exceptions from getInputStream rather than as a
 * returned body.
 */
package com.obdemex.meila.tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 访问服务端的HTTP工具类 (GET 与表单 POST)
 */
public class HttpUrlConnectionUtil {

	/** 服务端地址，不以 / 结尾 */
	public static String WEB_URL = "http://localhost:8080";
	/** 图片与分享页面的地址，不以 / 结尾 */
	public static String WEB_URL_HTML = "http://localhost:8080";

	private static final int TIMEOUT = 15000;

	/**
	 * GET 请求，返回内容
	 */
	public static String readParse(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return readBody(conn);
	}

	/**
	 * 表单 POST 请求，null 值按空串提交，返回内容
	 */
	public static String mySubmitFormPost(String url, Map<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// The & goes before every pair but the first, so {a=1, b=null} gives a=1&b=; pair
			// order follows the map's iteration order.
			if (body.length() > 0) {
				body.append('&');
			}
			Object value = entry.getValue();
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The body is written and the stream closed before readBody asks for the response.
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	public static String readBody(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks until the end of the stream; decoding happens once at the end
			// so a multibyte character split across chunks stays intact.
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
