/*
 * Static helpers: string checks forwarded to StringUtil, dp conversion, storage paths, a blocking
 * HTTP download, thumbnails, EXIF rotation, and parsing chat message content. decodeorder and
 * decodeText both go through decode, which never returns null.
 */
package com.alroren.trainer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.model.MessageModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通用工具：字符串、尺寸、图片、文件及聊天消息内容
 */
public class Utils {

	public static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return StringUtil.isNotEmpty(str);
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** SD 卡已挂载时返回其根目录，否则返回 null */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/** 录音文件目录：有 SD 卡时在 SD 卡的 trainer/Sound/ 下，否则在应用缓存目录下 */
	public static File getSoundDir(Context context) {
		String sdpath = getSDPath();
		// Falls back to the cache directory when the SD path is null or blank.
		File dir = new File(isNotEmpty(sdpath) ? sdpath : context.getCacheDir().getAbsolutePath(), "trainer/Sound/");
		dir.mkdirs();
		return dir;
	}

	/** 下载 url 指向的文件保存到 file，成功返回 true；失败时删除不完整的文件 */
	public static boolean downLoadFile(String url, Context context, File file) {
		HttpURLConnection conn = null;
		try {
			// Blocks until the whole body has been read, so it must run off the main thread.
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 status returns false without touching the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 按给定宽高取图片缩略图，先按比例缩小解码以节省内存；文件无法解码时返回 null */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// The sample size is the smaller of the two shrink ratios and at least 1. A 4000x3000
		// image at 200x200 gives ratios of 20 and 15, so 15. Width and height must be positive.
		int beWidth = options.outWidth / width;
		int beHeight = options.outHeight / height;
		options.inSampleSize = Math.max(1, Math.min(beWidth, beHeight));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		// Centre-crops and scales to exactly width by height. OPTIONS_RECYCLE_INPUT frees the
		// intermediate decoded bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 读取图片 exif 中的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			// Orientation values other than the three rotations, including the mirrored ones,
			// count as 0 degrees.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 按角度旋转图片 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 超过 n 个字符时截取前 n 个并加上 "..." */
	public static String retuNStringCheck(String str, int n) {
		if (str != null && str.length() > n) {
			return str.substring(0, n) + "...";
		}
		return str;
	}

	/**
	 * 解析消息内容 json（type、msg、createTime 等字段）；不是 json 时整段内容作为 msg
	 */
	public static MessageModel decode(String content) {
		MessageModel model = null;
		try {
			// A parse exception and a null result both fall back to a model whose msg is the raw
			// content.
			model = JSON.parseObject(content, MessageModel.class);
		} catch (Exception e) {
			model = null;
		}
		if (model == null) {
			model = new MessageModel();
			model.setMsg(content);
		}
		return model;
	}

	/** 解析订单等通知消息的内容，字段同 decode */
	public static MessageModel decodeorder(String content) {
		return decode(content);
	}

	/**
	 * 聊天消息内容转成显示文字：图片显示 [图片]，没有文字的语音显示 [语音]，其余显示 msg；不是 json 时原样返回
	 */
	public static String decodeText(String content) {
		MessageModel model = decode(content);
		if ("image".equals(model.getType())) {
			return "[图片]";
		}
		// A non-null type other than text with a blank msg shows the voice label. Content that is
		// not JSON falls back with a null type and shows its raw text.
		if (model.getType() != null && !"text".equals(model.getType()) && isEmpty(model.getMsg())) {
			return "[语音]";
		}
		return model.getMsg();
	}
}
