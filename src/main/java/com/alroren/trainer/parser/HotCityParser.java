/*
 * Returns the msg string when present, otherwise the cityList value parsed into HotCity objects.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.model.HotCity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取城市列表
 */
public class HotCityParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {
        List<HotCity> hotCityList;
        JSONObject obj = new JSONObject(json);
        if (!obj.has("msg")) {
            // A missing cityList makes getString throw JSONException instead of yielding an empty
            // list. An empty JSON array gives an empty list.
            String requestListJson = obj.getString("cityList");
            hotCityList = JSON.parseArray(requestListJson, HotCity.class);
        } else {
            return obj.getString("msg");
        }
        return hotCityList;
    }

}
