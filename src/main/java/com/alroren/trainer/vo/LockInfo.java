/*
 * Serializable holder for a money lock: a tip, a comment, a locked flag and a lock time, each with
 * a plain getter and setter.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

public class LockInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * 锁定提示
	 */
    private String lockedTips;
    
    /**
     * 锁定原因评论
     */
    private String moneyLockedComment;
    
    /**
     * 是否锁定：0为否，正数为是
     */
    private int isMoneyLocked;
    
    /**
     * 锁定时间
     */
    private String moneyLockedTime;
    

	public String getLockedTips() {
		return lockedTips;
	}
	public void setLockedTips(String lockedTips) {
		this.lockedTips = lockedTips;
	}
	public String getMoneyLockedComment() {
		return moneyLockedComment;
	}
	public void setMoneyLockedComment(String moneyLockedComment) {
		this.moneyLockedComment = moneyLockedComment;
	}
	/**
	 * Any positive value means locked, so a test for exactly 1 would miss a value such as 2.
	 */
	public int getIsMoneyLocked() {
		return isMoneyLocked;
	}
	public void setIsMoneyLocked(int isMoneyLocked) {
		this.isMoneyLocked = isMoneyLocked;
	}
	/**
	 * The time is kept as a string, and its format is not fixed here.
	 */
	public String getMoneyLockedTime() {
		return moneyLockedTime;
	}
	public void setMoneyLockedTime(String moneyLockedTime) {
		this.moneyLockedTime = moneyLockedTime;
	}
	
    
}
