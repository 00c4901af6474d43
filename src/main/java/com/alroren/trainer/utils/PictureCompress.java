/*
 * Shrinks an image file for upload. It decodes the image at a power-of-two sample size and writes
 * it as a JPEG temp file in the app cache; deleteFile removes such a file afterwards.
 */
package com.alroren.trainer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class PictureCompress {

	/** 压缩后图片的最长边 */
	private static final int MAX_SIDE = 1280;
	/** JPEG 压缩质量 */
	private static final int QUALITY = 80;

	/**
	 * 把图片缩小到最长边不超过 MAX_SIDE 并存为缓存目录下的临时 JPEG，返回其路径；文件不存在或无法解码时返回 null
	 */
	public static String StartCompress(String path, Context context) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions. If the file cannot be decoded, the loop below
		// ends at once and the real decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size until the longer side fits: a 4000 px side gives 4000, then
		// 2000, then 1000, so the sample size is 4 and the result is about 1000 px.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		File outFile;
		try {
			outFile = File.createTempFile("compress_", ".jpg", context.getCacheDir());
			FileOutputStream fos = new FileOutputStream(outFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The bitmap is recycled on both paths, after the JPEG has been written or the write
			// has failed.
			bitmap.recycle();
		}
		return outFile.getAbsolutePath();
	}

	/** 删除压缩后的临时文件 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
}
