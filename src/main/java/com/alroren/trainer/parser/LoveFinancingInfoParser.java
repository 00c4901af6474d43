/*
 * Reads noticeList into LoveFinancingInfo objects, or returns the msg string when present.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.LoveFinancingInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取通知列表
 *
 */
public class LoveFinancingInfoParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String json) throws JSONException {
        List<LoveFinancingInfo> LoveFinancingInfoList;
        JSONObject obj = new JSONObject(json);
        if (!obj.has("msg")) {
            String requestListJson = obj.getString("noticeList");
            LoveFinancingInfoList = JSON.parseArray(requestListJson, LoveFinancingInfo.class);
        } else {
            return obj.getString("msg");
        }
        // The cast assumes fastjson's parseArray built an ArrayList; any other List type would
        // raise ClassCastException here. A null result passes through as null.
        return (ArrayList<LoveFinancingInfo>) LoveFinancingInfoList;
    }

}
