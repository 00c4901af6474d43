/*
 * Formats and parses dates with a new SimpleDateFormat on each call, using the device's default
 * locale and time zone. getMindFormatDate picks a relative display format from where a date falls
 * against local midnight.
 */
package com.alroren.trainer.utils;

import com.alroren.trainer.constant.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化与解析
 */
public class DateUtil {

	/** 按 yyyy-MM-dd HH:mm:ss 格式化 */
	public static String date2Str(Date date) {
		return new SimpleDateFormat(Constant.MS_FORMART).format(date);
	}

	public static String date2Str(Calendar calendar, String format) {
		return new SimpleDateFormat(format).format(calendar.getTime());
	}

	/** 解析失败返回 null */
	public static Date str2Date(String str, String format) {
		try {
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 人性化的时间显示：今天显示 HH:mm，昨天显示 昨天 HH:mm，今年显示 MM-dd HH:mm，其余显示 yyyy-MM-dd HH:mm
	 */
	public static String getMindFormatDate(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		// Cutting today back to midnight gives the day boundaries: [today, tomorrow) counts as
		// today and [yesterday, today) counts as yesterday.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String format;
		if (!day.before(today) && day.before(tomorrow)) {
			format = "HH:mm";
		} else if (!day.before(yesterday) && day.before(today)) {
			format = "昨天 HH:mm";
		} else if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			format = "MM-dd HH:mm";
		} else {
			format = "yyyy-MM-dd HH:mm";
		}
		return new SimpleDateFormat(format).format(date);
	}
}
