/*
 * Serializable record for one financing offer: id, title, logo URL, tips, and application and
 * intention data. Every field, counts and flags included, is a String that stays null until set.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

public class Financing implements Serializable{

	private String title;
	private String logoUrl;
	/**
	 * The minimum is text too; nothing here compares appliedCount with it.
	 */
	private String minApplyCount;
	/**
	 * isIntented and intentedCount, like isApplied and appliedCount, are stored as text; callers
	 * compare or parse them, and this class converts nothing.
	 */
	private String isIntented;
	private String financingId;
	private String tips;
	private String appliedCount;
	private String isApplied;
	private String intentedCount;
	
	public String getIsApplied() {
		return isApplied;
	}
	public void setIsApplied(String isApplied) {
		this.isApplied = isApplied;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getFinancingId() {
		return financingId;
	}
	public void setFinancingId(String financingId) {
		this.financingId = financingId;
	}
	public String getAppliedCount() {
		return appliedCount;
	}
	public void setAppliedCount(String appliedCount) {
		this.appliedCount = appliedCount;
	}
	public String getIsIntented() {
		return isIntented;
	}
	public void setIsIntented(String isIntented) {
		this.isIntented = isIntented;
	}
	public String getIntentedCount() {
		return intentedCount;
	}
	public void setIntentedCount(String intentedCount) {
		this.intentedCount = intentedCount;
	}
	public String getMinApplyCount() {
		return minApplyCount;
	}
	public void setMinApplyCount(String minApplyCount) {
		this.minApplyCount = minApplyCount;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	
}
