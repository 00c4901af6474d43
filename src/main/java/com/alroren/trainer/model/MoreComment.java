/*
 * Carries one student comment (the commenter's avatar and nickname, the text, a star count and a
 * time) as a serializable bean with plain getters and setters.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

/**
 * 学员评论
 */
public class MoreComment implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies matching this class while its fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String headImg;	// 评论人头像
	private String commentNickName;	// 评论人昵称
	private String comment;	// 评论内容
	/**
	 * No range is enforced, so any int is stored as given.
	 */
	private int starGive;	// 评分星数
	private String modifyTime;	// 评论时间（秒）

	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getCommentNickName() {
		return commentNickName;
	}
	public void setCommentNickName(String commentNickName) {
		this.commentNickName = commentNickName;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getStarGive() {
		return starGive;
	}
	public void setStarGive(int starGive) {
		this.starGive = starGive;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
