/*
 * Holds remaining income as text and an AccountInfo reference. It is not Serializable, and its
 * accessors only store and return.
 */
package com.alroren.trainer.model;

public class MyAccountInfo {
	private String remainIncome;//剩余收益
	private AccountInfo accountInfo;//账户信息
	public AccountInfo getAccountInfo() {
		return accountInfo;
	}
	public String getRemainIncome() {
		return remainIncome;
	}
	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}
	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}
	
}
