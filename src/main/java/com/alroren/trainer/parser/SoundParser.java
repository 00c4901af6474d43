/*
 * Maps the whole JSON reply onto a Sound with fastjson, or returns the reply's "msg" string
 * whenever that key exists.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.Sound;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			Sound sound = JSON.parseObject(jsonString, Sound.class);
			return sound;
		} else {
			return json.getString("msg");
		}
	}

}
