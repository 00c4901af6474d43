/*
 * Serializable image record with an id plus original and thumbnail URL strings. The fixed
 * serialVersionUID keeps its serialized form stable.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

public class Img implements Serializable{
	private static final long serialVersionUID = 1L;
	private String orientUrl;
	private String imgId;
	private String thumbUrl;
	public String getOrientUrl() {
		return orientUrl;
	}
	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	
}
