/*
 * Bundles the wallet summary (total, withdrawn and remaining amounts as text, a server time and a
 * list of Income entries) behind plain getters and setters.
 */
package com.alroren.trainer.model;

import java.util.List;

/**
 * 我的钱包
 */
public class MyIncome {

	private String totalIncome;	// 总收益
	private String totalDrawedHistory;	// 已提现
	private String remainIncome;	// 剩余收益
	/**
	 * Held as a number of seconds, unlike the String times in Income, and 0 until set.
	 */
	private long sysTime;	// 服务器时间（秒）
	/**
	 * The list reference is stored and returned as is; it is null until set, and callers share any
	 * changes made to it.
	 */
	private List<Income> resultList;	// 收支明细

	public String getTotalIncome() {
		return totalIncome;
	}
	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}
	public String getTotalDrawedHistory() {
		return totalDrawedHistory;
	}
	public void setTotalDrawedHistory(String totalDrawedHistory) {
		this.totalDrawedHistory = totalDrawedHistory;
	}
	public String getRemainIncome() {
		return remainIncome;
	}
	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}
	public long getSysTime() {
		return sysTime;
	}
	public void setSysTime(long sysTime) {
		this.sysTime = sysTime;
	}
	public List<Income> getResultList() {
		return resultList;
	}
	public void setResultList(List<Income> resultList) {
		this.resultList = resultList;
	}
}
