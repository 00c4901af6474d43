/*
 * Parses an upload reply into a HeadImg and, as a side effect, stores its file upload id in imgId
 * so the caller can read getImgId after parsing.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.HeadImg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取头像上传结果
 * 
 */
public class HeadImgParser extends BaseParser<Object> {
	int id;
	String imgId;

	public HeadImgParser() {
		
	}

	public HeadImgParser(int id) {
		this.id = id;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	@Override
	public Object parseJSON(String json) throws JSONException {
		HeadImg img;
		JSONObject obj = new JSONObject(json);
		if (!obj.has("msg")) {
			img = JSON.parseObject(json, HeadImg.class);
			// imgId changes only on this path. After a msg reply it keeps its previous value,
			// which is null for a new parser.
			setImgId(img.getFileUploadId());
		} else {
			return obj.getString("msg");
		}
		return img;
	}

}
