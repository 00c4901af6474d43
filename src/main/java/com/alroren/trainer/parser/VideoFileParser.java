/*
 * Copies the "videoUrl" and "preImgUrl" strings of a JSON reply into a new VideoFile, or returns
 * the "msg" string if present; a missing URL key throws JSONException.
 */
package com.alroren.trainer.parser;

import com.alroren.trainer.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFileParser extends BaseParser<Object>{

	@Override
	public Object parseJSON(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		if (!json.has("msg")) {
			String videoUrl = json.getString("videoUrl");
			String preImgUrl = json.getString("preImgUrl");
			VideoFile videoFile = new VideoFile();
			videoFile.setPreImgUrl(preImgUrl);
			videoFile.setVideoUrl(videoUrl);
			return videoFile;
		} else {
			return json.getString("msg");
		}
	}

}
