/*
 * Serializable learner summary with an id, nickname, avatar and the class the learner signed up
 * for. It is nested in WaitOrderList.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

/**
 * 学员信息
 */
public class StudyInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String headImg;
	/**
	 * Serializing a StudyInfo also serializes this object, so ClassInfo must be serializable
	 * whenever this field is set.
	 */
	private ClassInfo classInfo;	// 报名的课程

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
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
	public ClassInfo getClassInfo() {
		return classInfo;
	}
	public void setClassInfo(ClassInfo classInfo) {
		this.classInfo = classInfo;
	}
}
