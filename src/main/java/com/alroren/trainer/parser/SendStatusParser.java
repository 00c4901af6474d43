/*
 * Maps the whole JSON reply onto a SendStatus with fastjson, unless a "msg" key is present, in
 * which case that message string is returned.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.SendStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class SendStatusParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			SendStatus sendStatus = JSON.parseObject(jsonString, SendStatus.class);
			return sendStatus;
		} else {
			return json.getString("msg");
		}
	}

}
