/*
 * Escapes article text for insertion into a page's script call, and downloads an image over HTTP
 * into a Bitmap with 10-second connect and read timeouts, returning null on any failure.
 */
package com.obdemex.meila.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文章内容转换及网络图片读取工具类
 */
public class HtmlJsonContentUtil {

	private static final int TIMEOUT = 10000;

	/**
	 * 将文章正文转为可放入页面 showInfo('...') 的文本:
	 * 转义 HTML 特殊字符、引号和反斜杠，换行转为 &lt;br/&gt;，null 返回 ""
	 */
	public static String ChangeString(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '\\':
				sb.append("&#92;");
				break;
			case '\r':
				// \r\n 只算一次换行
				if (i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					// Skipping the following \n means "a\r\nb" yields one <br/>, the same as a
					// lone \r or a lone \n.
					i++;
				}
				sb.append("<br/>");
				break;
			case '\n':
				sb.append("<br/>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 下载网络图片，失败返回 null
	 */
	public static Bitmap getHttpPicBitmap(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			in = conn.getInputStream();
			// decodeStream itself returns null when the data is not an image, so null can come
			// from here as well as from the catch.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream and the connection are released on success and on failure alike; errors
			// while closing are ignored.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
