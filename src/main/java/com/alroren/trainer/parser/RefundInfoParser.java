/*
 * Turns a server JSON reply into a RefundInfo by parsing the nested "refundInfo" string with
 * fastjson, or returns the reply's "msg" text when that key is present.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.RefundInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundInfoParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			String obj = json.getString("refundInfo");
			RefundInfo refundInfo=JSON.parseObject(obj, RefundInfo.class);
			return refundInfo;
		} else {
			return json.getString("msg");
		}
	}

}
