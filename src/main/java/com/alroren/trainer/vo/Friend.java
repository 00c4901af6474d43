/*
 * Serializable friend entry with a user id, user name and nickname, two avatar paths and a sort
 * key.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

/**
 * 好友
 */
public class Friend implements Serializable {

	/**
	 * A fixed version id keeps already serialized instances readable while their fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String nickName;
	private String headImg;	// 头像
	private String orientHeadImg;	// 原始头像
	private String sortLetters;	// 用户名拼音，用于排序

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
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
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
