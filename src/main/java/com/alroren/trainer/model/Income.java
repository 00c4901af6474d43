/*
 * Holds one wallet entry for display: its type, the student it concerns, a note, the balance
 * before and after the change and its time, with a plain getter and setter per field and no checks
 * or conversion.
 */
package com.alroren.trainer.model;

/**
 * 钱包收支明细
 */
public class Income {

	private String moneyType;	// 收支类型
	private String nickName;	// 学员昵称
	/**
	 * Only 1 and 2 have a meaning given; the setter accepts any int, and an unset value reads 0.
	 */
	private int trainType;	// 培训类型 1--C1 2--C2
	private String content;	// 说明
	/**
	 * Both balances are kept as text, so any arithmetic needs parsing first, and nothing checks
	 * that moneyAfter follows from moneyBefore.
	 */
	private String moneyBefore;	// 变动前余额
	private String moneyAfter;	// 变动后余额
	private String modifyTime;	// 时间（秒）

	public String getMoneyType() {
		return moneyType;
	}
	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getTrainType() {
		return trainType;
	}
	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMoneyBefore() {
		return moneyBefore;
	}
	public void setMoneyBefore(String moneyBefore) {
		this.moneyBefore = moneyBefore;
	}
	public String getMoneyAfter() {
		return moneyAfter;
	}
	public void setMoneyAfter(String moneyAfter) {
		this.moneyAfter = moneyAfter;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
