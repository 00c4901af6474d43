/*
 * Returns the msg string if that key is present, otherwise the commentList value parsed by
 * fastjson into Comment objects.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.Comment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论列表
 * 
 */
public class CommentParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		List<Comment> commentList;
		if (!obj.has("msg")) {
			// getString throws JSONException when commentList is absent, so a reply with neither
			// key fails instead of returning an empty list.
			String requestListJson = obj.getString("commentList");
			commentList = JSON.parseArray(requestListJson, Comment.class);
		} else {
			return obj.getString("msg");
		}
		return commentList;
	}

}
