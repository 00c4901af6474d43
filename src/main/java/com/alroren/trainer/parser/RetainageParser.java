/*
 * Maps the whole server JSON reply onto a Retainage with fastjson; if the reply carries a "msg"
 * key, that message string is returned instead.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.model.Retainage;

import org.json.JSONException;
import org.json.JSONObject;

public class RetainageParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			Retainage retainage = JSON.parseObject(jsonString, Retainage.class);
			return retainage;
		} else {
			return json.getString("msg");
		}
	}

}
