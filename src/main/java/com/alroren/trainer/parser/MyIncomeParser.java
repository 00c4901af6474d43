/*
 * Returns the msg string when present, otherwise a MyIncome that fastjson maps from the whole
 * response text.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.model.MyIncome;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIncomeParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		MyIncome myIncome;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			myIncome = JSON.parseObject(json, MyIncome.class);
		} else {
			return obj.getString("msg");
		}
		return myIncome;
	}
}
