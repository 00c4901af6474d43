/*
 * Downloads an apk from the appUrl extra on a background thread. Back on the main thread, it shows
 * a toast if the download failed or opens the system installer for the file if it succeeded, then
 * stops itself for that start id.
 */
package com.alroren.trainer.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.FileUtil;
import com.alroren.trainer.utils.Utils;

import java.io.File;

/**
 * 下载新版本安装包（appUrl）到 SD 卡，下载完交给系统安装；“立即更新”按 action
 * com.alroren.trainer.service.updateApp 启动它
 */
public class UpdateAppService extends Service {

	/**
	 * Created with no Looper argument, it posts to the thread that builds the service, which is
	 * the main thread.
	 */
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
				// 存到 trainer/apk/ 下，文件名取地址的最后一段
				final File apk = new File(FileUtil.setMkdir(UpdateAppService.this), FileUtil.getFileName(appUrl));
				// Blocks this worker thread until the download ends; the result is captured for
				// the main-thread runnable.
				final boolean done = Utils.downLoadFile(appUrl, UpdateAppService.this, apk);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!done) {
							CommUtil.showToastMessage(UpdateAppService.this, "新版本下载失败");
						} else {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK is needed to start an activity from a service context.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						}
						// stopSelf with this start id stops the service only if no later start has
						// arrived, so overlapping requests each get to finish.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// The service is not restarted after being killed, so an interrupted download is not
		// retried.
		return START_NOT_STICKY;
	}
}
