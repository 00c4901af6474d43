/*
 * Null and blank checks for strings. Blank means empty after trim, while doEmpty only replaces
 * null and keeps whitespace as it is.
 */
package com.alroren.trainer.utils;

/**
 * 字符串判断工具
 */
public class StringUtil {

	/** null 或只含空白时为空 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** null 转成空串，其余原样返回 */
	public static String doEmpty(String str) {
		return str == null ? "" : str;
	}
}
