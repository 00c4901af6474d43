/*
 * Wraps dp-to-px conversion around the application context, so an instance holds no reference to
 * the activity passed in. Each call to instance() builds a new object.
 */
package com.alroren.trainer.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenTools {

	private Context mContext;

	private ScreenTools(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ScreenTools instance(Context context) {
		return new ScreenTools(context);
	}

	/** dp 转 px */
	public int dip2px(float dpValue) {
		return Utils.dip2px(mContext, dpValue);
	}
}
