/*
 * Returns the msg string when that key exists. Otherwise fastjson maps the whole response text
 * onto a FileUpload. Malformed JSON throws JSONException before either branch runs.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.FileUpload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件上传结果
 * 
 */
public class FileUploadParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String json) throws JSONException {
		FileUpload file;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			file = JSON.parseObject(json, FileUpload.class);
		} else {
			return obj.getString("msg");
		}
		return file;
	}

}
