/*
 * Each getter and setter opens the named SharedPreferences file with the given mode and then reads
 * or writes one key. Nothing is held here, so a read only sees a value written under the same file
 * name and key.
 */
package com.alroren.trainer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具：fileName 为配置文件名，mode 为打开模式
 */
public class PreferenceUtil {

	private static SharedPreferences getPref(Context context, String fileName, int mode) {
		return context.getSharedPreferences(fileName, mode);
	}

	public static String getPrefString(Context context, String fileName, int mode, String key, String defaultValue) {
		// A key stored under another type makes getString throw ClassCastException, and the same
		// holds for getInt and getBoolean.
		return getPref(context, fileName, mode).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String fileName, int mode, String key, String value) {
		// commit writes synchronously on the calling thread, and its success result is discarded.
		getPref(context, fileName, mode).edit().putString(key, value).commit();
	}

	public static int getPrefInt(Context context, String fileName, int mode, String key, int defaultValue) {
		return getPref(context, fileName, mode).getInt(key, defaultValue);
	}

	public static void setPrefInt(Context context, String fileName, int mode, String key, int value) {
		getPref(context, fileName, mode).edit().putInt(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String fileName, int mode, String key, boolean defaultValue) {
		return getPref(context, fileName, mode).getBoolean(key, defaultValue);
	}

	public static void setPrefBoolean(Context context, String fileName, int mode, String key, boolean value) {
		getPref(context, fileName, mode).edit().putBoolean(key, value).commit();
	}

	/** 清空该配置文件的全部数据 */
	public static void clearPreference(Context context, String fileName, int mode) {
		// Removes every key in this one file and leaves other preference files untouched.
		getPref(context, fileName, mode).edit().clear().commit();
	}
}
