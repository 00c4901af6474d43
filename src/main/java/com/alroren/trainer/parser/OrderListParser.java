/*
 * Returns the msg string when present, otherwise the orderList value parsed into OrderListModel
 * objects.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.OrderListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		List<OrderListModel> showOrderList;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			// Unlike the other list parsers, a missing orderList yields an empty list instead of a
			// JSONException, so callers can treat "no orders" and an empty array alike.
			if (obj.has("orderList")) {
				String requestListJson = obj.getString("orderList");
				showOrderList = JSON.parseArray(requestListJson, OrderListModel.class);
			} else {
				showOrderList = new ArrayList<OrderListModel>();
			}
		} else {
			return obj.getString("msg");
		}
		return showOrderList;
	}

}
