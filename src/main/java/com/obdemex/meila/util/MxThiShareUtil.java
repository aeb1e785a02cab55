package com.obdemex.meila.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 第三方(微信)分享工具类
 */
public class MxThiShareUtil {

	/** 缩略图最长边 */
	private static final int THUMB_SIZE = 120;
	private static final int TIMEOUT = 10000;

	/**
	 * 下载网络图片并缩成缩略图；取不到时抛出异常，不返回 null
	 */
	public static Bitmap findBitMapSmallPic(String imageUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		Bitmap bmp;
		InputStream in = conn.getInputStream();
		try {
			bmp = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			conn.disconnect();
		}
		if (bmp == null) {
			throw new IOException("图片无法解析: " + imageUrl);
		}
		Bitmap thumb = scaleBitmap(bmp);
		bmp.recycle();
		return thumb;
	}

	/**
	 * 缩略图转为 JPEG 字节(透明部分为白色)，needRecycle 时回收原图；bmp 为 null 时返回 null
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		Bitmap thumb = scaleBitmap(bmp);
		if (needRecycle) {
			bmp.recycle();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumb.recycle();
		return out.toByteArray();
	}

	/**
	 * 等比缩放到最长边不超过 THUMB_SIZE，画在白底上，返回新的图片
	 */
	private static Bitmap scaleBitmap(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(w, h));
		int tw = Math.max(1, Math.round(w * scale));
		int th = Math.max(1, Math.round(h * scale));
		Bitmap thumb = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(thumb);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmp, null, new Rect(0, 0, tw, th), new Paint(Paint.FILTER_BITMAP_FLAG));
		return thumb;
	}
}
