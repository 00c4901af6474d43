/*
 * Holds one withdrawal: the amount as text, the bank name and card number, a status code and a
 * time, with plain accessors.
 */
package com.alroren.trainer.model;

/**
 * 提现记录
 */
public class WithdrawRecord {

	private String money;	// 提现金额（元）
	private String bankName;	// 银行名称
	private String bankCard;	// 银行卡号
	/**
	 * An unset record reads 0, the same value as "under review"; other ints are stored without
	 * being rejected.
	 */
	private int status;	// 状态：0 审核中，1 已到账，2 失败
	private String modifyTime;	// 时间（秒）

	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankCard() {
		return bankCard;
	}
	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
