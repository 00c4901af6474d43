/*
 * Turns a message's createTime, read from JSON in seconds, into a Date and formats it with
 * DateUtil.getMindFormatDate. When the field is missing or the JSON cannot be parsed, a default
 * time is used instead.
 */
package com.alroren.trainer.utils;

import java.util.Date;

import org.json.JSONObject;

/****
 * 解析json
 * 
 */
public class JsonUtil {

	public static String getImMessageSendTime(String jsonMessage,
			String defaultTime) {
		Date date = null;
		String time = null;

		try {
			JSONObject json = new JSONObject(jsonMessage);

			if (!json.has("createTime")) {
				date = DateUtil.str2Date(defaultTime, "yyyy-MM-dd HH:mm:ss");
			} else {
				// Converts seconds to milliseconds, e.g. 1500000000 becomes 1500000000000.
				long sendTime = json.getLong("createTime") * 1000;

				date = new Date(sendTime);
			}
			time = DateUtil.getMindFormatDate(date);
		} catch (Exception e) {
			date = DateUtil.str2Date(defaultTime, "yyyy-MM-dd HH:mm:ss");
			time = DateUtil.getMindFormatDate(date);
		}
		return time;
	}

	public static String getImMessageSendTime(String jsonMessage,
			int defaultTime) {

		Date date = null;
		String time = null;

		try {
			JSONObject json = new JSONObject(jsonMessage);

			if (!json.has("createTime")) {

				// The cast to long comes before multiplying by 1000; in int arithmetic, 1500000000
				// * 1000 would overflow.
				date = new Date((long) defaultTime * 1000);
			} else {
				long sendTime = json.getLong("createTime") * 1000;

				date = new Date(sendTime);
			}
			time = DateUtil.getMindFormatDate(date);
		} catch (Exception e) {

			time = DateUtil.getMindFormatDate(new Date((long) defaultTime * 1000));
		}
		return time;
	}

	public static String getImMessageSendTime(int defaultTime) {
		Date date = null;
		date = new Date((long) defaultTime * 1000);
		return DateUtil.getMindFormatDate(date);

	}

}
