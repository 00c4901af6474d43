/*
 * Helpers for local storage and app update prompts: checking that external storage is mounted,
 * creating the apk download folder, taking a file name from a path, and showing update dialogs.
 * Both update dialogs store the download URL in a field, and their confirm button starts the
 * update service with that URL as an intent extra. Without mounted storage the dialog is not
 * built; a toast is shown and null is returned.
 */
package com.alroren.trainer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alroren.trainer.R;
import com.alroren.trainer.activity.MainActivity;

import java.io.File;

/**
 * 文件处理
 * 
 */
public class FileUtil
{

	public static final int updateDownloadMeg = 2;

	public static final int endDownloadMeg = 3;

	public static final int startDownloadMeg = 1;

	Context myContext;
	String downloadUrl;
	/**
	 * The dialog from the latest showUpdateDialog or showUpdateOrExitDialog call, which the button
	 * handlers use to dismiss it.
	 */
	Dialog dialogUpdata = null;

	/** 检测SDCard存在 */
	public static boolean checkSDCard()
	{
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		else
		{

			return false;
		}

	}

	/**
	 * Returns the apk folder path, ending with a slash: under external storage when it is mounted,
	 * otherwise under the app cache dir. A missing folder is created with mkdirs, and its result
	 * is not checked.
	 */
	public static String setMkdir(Context context)
	{
		String file_url = "";
		if (checkSDCard())
		{
			file_url = Environment.getExternalStorageDirectory() + File.separator + "trainer/apk/";/* 下载文件存放的地址 */
		}
		else
		{

			file_url = context.getCacheDir().getAbsolutePath() + File.separator + "trainer/apk/";
		}
		File tempFile = new File(file_url);

		if (!tempFile.exists())
		{

			tempFile.mkdirs();
		}

		return file_url;
	}

	/** 获取文件名称 */
	public static String getFileName(String pathandname)
	{

		String ret = null;
		try
		{
			// Keeps the text after the last slash, e.g. "a/b/app.apk" gives "app.apk". With no
			// slash, lastIndexOf gives -1, so the whole string is returned. A null path is caught
			// and yields null.
			ret = pathandname.substring(pathandname.lastIndexOf("/") + 1);

		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		return ret;
	}

	/** 提示更新app */
	public Dialog showUpdateDialog(final Context context, String log, String loadUrl)
	{
		Dialog dialog = null;

		myContext = context;
		downloadUrl = loadUrl;

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// 如果没有SD卡
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
		}
		else
		{
			View Layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_appupdate, null);

			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			dialogUpdata.setCanceledOnTouchOutside(true);

			dialogUpdata.show();

			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);

			TextView tv = (TextView) Layout.findViewById(R.id.tvToast);
			tv.setText(log);

			btnMakeSure.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// setPackage limits the intent to this app's own package, and the appUrl extra
					// carries downloadUrl to the service.
					String action = "com.alroren.trainer.service.updateApp";
					// 构造意图然后启动Service
					Intent itent = new Intent(action);
					itent.setPackage(context.getPackageName());
					itent.putExtra("appUrl", downloadUrl);
					context.startService(itent);

					dialogUpdata.dismiss();

				}

			});

			btnCancle.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (dialogUpdata != null)
					{

						dialogUpdata.dismiss();
					}

				}
			});

			dialog = dialogUpdata;
		}

		return dialog;
	}

	/** 提示更新app 或退出 */
	public Dialog showUpdateOrExitDialog(final Activity context, String log, String loadUrl)
	{
		Dialog dialog = null;

		myContext = context;
		downloadUrl = loadUrl;

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// 如果没有SD卡
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
		}
		else
		{
			View Layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_appupdate, null);

			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			// Unlike showUpdateDialog, this dialog does not close on an outside tap, and its
			// buttons are relabeled to update and exit.
			dialogUpdata.setCanceledOnTouchOutside(false);

			dialogUpdata.show();

			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			btnMakeSure.setText(context.getResources().getString(R.string.update_app));
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
			btnCancle.setText(context.getResources().getString(R.string.eixt_app));

			TextView tv = (TextView) Layout.findViewById(R.id.tvToast);

			tv.setText(log);

			btnMakeSure.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View view)
				{

					String action = "com.alroren.trainer.service.updateApp";
					// 构造意图然后启动Service
					Intent itent = new Intent(action);
					itent.setPackage(context.getPackageName());
					itent.putExtra("appUrl", downloadUrl);

					context.startService(itent);

					dialogUpdata.dismiss();

				}

			});

			// Cancel here closes the dialog and also finishes the calling activity.
			btnCancle.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					if (dialogUpdata != null)
					{

						dialogUpdata.dismiss();
					}

					MainActivity.getInstance();

					context.finish();

					if (dialogUpdata != null)
					{
						dialogUpdata.dismiss();
					}

				}
			});

			dialog = dialogUpdata;
		}

		return dialog;
	}

}
