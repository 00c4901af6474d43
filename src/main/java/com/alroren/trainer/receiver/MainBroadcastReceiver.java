/*
 * Routes system broadcasts to the background service. Connectivity changes go to every registered
 * EventHandler, and shutdown stops MainService. Package installs are only logged, package removals
 * are ignored, and any other action starts MainService with BOOT_COMPLETED_ACTION.
 */
package com.alroren.trainer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.alroren.trainer.service.MainService;

import java.util.ArrayList;

public class MainBroadcastReceiver extends BroadcastReceiver {
	public static final String BOOT_COMPLETED_ACTION = "com.alroren.trainer.action.BOOT_COMPLETED";
	/**
	 * Static list shared with MainService, which adds itself in onCreate and removes itself in
	 * onDestroy, so network changes reach onNetChange only while the service exists.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("MainBroadcastReceiver", "action = " + action);
		if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (mListeners.size() > 0)// 通知所有监听者网络变化
				for (EventHandler handler : mListeners) {
					handler.onNetChange();
				}
			return;
		} else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
							Log.d("MainBroadcastReceiver", "System shutdown, stopping service.");
							Intent xmppServiceIntent = new Intent(context, MainService.class);
							context.stopService(xmppServiceIntent);
						}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
							// The data string has the form "package:name", so cutting the
							// eight-character scheme prefix turns "package:com.example.app" into
							// "com.example.app".
							String packageName=intent.getDataString().substring(8);
				            Log.d("Result",   "packageName:"+packageName);    
			
						}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
							// 卸载时不做处理
						}else {
			// Catch-all branch: any action not matched above restarts or re-triggers the service.
			Intent xmppServiceIntent = new Intent(context, MainService.class);
			xmppServiceIntent.setAction(BOOT_COMPLETED_ACTION);
			context.startService(xmppServiceIntent);
		}
	}

	public static interface EventHandler {
		public void onNetChange();
	}
}
