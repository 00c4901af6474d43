/*
 * Holds one notice (a title, content, source, a status code and a time string), each field with a
 * plain getter and setter.
 */
package com.alroren.trainer.model;

/**
 * 通知
 */
public class Notice {

	private String title;	// 标题
	private String content;	// 内容
	private String from;	// 来源
	/**
	 * The meaning of each status value is not defined here; an unset status reads 0.
	 */
	private int status;	// 状态
	private String noticeTime;	// 时间

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getNoticeTime() {
		return noticeTime;
	}
	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
}
