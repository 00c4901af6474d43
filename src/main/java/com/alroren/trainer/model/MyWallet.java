/*
 * Serializable holder for one reward record: an id, a name and two head image values for the
 * rewarding user, an id and name for the rewardsed user, an amount, a running total and a
 * modification time, all kept as strings behind matching getters and setters. MyWalletItem
 * collects these records in its resultList.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

/**
 * 赏金钱包数据
 */
public class MyWallet implements Serializable {
    private  String rewardsUserId;
    private  String rewardsUserName;
    private  String headImg;
    private  String orientHeadImg;
    /**
     * The rewardsed fields form a second id and name pair. They are set and read independently of
     * the rewardsUser pair, and nothing here checks that either pair is filled.
     */
    private  String rewardsedUserId;
    private  String rewardsedUserName;
    /**
     * Amounts are text, not numbers, so a caller that sums or compares them must parse them first
     * and handle null or non-numeric values itself.
     */
    private  String rewardMoney;
    private  String totalRewardMoney;
    /**
     * The time is stored exactly as given; no format is parsed or checked here.
     */
    private  String modifyTime;

    public String getRewardsUserId() {
        return rewardsUserId;
    }

    public void setRewardsUserId(String rewardsUserId) {
        this.rewardsUserId = rewardsUserId;
    }

    public String getRewardsUserName() {
        return rewardsUserName;
    }

    public void setRewardsUserName(String rewardsUserName) {
        this.rewardsUserName = rewardsUserName;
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

    public String getRewardMoney() {
        return rewardMoney;
    }

    public void setRewardMoney(String rewardMoney) {
        this.rewardMoney = rewardMoney;
    }

    public String getTotalRewardMoney() {
        return totalRewardMoney;
    }

    public void setTotalRewardMoney(String totalRewardMoney) {
        this.totalRewardMoney = totalRewardMoney;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }
}
