/*
 * Serializable holder for a thumbnail head image, the original image and an upload id, the same
 * three fields as FileUpload, plus an image id. Each field has one getter and one setter, and none
 * of them checks its value.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

public class HeadImg implements Serializable{

	private static final long serialVersionUID = 1L;
	private String headImg;
	private String orientHeadImg;
	private String fileUploadId;
	
	private String imgId;
	

	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getOrientHeadImg() {
		return orientHeadImg;
	}
	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}
	public String getFileUploadId() {
		return fileUploadId;
	}
	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
	
	
}
