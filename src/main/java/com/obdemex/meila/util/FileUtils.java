/*
 * Helps the article editor with photo files: gives the meixiu/pics path on external storage, turns
 * a file or content Uri into a path through MediaStore's data column, and deletes files in that
 * folder older than a day. The Context is kept only for the content resolver query.
 */
package com.obdemex.meila.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 发布文章用的文件工具类 (拍照图片目录、Uri 转路径、清除临时图片)
 */
public class FileUtils {

	/** 临时图片保留时间：一天内的可能还在后台上传，不删除 */
	private static final long KEEP_TIME = 24L * 60 * 60 * 1000;

	private Context mContext;

	public FileUtils(Context context) {
		mContext = context;
	}

	/**
	 * 图片目录：SD卡/meixiu/pics
	 */
	public String getStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/meixiu/pics";
	}

	/**
	 * content:// 或 file:// 的 Uri 转为文件路径，取不到时返回 null
	 */
	public String getFilePathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			try {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// A missing column or an empty cursor both leave path null.
				if (index >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(index);
				}
			} finally {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 清除图片目录中的临时图片；文章在后台服务中上传时页面已关闭，
	 * 所以只删除一天前的文件，刚拍的照片留给上传使用
	 */
	public void deleteRichTextImage() {
		File dir = new File(getStorageDirectory());
		File[] files = dir.listFiles();
		// listFiles gives null when the folder does not exist or cannot be read, so there is
		// nothing to delete.
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File f : files) {
			// Subfolders are skipped; a file last modified 25 hours ago is deleted, while one from
			// 23 hours ago is kept.
			if (f.isFile() && now - f.lastModified() > KEEP_TIME) {
				f.delete();
			}
		}
	}
}
