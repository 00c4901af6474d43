package com.alroren.trainer.model;

/**
 * 提现记录
 */
public class WithdrawRecord {

	private String modifyTime;	// 时间（秒）

	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
