/*
 * A serializable holder for one chat message, with fields for both one-to-one and group chats and
 * plain accessors. Its natural ordering uses time alone, never msgTime. Sorting a list therefore
 * needs time set, in the same zero-padded format, on every message.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

/**
 * 聊天消息，对应 im_msg_his（单聊）和 mul_chat_table（群聊）中的一行。
 * Natural order is by time, oldest first; times are "yyyy-MM-dd HH:mm:ss" text, which sorts
 * the same way.
 */
public class IMMessage implements Serializable, Comparable<IMMessage> {

	/**
	 * Fixed at 1, so changing the fields without changing this number can break reading objects
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private Integer id;	// 数据库行ID，未保存时为null
	private String content;	// 消息内容
	private String from;	// 发送者
	private String nickName;	// 发送者昵称
	private String headImg;	// 发送者头像
	private String time;	// 时间 yyyy-MM-dd HH:mm:ss
	/**
	 * Group messages keep their own time here, which compareTo does not look at.
	 */
	private String msgTime;	// 群聊消息时间
	private int msgType;	// 消息类型
	private int status;	// 消息状态
	private int msgStatus;
	private int isRead;	// 是否已读
	// 群聊
	private String fromAllJid;	// 发送者完整JID
	private String fromNickname;
	private String toJid;	// 接收者（群）JID
	private String roomName;	// 群名称
	private String roomUrl;	// 群头像
	private int noticeStatus;
	private int isAnonymous;	// 是否匿名
	private int isHarmast;

	@Override
	public int compareTo(IMMessage another) {
		// Both times must be non-null, or String.compareTo throws NullPointerException. Text order
		// matches time order only because each part of the pattern is zero-padded. Equal times
		// give 0, and because Collections.sort is stable, messages from the same second keep their
		// list order.
		return time.compareTo(another.time);
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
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
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMsgTime() {
		return msgTime;
	}
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public String getFromAllJid() {
		return fromAllJid;
	}
	public void setFromAllJid(String fromAllJid) {
		this.fromAllJid = fromAllJid;
	}
	public String getFromNickname() {
		return fromNickname;
	}
	public void setFromNickname(String fromNickname) {
		this.fromNickname = fromNickname;
	}
	public String getToJid() {
		return toJid;
	}
	public void setToJid(String toJid) {
		this.toJid = toJid;
	}
	public String getRoomName() {
		return roomName;
	}
	public String getRoomUrl() {
		return roomUrl;
	}
	public int getNoticeStatus() {
		return noticeStatus;
	}
	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}
	public int getIsAnonymous() {
		return isAnonymous;
	}
	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}
	public int getIsHarmast() {
		return isHarmast;
	}
	public void setIsHarmast(int isHarmast) {
		this.isHarmast = isHarmast;
	}

}
