/*
 * Extracts the nested orderInfo value and maps it to an OrderInfo, or returns the msg string when
 * that key is present.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {           
		OrderInfo showOrder = null;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			// getString throws JSONException if orderInfo is absent. Its text form is what
			// fastjson then parses.
			String orderInfo = obj.getString("orderInfo");
			showOrder = JSON.parseObject(orderInfo, OrderInfo.class);
		} else {
			return obj.getString("msg");
		}
		return showOrder;
	}

}
