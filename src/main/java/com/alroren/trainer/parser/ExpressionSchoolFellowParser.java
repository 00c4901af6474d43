/*
 * Rewrites message text so that each bracketed name found in the emoji map becomes an img tag
 * whose src is the drawable's resource id. All other text is left as it is.
 */
package com.alroren.trainer.parser;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把消息文字中的表情名转成 html 图片标签，src 为表情图片的资源 id
 */
public class ExpressionSchoolFellowParser {

	/** 方括号括起的汉字或大写字母，如 [微笑]、[OK] */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");

	private ExpressionParser expressionParser;

	public ExpressionSchoolFellowParser(Context context) {
		expressionParser = new ExpressionParser(context);
	}

	/** 已知表情名换成 <img src="资源id"/>，其余文字不变 */
	public String msgConvert(String text) {
		// A null text throws NullPointerException here.
		Matcher matcher = FACE_PATTERN.matcher(text);
		// appendReplacement copies the text before each match into sb, and appendTail adds
		// whatever follows the last match.
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			Integer resId = expressionParser.faceMap.get(matcher.group());
			// Example: "hi[微笑]", with [微笑] mapped to id 5, becomes hi<img src="5"/>; a bracketed
			// name that is not in the map is put back unchanged.
			String replacement = resId != null ? "<img src=\"" + resId + "\"/>" : matcher.group();
			// quoteReplacement stops a $ or backslash in the text from being read as a group
			// reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
