/*
 * Holds one pending-money entry: an order id, a numeric train type, a time, a study user's
 * nickname and id, a money type, the waiting amount and a service type, each with plain accessors.
 * Retainage keeps a list of these.
 */
package com.alroren.trainer.model;

public class Tips {
	private String orderId;
	/**
	 * trainType is the only int field, so it defaults to 0 when never set, while every String
	 * field defaults to null.
	 */
	private int trainType;
	private String modifyTime;
	private String studyNickName;
	private String studyUserId;
	private String moneyType;
	/**
	 * The waiting amount is text, so parse it before summing.
	 */
	private String waitRecMoney;
	private String serviceType;
	
	public String getWaitRecMoney() {
		return waitRecMoney;
	}
	public void setWaitRecMoney(String waitRecMoney) {
		this.waitRecMoney = waitRecMoney;
	}
	public String getMoneyType() {
		return moneyType;
	}
	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}
	public String getStudyUserId() {
		return studyUserId;
	}
	public void setStudyUserId(String studyUserId) {
		this.studyUserId = studyUserId;
	}
	public String getStudyNickName() {
		return studyNickName;
	}
	public void setStudyNickName(String studyNickName) {
		this.studyNickName = studyNickName;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public int getTrainType() {
		return trainType;
	}
	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
