/*
 * Serializable holder for an image id with thumbnail and original-size URLs, each with a plain
 * getter and setter; an imgId field also appears in HeadImg.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

public class Pic implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String thumbUrl;		// 缩略图地址
	
	private String orientUrl;  	// 原始尺寸图片地址
	
	/**
	 * Null until setImgId is called.
	 */
	private String imgId;
	
	

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getOrientUrl() {
		return orientUrl;
	}

	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

}
