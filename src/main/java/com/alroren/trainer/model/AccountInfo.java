/*
 * Holds one bound bank card as three plain string properties with getters and setters and no
 * checks.
 */
package com.alroren.trainer.model;

/**
 * 绑定的银行卡信息
 */
public class AccountInfo {

	private String bankName;	// 银行名称
	private String bankCard;	// 银行卡号
	private String cardId;	// 绑定卡ID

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
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
}
