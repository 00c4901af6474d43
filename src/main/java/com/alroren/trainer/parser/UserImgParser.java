/*
 * Builds a Userimg_vo from a JSON reply: the "List" array becomes UserImg objects, "SysTime" is
 * copied as text, and "backGroupImg" is added when present; a "msg" key returns that string
 * instead.
 */
package com.alroren.trainer.parser;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.vo.UserImg;
import com.alroren.trainer.vo.Userimg_vo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserImgParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			String klist=json.getString("List");
			List<UserImg> list=JSON.parseArray(klist, UserImg.class);
			String systime=json.getString("SysTime");
			Userimg_vo userimg_vo=new Userimg_vo();
			userimg_vo.setSysTime(systime);
			userimg_vo.setList(list);
			// backGroupImg is optional, so it is checked first; getString would throw on a missing
			// key.
			if(json.has("backGroupImg")){
				userimg_vo.setBackGroupImg(json.getString("backGroupImg"));
			}
			return userimg_vo;
		} else {
			return json.getString("msg");
		}
	}

}
