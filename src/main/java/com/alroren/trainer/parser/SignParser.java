/*
 * Parses the "signupList" value of a JSON reply into a list of MoreSign with fastjson; a reply
 * holding "msg" yields that string instead.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.model.MoreSign;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			// org.json's getString throws JSONException when "signupList" is absent, so a reply
			// with neither key fails here.
			String lstring=json.getString("signupList");
			List<MoreSign> lMoreSigns=JSON.parseArray(lstring, MoreSign.class);
			return lMoreSigns;
		} else {
			return json.getString("msg");
		}
	}
}
