/*
 * Builds display settings for small list avatars: the default round head shows while loading, for
 * an empty URI and on failure. Images are cached in memory and on disk, rotated by their EXIF data
 * and decoded as RGB_565.
 */
package com.obdemex.meila.tool;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obdemex.meila.R;

/**
 * 图片加载(Universal Image Loader)显示参数
 */
public class Options {

	/**
	 * 列表中小头像的显示参数：内存及磁盘缓存，加载中/失败显示默认头像
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_round_head)
				.showImageForEmptyUri(R.drawable.default_round_head)
				.showImageOnFail(R.drawable.default_round_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
