/*
 * Parses friendConversationList into Friend objects and stamps each with sort letters. It returns
 * them in a new ArrayList in the same order. A msg key short-circuits the work and returns that
 * string.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.vo.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		List<Friend> orgList;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			String requestListJson = obj.getString("friendConversationList");
			orgList = JSON.parseArray(requestListJson, Friend.class);
		} else {
			return obj.getString("msg");
		}

		ArrayList<Friend> list = new ArrayList<Friend>();
		for (Friend org : orgList) {
			// Each friend's sortLetters is set from CommUtil.getPingYin of its user name. The
			// friend object is updated in place and then added to the returned list.
			String pingYin = CommUtil.getPingYin(org.getUserName());
			org.setSortLetters(pingYin);
			list.add(org);
		}

		return list;
	}

}
