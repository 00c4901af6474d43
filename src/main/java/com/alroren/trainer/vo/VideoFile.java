/*
 * Holds an uploaded video's URL and its preview image URL, each with a setter only.
 */
package com.alroren.trainer.vo;

/**
 * 上传的视频
 */
public class VideoFile {

	private String videoUrl;
	private String preImgUrl;	// 预览图

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public void setPreImgUrl(String preImgUrl) {
		this.preImgUrl = preImgUrl;
	}
}
