/*
 * Serializable record of one vehicle photo: its local path before upload, the server image id
 * after upload, plus an id and an index.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

/**
 * 车辆照片
 */
public class Profile implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String path;	// 本地图片路径
	private String imgId;	// 上传后服务器返回的图片ID
	private int index;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public void setIndex(int index) {
		this.index = index;
	}
}
