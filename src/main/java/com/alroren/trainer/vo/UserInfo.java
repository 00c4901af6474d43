/*
 * Serializable coach profile: personal and teaching details, car photos, classes, sign-ups,
 * comments and wallet figures. Serializing a profile also serializes every element of its lists,
 * so each element type must be serializable when its list is set. The sign-up and comment counts
 * are separate fields and are not derived from the list sizes.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 教练信息
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String nickName;
	private String headImg;
	private String backGroupImg;	// 主页背景图
	private int sex;	// 1为男
	private int age;
	/**
	 * This field is set independently of trainStartTime; nothing here derives one from the other.
	 */
	private int trainAge;	// 教龄
	private long trainStartTime;	// 开始执教时间（秒）
	private double trainStar;	// 评分
	private double passrate;	// 通过率
	/**
	 * An unset value reads 0, which matches neither listed code.
	 */
	private int trainType;	// 1--C1手动挡 2--C2自动挡
	private String trainDes;
	private String trainPlace;
	private String carDes;
	private String city;
	private String trainDistrict;
	private List<HeadImg> carImgList;	// 车辆照片
	private List<ClassBean> classList;	// 课程列表
	private int signCount;
	/**
	 * SignupBean is a MoreSign, so these elements can be passed to code that expects MoreSign.
	 */
	private List<SignupBean> signupList;
	private int commentCount;
	/**
	 * Likewise, each Comment is a MoreComment.
	 */
	private List<Comment> commentList;
	/**
	 * Money values are text, so any arithmetic or comparison needs parsing first.
	 */
	private String remainIncome;	// 剩余收益
	private String waitRecMoney;	// 待收款
	private LockInfo lockInfo;	// 钱包锁定信息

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
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getTrainAge() {
		return trainAge;
	}
	public void setTrainAge(int trainAge) {
		this.trainAge = trainAge;
	}
	public long getTrainStartTime() {
		return trainStartTime;
	}
	public void setTrainStartTime(long trainStartTime) {
		this.trainStartTime = trainStartTime;
	}
	public double getTrainStar() {
		return trainStar;
	}
	public void setTrainStar(double trainStar) {
		this.trainStar = trainStar;
	}
	public double getPassrate() {
		return passrate;
	}
	public void setPassrate(double passrate) {
		this.passrate = passrate;
	}
	public int getTrainType() {
		return trainType;
	}
	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}
	public String getTrainDes() {
		return trainDes;
	}
	public void setTrainDes(String trainDes) {
		this.trainDes = trainDes;
	}
	public String getTrainPlace() {
		return trainPlace;
	}
	public void setTrainPlace(String trainPlace) {
		this.trainPlace = trainPlace;
	}
	public String getCarDes() {
		return carDes;
	}
	public void setCarDes(String carDes) {
		this.carDes = carDes;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getTrainDistrict() {
		return trainDistrict;
	}
	public void setTrainDistrict(String trainDistrict) {
		this.trainDistrict = trainDistrict;
	}
	public List<HeadImg> getCarImgList() {
		return carImgList;
	}
	public void setCarImgList(List<HeadImg> carImgList) {
		this.carImgList = carImgList;
	}
	public List<ClassBean> getClassList() {
		return classList;
	}
	public void setClassList(List<ClassBean> classList) {
		this.classList = classList;
	}
	public int getSignCount() {
		return signCount;
	}
	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}
	public List<SignupBean> getSignupList() {
		return signupList;
	}
	public void setSignupList(List<SignupBean> signupList) {
		this.signupList = signupList;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public List<Comment> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
	public String getRemainIncome() {
		return remainIncome;
	}
	public void setRemainIncome(String remainIncome) {
		this.remainIncome = remainIncome;
	}
	public String getWaitRecMoney() {
		return waitRecMoney;
	}
	public void setWaitRecMoney(String waitRecMoney) {
		this.waitRecMoney = waitRecMoney;
	}
	public LockInfo getLockInfo() {
		return lockInfo;
	}
	public void setLockInfo(LockInfo lockInfo) {
		this.lockInfo = lockInfo;
	}
}
