/*
 * Writes a Bitmap as a JPEG at quality 90 into the meixiu/pics folder on external storage,
 * creating the folder first, and closes the stream in finally even if compression throws.
 */
package com.obdemex.meila.adapter;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择图片的文件工具类
 */
public class FileUtilsSelPic {

	/**
	 * 图片保存为 SD卡/meixiu/pics/picName.jpg (与 util.FileUtils 的图片目录相同)
	 */
	public static void saveBitmap(Bitmap bm, String picName) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "meixiu/pics");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, picName + ".jpg"));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
