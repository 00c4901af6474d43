/*
 * One open task that coaches can grab. It holds ids and times as text, numeric codes for status,
 * service and licence type, a distance, the requested start times and the learner's details.
 */
package com.alroren.trainer.vo;

import java.util.ArrayList;

/**
 * 待抢的订单（任务）
 */
public class WaitOrderList {

	private String taskId;
	private String modifyTime;
	private String dateLine;	// 创建时间（秒）
	/**
	 * 0 is the int default, so a task whose status was never set reads as grabbable.
	 */
	private int status;	// 0--可抢 1--已抢
	private int serviceType;	// 服务类型
	private int trainType;	// 1--C1 2--C2
	private String district;	// 区 地址
	private String studyMessage;	// 用户留言
	/**
	 * An unset field reads 0, which looks like a real distance. Callers must check for -1 before
	 * showing the value.
	 */
	private int distance;	// 距离（米），-1为未知
	/**
	 * StartTime is serializable and ArrayList is too, so the whole list can be serialized.
	 */
	private ArrayList<StartTime> learnTimeList;	// 开课时间
	private StudyInfo studyInfo;	// 用户详细信息

	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getDateLine() {
		return dateLine;
	}
	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getServiceType() {
		return serviceType;
	}
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
	public int getTrainType() {
		return trainType;
	}
	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getStudyMessage() {
		return studyMessage;
	}
	public void setStudyMessage(String studyMessage) {
		this.studyMessage = studyMessage;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public ArrayList<StartTime> getLearnTimeList() {
		return learnTimeList;
	}
	public void setLearnTimeList(ArrayList<StartTime> learnTimeList) {
		this.learnTimeList = learnTimeList;
	}
	public StudyInfo getStudyInfo() {
		return studyInfo;
	}
	public void setStudyInfo(StudyInfo studyInfo) {
		this.studyInfo = studyInfo;
	}
}
