/*
 * Reads the "totalCouponMoney" number from a JSON reply, returned boxed as a Double, or returns
 * the "msg" string when the reply has one.
 */
package com.alroren.trainer.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			double totalMoney = json.getDouble("totalCouponMoney");
			return totalMoney;
		} else {
			return json.getString("msg");
		}
	}

}
