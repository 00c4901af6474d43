package com.alroren.trainer.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（appUrl）到 SD 卡，下载完交给系统安装；“立即更新”按 action
 * com.alroren.trainer.service.updateApp 启动它
 */
public class UpdateAppService extends Service {

	private Handler mMainHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appUrl = intent.getStringExtra("appUrl");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download(appUrl);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (apk == null) {
							CommUtil.showToastMessage(UpdateAppService.this, "新版本下载失败");
						} else {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						}
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** 下载到 trainer/apk/ 下，文件名取地址的最后一段；失败返回 null */
	private File download(String appUrl) {
		File apk = new File(FileUtil.setMkdir(this), FileUtil.getFileName(appUrl));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(appUrl).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			apk.delete();
			return null;
		}
	}
}
