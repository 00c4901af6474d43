/*
 * Maps the whole JSON reply onto a User with fastjson, or returns the "msg" string when that key
 * is present.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json=new JSONObject(jsonString);
		if (!json.has("msg")) {
			User user=JSON.parseObject(jsonString, User.class);
			return user;
		} else {
			return json.getString("msg");
		}
	}

}
