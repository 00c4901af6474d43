/*
 * Static helpers for toasts, dp conversion, hiding the keyboard, looking up an installed package's
 * version, getting the weekday of a timestamp, and pinyin. Several of them just forward to Utils
 * or CharacterParser, so callers can use this one class.
 */
package com.alroren.trainer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * 常用工具：提示、尺寸、键盘、版本号、日期等
 */
public class CommUtil {

	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 按字符串资源 id 提示 */
	public static void showToastIdMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		return Utils.dip2px(context, dpValue);
	}

	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		return Utils.getImageThumbnail(imagePath, width, height);
	}

	public static String getSDPath() {
		return Utils.getSDPath();
	}

	/** 汉字转拼音，用于排序 */
	public static String getPingYin(String str) {
		return CharacterParser.getInstance().getSelling(str);
	}

	/** 取已安装包的版本号，找不到时返回 0 */
	public static int getVersionCode(Context context, String packageName) {
		try {
			// Flag 0 asks only for the basic package info, which already holds versionCode.
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 秒数时间对应的星期：0 为周日，1 为周一……6 为周六 */
	public static int getWeekDayInt(long seconds) {
		Calendar calendar = Calendar.getInstance();
		// The argument is in seconds while Date expects milliseconds, hence the factor of 1000.
		// The weekday is taken in the device's default time zone.
		calendar.setTime(new Date(seconds * 1000));
		// Calendar numbers DAY_OF_WEEK from 1 for Sunday to 7 for Saturday.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** 隐藏软键盘 */
	public static void hideSoftKeybord(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to close the keyboard for, so nothing is
		// done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
