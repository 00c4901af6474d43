/*
 * Holds a thumbnail head image, the original head image and an upload id, each with a plain getter
 * and setter. Unlike HeadImg, which has the same three fields, this class is not Serializable.
 */
package com.alroren.trainer.vo;

// 将拍摄的照片上传到服务器上 的对象
public class FileUpload {
	
	private String headImg;	// 上传保存到服务器 缩略头像
	private String fileUploadId;
	private String orientHeadImg;	// 上传保存到服务器 原始头像

	public String getFileUploadId() {
		return fileUploadId;
	}
	public void setFileUploadId(String fileUploadId) {
		this.fileUploadId = fileUploadId;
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

	
}
