/*
 * Serializable holder that pairs an upload id with a thumbnail URL and an oriented-image URL, each
 * reached through a plain getter and setter with no checks.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

public class Image implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String fileUploadId;
	
	private String thumbUrl; // 缩略图片URL
	private String orientUrl; // 实际定向图片URL
	
	
	public String getFileUploadId() {
		return fileUploadId;
	}
	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getOrientUrl() {
		return orientUrl;
	}
	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}
	/**
	 * Prints all three fields; any field never set shows as null.
	 */
	@Override
	public String toString() {
		return "Image [fileUploadId=" + fileUploadId + ", thumbUrl="
				+ thumbUrl + ", orientUrl=" + orientUrl + "]";
	}

}
