/*
 * Returns the msg string when that key is present. Otherwise fastjson maps the whole response onto
 * an App, so callers must check which type came back. Malformed text throws JSONException.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.model.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取教练APP信息
 * 
 */
public class AppParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		App app;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			app = JSON.parseObject(json, App.class);
		} else {
			return obj.getString("msg");
		}
		return app;
	}
	
}
