/*
 * Result of a login or registration: the user's identity, a session token with its expiry, display
 * details and several account flags.
 */
package com.alroren.trainer.vo;

/**
 * 登录或注册后的用户
 */
public class User {

	private String userId;
	private String token;
	/**
	 * TestSupport.login passes this value to Engine.setLoginToken. EngineTest treats it as Unix
	 * seconds: now + 3600 keeps the user logged in, and now - 1 logs them out.
	 */
	private int tokenExpires;
	private String nickName;
	private String headImg;
	private String backGroupImg;	// 主页背景图
	private String schoolName;
	private int userType;
	/**
	 * TestSupport.login stores this flag in the user_info preferences, keyed by the account name,
	 * so each account keeps its own value.
	 */
	private int inited;	// 是否已完善资料 1为是
	private int isFirstLogin;
	private String warned;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getTokenExpires() {
		return tokenExpires;
	}
	public void setTokenExpires(int tokenExpires) {
		this.tokenExpires = tokenExpires;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getBackGroupImg() {
		return backGroupImg;
	}
	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getInited() {
		return inited;
	}
	public void setInited(int inited) {
		this.inited = inited;
	}
	public int getIsFirstLogin() {
		return isFirstLogin;
	}
	public void setIsFirstLogin(int isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}
	public String getWarned() {
		return warned;
	}
	public void setWarned(String warned) {
		this.warned = warned;
	}
}
