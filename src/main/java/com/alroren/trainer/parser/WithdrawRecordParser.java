/*
 * Parses the "List" value of a JSON reply into WithdrawRecord objects with fastjson, or returns
 * the "msg" string, so callers must check whether the returned Object is a List or a String.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.model.WithdrawRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			String list= json.getString("List");
			List<WithdrawRecord> aList=JSON.parseArray(list, WithdrawRecord.class);
			return aList;
		} else {
			return json.getString("msg");
		}
	}

}
