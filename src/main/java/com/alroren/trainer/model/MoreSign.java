/*
 * Carries one sign-up entry (the student's avatar, nickname and sign-up time) as a serializable
 * bean with plain accessors.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

/**
 * 学员报名
 */
public class MoreSign implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies matching this class.
	 */
	private static final long serialVersionUID = 1L;

	private String headImg;	// 学员头像
	private String nickName;	// 学员昵称
	private String modifyTime;	// 报名时间（秒）

	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
