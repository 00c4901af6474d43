/*
 * Wraps a list of MyWallet records together with four summary values (a count and three income
 * figures), all held as strings, in one serializable object.
 */
package com.alroren.trainer.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so it can be passed between screens, together with every MyWallet inside resultList.
 */
public class MyWalletItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The setter stores the caller's list reference and the getter returns that same reference, so
	 * a change made through either is seen by both. The field is null until it is set.
	 */
	private ArrayList<MyWallet> resultList;
	/**
	 * The count and income figures are text, so parse them before doing arithmetic.
	 */
	private String inOutCount;
	private String donateIncome;
	private String remainIncome;
	private String totalIncome;
	
	public String getTotalIncome() {
		return totalIncome;
	}
	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}
	public String getRemainIncome() {
		return remainIncome;
	}
	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}
	public String getDonateIncome() {
		return donateIncome;
	}
	public void setDonateIncome(String donateIncome) {
		this.donateIncome = donateIncome;
	}
	public String getInOutCount() {
		return inOutCount;
	}
	public void setInOutCount(String inOutCount) {
		this.inOutCount = inOutCount;
	}

	public ArrayList<MyWallet> getResultList() {
		return resultList;
	}
	public void setResultList(ArrayList<MyWallet> resultList) {
		this.resultList = resultList;
	}
	
}
