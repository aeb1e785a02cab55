package com.obdemex.meila.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片与字符串转换工具类
 */
public class BaseStrImageUtil {

	/**
	 * 图片压缩为 JPEG 后转 Base64 字符串(不换行)，bitmap 为 null 时返回 null
	 */
	public static String encode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90. JPEG drops any transparency.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// NO_WRAP leaves no line breaks in the string.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
