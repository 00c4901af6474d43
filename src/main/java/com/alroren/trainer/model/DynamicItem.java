/*
 * Plain holder for one personal activity entry. It carries reward giver and receiver ids, names
 * and avatars, a type, a modify time, a reward amount, and an activity name and id, plus lists of
 * nested ad and app items. The outer class is not Serializable, though its nested AppItem and
 * AdItem classes are. Every value is a String or a list and stays null until set.
 */
package com.alroren.trainer.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人动态值
 *
 */
public class DynamicItem {
	private String rewardsUserId;
	private String rewardsedUserId;
	private String type;
	private String rewardsUserName;
	private String rewardsedUserName;
	private String headImg;
	private String orientHeadImg;
	private String modifyTime;
	/**
	 * The reward amount is kept as text, so any arithmetic needs parsing first.
	 */
	private String rewardMoney;
	private String activityName;
	private String activityId;
	/**
	 * 引用内容
	 */
	private ArrayList<AdItem> adList;

	/**
	 * These accessors sit above the appList declaration; field order has no effect on how they
	 * work.
	 */
	public ArrayList<AppItem> getAppList() {
		return appList;
	}

	public void setAppList(ArrayList<AppItem> appList) {
		this.appList = appList;
	}

	/**
	 * 引用内容
	 */
	private ArrayList<AppItem> appList;

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getRewardsUserId() {
		return rewardsUserId;
	}

	public void setRewardsUserId(String rewardsUserId) {
		this.rewardsUserId = rewardsUserId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRewardsUserName() {
		return rewardsUserName;
	}

	public void setRewardsUserName(String rewardsUserName) {
		this.rewardsUserName = rewardsUserName;
	}

	public ArrayList<AdItem> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdItem> adList) {
		this.adList = adList;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getOrientHeadImg() {
		return orientHeadImg;
	}

	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}

	public String getRewardsedUserId() {
		return rewardsedUserId;
	}

	public void setRewardsedUserId(String rewardsedUserId) {
		this.rewardsedUserId = rewardsedUserId;
	}

	public String getRewardsedUserName() {
		return rewardsedUserName;
	}

	public void setRewardsedUserName(String rewardsedUserName) {
		this.rewardsedUserName = rewardsedUserName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getRewardMoney() {
		return rewardMoney;
	}

	public void setRewardMoney(String rewardMoney) {
		this.rewardMoney = rewardMoney;
	}

	/**
	 * App entry with logo, name and platform strings; it is static, so it needs no DynamicItem
	 * instance.
	 */
	public static class AppItem implements Serializable {
		private String appLogo;
		private String appName;
		private String appPlatform;

		public String getAppPlatform() {
			return appPlatform;
		}

		public void setAppPlatform(String appPlatform) {
			this.appPlatform = appPlatform;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getAppLogo() {
			return appLogo;
		}

		public void setAppLogo(String appLogo) {
			this.appLogo = appLogo;
		}
	}

	/**
	 * Ad entry pairing an image string with a link string; static and serializable on its own.
	 */
	public static class AdItem implements Serializable {
		private String adImg;
		private String adUrl;

		public String getAdImg() {
			return adImg;
		}

		public void setAdImg(String adImg) {
			this.adImg = adImg;
		}

		public String getAdUrl() {
			return adUrl;
		}

		public void setAdUrl(String adUrl) {
			this.adUrl = adUrl;
		}

	}
}
