/*
 * Downloads an image from a URL into a local cache file and decodes it as a Bitmap. The cache
 * folder is a static path shared by all instances. It is set through getCachePath and
 * buildCachePath, under the SD path or the activity cache dir, and until it is set cacheFileName
 * returns null. Each instance maps its URL to one file name, computed once and then reused. A
 * volatile stop flag lets another thread end a running copy loop early.
 */
package com.alroren.trainer.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片下载与本地缓存
 * 
 */
public class ImageCache
{

	String mPhotoUrl;
	String mCacheFileName = null;
	private static String cachePath = null;
	volatile boolean stop = false;

	public ImageCache(String photoUrl)
	{
		this.mPhotoUrl = photoUrl;
	}

	/**
	 * The name is MD5Util.getMD5 of the URL plus the text from the URL's last dot, e.g.
	 * ".../pic.jpg" keeps ".jpg". The result is cached in mCacheFileName.
	 */
	private String cacheFileName()
	{

		if (Utils.isEmpty(cachePath))
		{
			Log.d("Utils.isEmpty(cachePath)", cachePath);
			return null;
		}

		if (mCacheFileName != null)
		{
			return mCacheFileName;
		}

		int pos = mPhotoUrl.lastIndexOf(".");
		String fileExt = "";

		if (pos != -1)
		{
			fileExt = mPhotoUrl.substring(pos);
		}

		String fileNameOnly = MD5Util.getMD5(mPhotoUrl);
		mCacheFileName = cachePath + File.separator + fileNameOnly + fileExt;
		return mCacheFileName;

	}

	/**
	 * Downloads first if no file exists, then tries to decode at most twice. tryCounter starts at
	 * 1 and a failed decode starts a new download; --tryCounter then gives 0, which loops again,
	 * and -1, which stops. Returns null if both decodes fail.
	 */
	Bitmap getBitmap(int width, int height)
	{

		String cacheFileName = this.cacheFileName();
		File cacheFile = new File(cacheFileName);

		if (!cacheFile.exists())
		{
			downloadPhotoFile();
		}

		Bitmap bm;
		int tryCounter = 1;
		do
		{
			bm = Utils.getImageThumbnail(cacheFileName, width, height);
			Log.i("flashchat", "decodeStream:" + mCacheFileName);
			if (bm == null)
			{
				downloadPhotoFile();
			}
			else
			{
				break;
			}
		}
		while (--tryCounter >= 0);

		return bm;
	}
	
	/**
	 * Only decodes a file that already exists and never downloads; a decode error yields null.
	 */
	public Bitmap getImage()
	{
		String cacheFileName = this.cacheFileName();
		File cacheFile = new File(cacheFileName);
		Bitmap bm = null;
		if(cacheFile.exists())
			try {
				bm = BitmapFactory.decodeFile(cacheFileName);
			} catch (Exception e) {
				bm = null;
			}
		return bm;
	}
	
	/**
	 * Both download loops check this flag after each read and stop before writing that buffer.
	 */
	public void setStop() {
		stop = true;
	}
		
	/**
	 * Copies the URL's stream into the cache file. Returns false for an empty URL or any
	 * IOException, and true otherwise, even when stop ended the copy early.
	 */
	boolean downloadPhotoFile()
	{

		if (Utils.isEmpty(this.mPhotoUrl))
		{
			Log.e("flashchat", "downloadPhotoFile: mPhotoUrl is empty");
			return false;
		}

		Log.i("flashchat", "Try to download file: " + cacheFileName());

		String cacheFileName = this.cacheFileName();
		File cacheFile = new File(cacheFileName);

		try
		{
			URL aryURI = new URL(mPhotoUrl);

			URLConnection conn = aryURI.openConnection();

			conn.connect();

			InputStream is = conn.getInputStream();

			FileOutputStream fos = new FileOutputStream(cacheFile);

			int readBytes;
			byte[] buffer = new byte[8196];

			while ((readBytes = is.read(buffer)) != -1 && stop == false)
			{
				fos.write(buffer, 0, readBytes);
			}
			fos.flush();
			fos.close();
			is.close();

			Log.i("flashchat", "downloaded photo: " + mPhotoUrl);

		}
		catch (IOException e)
		{
			Log.e("flashchat", "Fail to download photo: " + mPhotoUrl);
			e.printStackTrace();

			return false;
		}

		return true;
	}

	/**
	 * Same copy as downloadPhotoFile but with a 1 KB buffer and no result; failures are only
	 * logged.
	 */
	public void downloadImage()
	{

		if (Utils.isEmpty(this.mPhotoUrl))
		{
			Log.e("flashchat", "downloadPhotoFile: mPhotoUrl is empty");
			return;
		}

		Log.i("flashchat", "Try to download file: " + cacheFileName());

		String cacheFileName = this.cacheFileName();
		File cacheFile = new File(cacheFileName);

		try
		{
			URL aryURI = new URL(mPhotoUrl);

			URLConnection conn = aryURI.openConnection();

			conn.connect();

			InputStream is = conn.getInputStream();

			FileOutputStream fos = new FileOutputStream(cacheFile);

			int readBytes;
			byte[] buffer = new byte[1024];

			while ((readBytes = is.read(buffer)) != -1 && stop == false)
			{
				fos.write(buffer, 0, readBytes);
			}
			fos.flush();
			fos.close();
			is.close();

			Log.i("flashchat", "downloaded photo: " + mPhotoUrl);

		}
		catch (IOException e)
		{
			Log.e("flashchat", "Fail to download photo: " + mPhotoUrl);
			e.printStackTrace();
		}
	}

	/**
	 * Appends "/trainer/Cache/" to Utils.getSDPath when that is not empty, otherwise to the
	 * activity cache dir, and creates the folders.
	 */
	static void buildCachePath(Activity activity)

	{
		cachePath = Utils.getSDPath();

		if (Utils.isNotEmpty(cachePath))
		{
			cachePath += "/trainer/Cache/";
		}
		else
		{
			cachePath = activity.getCacheDir() + "/trainer/Cache/";
		}

		File f = new File(cachePath);
		f.mkdirs();

	}

	public static String getCachePath(Activity activity)
	{
		if (cachePath == null)
		{
			buildCachePath(activity);
		}
		return cachePath;
	}

}
