/*
 * Static holder shared between screens: PicGroupSelActivity writes the chosen paths into drr, and
 * revitionImageSize decodes a file scaled down so its long side is at most MAX_SIDE.
 */
package com.obdemex.meila.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的公共数据：drr 为已选图片的路径(按选择顺序)
 */
public class Bimp {

	/** 图片最长边 */
	private static final int MAX_SIDE = 1000;

	/** 下一个要处理的图片下标 */
	public static int max = 0;
	/** 已读取的图片 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 已选图片路径 */
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按最长边不超过 MAX_SIDE 缩小读取图片，文件不存在或不能解析时抛出 IOException
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sampleSize = 1;
		// Doubles the sample size until the long side fits. For 2500x1800 the long side goes 2500,
		// 1250, 625, so sampleSize is 4 and the image is about 625x450.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// The same options object is reused for the real decode, so the bounds-only flag must be
		// cleared here or no pixels would be returned.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("图片无法解析: " + path);
		}
		return bitmap;
	}
}
