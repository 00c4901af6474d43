/*
 * Parses the nested "userInfo" string of a JSON reply into a UserInfo and logs it at error level,
 * or returns "msg" when the reply carries one.
 */
package com.alroren.trainer.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {			
			String obj = json.getString("userInfo");
			UserInfo userinfo = JSON.parseObject(obj, UserInfo.class);
			Log.e("userInfo", userinfo.toString());
			return userinfo;
		} else {
			return json.getString("msg");
		}
	}

}
