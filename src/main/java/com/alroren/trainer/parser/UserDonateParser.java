/*
 * Returns the reply's "msg" string when present, otherwise the raw JSON text unchanged; the
 * JSONObject parse still throws on malformed input.
 */
package com.alroren.trainer.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDonateParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		String data = jsonString;
		if (json.has("msg")) {
			data =  json.getString("msg");
		}
		return data;
	}

}
