/*
 * Collects one class group's details: ids, titles and texts, images, a creation time, counts, the
 * memberCreate fields and the member list. The class has setters but no getters, so nothing in it
 * reads the values back. No setter checks or converts what it is given.
 */
package com.alroren.trainer.model;

import com.alroren.trainer.vo.Friend;

import java.util.ArrayList;

/**
 * 我的班级（群）信息
 */
public class MyGroupsObj {

	private String groupId;
	private String groupTitle;
	private String groupDes;
	private String groupNotice;
	private String groupNode;
	private String groupActor;
	private String headImg;
	private String orientHeadImg;
	private String createTime;
	/**
	 * Counts are kept as text, not numbers, so callers must parse them before comparing or adding.
	 */
	private String count;
	private String adminCount;
	/**
	 * The three memberCreate fields are set independently, and nothing keeps them consistent with
	 * one another or with membersList.
	 */
	private String memberCreateUserId;
	private String memberCreateNickName;
	private String memberCreateHeadImg;
	private ArrayList<Friend> membersList;	// 成员列表

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}
	public void setGroupDes(String groupDes) {
		this.groupDes = groupDes;
	}
	public void setGroupNotice(String groupNotice) {
		this.groupNotice = groupNotice;
	}
	public void setGroupNode(String groupNode) {
		this.groupNode = groupNode;
	}
	public void setGroupActor(String groupActor) {
		this.groupActor = groupActor;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public void setOrientHeadImg(String orientHeadImg) {
		this.orientHeadImg = orientHeadImg;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setAdminCount(String adminCount) {
		this.adminCount = adminCount;
	}
	public void setMemberCreateUserId(String memberCreateUserId) {
		this.memberCreateUserId = memberCreateUserId;
	}
	public void setMemberCreateNickName(String memberCreateNickName) {
		this.memberCreateNickName = memberCreateNickName;
	}
	public void setMemberCreateHeadImg(String memberCreateHeadImg) {
		this.memberCreateHeadImg = memberCreateHeadImg;
	}
	/**
	 * The caller's list itself is stored, not a copy, so later changes the caller makes to that
	 * list show up here.
	 */
	public void setMembersList(ArrayList<Friend> membersList) {
		this.membersList = membersList;
	}
}
