/*
 * Passes the listener and the starting year, month and day straight to the platform
 * DatePickerDialog and adds no behaviour of its own.
 */
package com.alroren.trainer.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 选择日期的对话框，选定后回调 OnDateSetListener.onDateSet（月份从 0 起）。
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
