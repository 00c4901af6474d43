/*
 * Returns the msg string when present. Otherwise it returns a MyAccountInfo that fastjson fills
 * from the response's top-level keys, so callers branch on the returned type.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.model.MyAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的账户信息
 * 
 */
public class MyAccountParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		MyAccountInfo accountInfo;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			accountInfo = JSON.parseObject(json, MyAccountInfo.class);
		} else {
			return obj.getString("msg");
		}
		return accountInfo;
	}
}
