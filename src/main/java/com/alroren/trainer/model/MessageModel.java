/*
 * Serializable message record shared by several kinds of notices and chat messages. It holds plain
 * text, media URLs, sender data, and ids for posts, comments, orders, products, refunds, financing
 * and tasks. Most fields are Strings that stay null until set; msgId, msgType, postion and isRead
 * are ints that start at 0. Accessors only store and return values, with no checking.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

public class MessageModel implements Serializable {
	/**
	 * Fixed so serialized messages stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String untraining;//解散小组
	/**
	 * Starts at 0 until setMsgId runs, so an unset id reads the same as id 0.
	 */
	private int msgId;// 消息ID
	private String studentName;//申请加入小组的同学姓名
	private String refuseReason;//拒绝修改的原因
	// 消息类型
	private String type;
	// 标识
	private String fileId;
	// 内容
	private String msg;
	// 用于区分时间
	private String time;
	// 原图
	private String orientUrl;
	// 缩略图
	private String thumbUrl;
	// 消息类型
	private int msgType;
//  0 点击下拉加载更多时的时间显示
//  1 普通文字
//  2 表情
//  3 语音
//  4 图片
	// 用于更新图片上传状态
	private int postion;
	// 是否是已读的
	private int isRead;
	private String soundUrl;
	private String nickName;
	/**
	 * createTime and time are separate strings; neither is derived from the other.
	 */
	private String createTime;
	private String bbsId;
	private String commentId;
	private String headUrl;
	private String financingId;//融资ID
	private String refundId;//退款ID
	private String taskId;//任务单ID
	private String productId;//产品ID
	private String orderId;//订单ID
	private String lockedTips;//订单锁定提示
	private String refundReason;//拒绝退款原因
	private String lockedTime;//锁定时间
	private String dealComment;//处理退款意见  已退款/已拒绝
	private String lockedComment;//处理结果
	/**
	 * Held as text, so compare with "1" or "2", not with numbers.
	 */
	private String isAgree;//是否同意退款  1同意；2拒绝

	public String getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}

	public String getDealComment() {
		return dealComment;
	}

	public void setDealComment(String dealComment) {
		this.dealComment = dealComment;
	}

	public String getRefundReason() {
		return refundReason;
	}

	/**
	 * The parameter is called reason but fills refundReason; refuseReason is a different field
	 * with its own accessors.
	 */
	public void setRefundReason(String reason) {
		this.refundReason = reason;
	}

	public String getUntraining() {
		return untraining;
	}

	public void setUntraining(String untraining) {
		this.untraining = untraining;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public String getLockedComment() {
		return lockedComment;
	}

	public void setLockedComment(String lockedComment) {
		this.lockedComment = lockedComment;
	}

	public String getLockedTime() {
		return lockedTime;
	}

	public void setLockedTime(String lockedTime) {
		this.lockedTime = lockedTime;
	}

	public String getLockedTips() {
		return lockedTips;
	}

	public void setLockedTips(String lockedTips) {
		this.lockedTips = lockedTips;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	
	public String getRefundId() {
		return refundId;
	}

	public void setRefundId(String refundId) {
		this.refundId = refundId;
	}

	public String getFinancingId() {
		return financingId;
	}

	public void setFinancingId(String financingId) {
		this.financingId = financingId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getBbsId() {
		return bbsId;
	}

	public void setBbsId(String bbsId) {
		this.bbsId = bbsId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	/**
	 * This String type is separate from the int msgType; setting one leaves the other unchanged.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOrientUrl() {
		return orientUrl;
	}

	public void setOrientUrl(String orientUrl) {
		this.orientUrl = orientUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * A new instance reads 0 here until setMsgType runs, which the field's own list maps to the
	 * time-display row.
	 */
	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/**
	 * isRead also starts at 0 until set; this class does not define which value means read.
	 */
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * The value is only stored here and starts at 0.
	 */
	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

}
