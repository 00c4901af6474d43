/*
 * Returns the msg string if that key exists. Otherwise fastjson maps the entire response onto an
 * Image, filling its fields from top-level keys of the same name.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.Image;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取图片
 */
public class ImageParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {
        Image image;
        JSONObject obj = new JSONObject(json);
        if (!obj.has("msg")) {
            image = JSON.parseObject(json, Image.class);
        } else {
            return obj.getString("msg");
        }
        return image;
    }

}
