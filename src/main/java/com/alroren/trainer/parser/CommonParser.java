/*
 * Returns the msg string when present. Otherwise it returns a Common carrying only ack, which must
 * exist or getString throws JSONException.
 */
package com.alroren.trainer.parser;

import com.alroren.trainer.vo.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Common common = new Common();
		if (!obj.has("msg")) {
			common.setAck(obj.getString("ack"));
		} else {
			return obj.getString("msg");
		}
		return common;
	}

}
