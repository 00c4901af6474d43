/*
 * Returns the parsed JSONObject itself for callers to read, or its "msg" string when that key
 * exists.
 */
package com.alroren.trainer.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitListParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json=new JSONObject(jsonString);
		if (!json.has("msg")) {
			return json;
		}
		return json.getString("msg");
	}

}
