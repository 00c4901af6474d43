/*
 * Works like CommonParser but also reads classId as an int. A missing or non-numeric classId makes
 * getInt throw JSONException, as does a missing ack.
 */
package com.alroren.trainer.parser;

import com.alroren.trainer.vo.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonsParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		Common common = new Common();
		if (!obj.has("msg")) {
			common.setAck(obj.getString("ack"));
			common.setClassId(obj.getInt("classId"));
		} else {
			return obj.getString("msg");
		}
		return common;
	}

}
