/*
 * Describes one training order: student contact details, course and schedule, payment amounts and
 * method, trade number, refund and status codes, and a nested StudyInfo. It declares the same
 * fields as OrderListModel plus studyIdNum, yet the two classes share no supertype, so one cannot
 * be passed where the other is expected. Every field has a getter and a setter that store and
 * return values as given, with no checks and no derived amounts.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable   {
	 
	private static final long serialVersionUID = 1L;
	private int count;
	/**
	 * Held separately from firstPay and bonus; nothing here computes one from the others, so each
	 * must be set on its own.
	 */
	private double firstPayWithoutBonus;
	/**
	 * Declared as ArrayList rather than List, so the setter accepts only that class; it stays null
	 * until set.
	 */
	private ArrayList<StartTime> learnTimeList;
    private String reason;//拒绝原因
    private String studyPhoneNum;
    /**
     * A plain int with no codes defined here; an unset order reads 0.
     */
    private int status;//状态
    private String studyRealName;
    private String modifyTime;
	private String dateLine;// 创建订单的时间
    //支付宝
    private String out_trade_no;
    private String payTime;//支付时间
    private int serviceType;
    /**
     * An int here, while ClassInfo holds the same-named value as a String.
     */
    private int SusKeyOK;    
    /**
     * A double cannot hold most decimal amounts exactly; 0.1 is stored as the nearest binary
     * fraction, so sums may differ in the last digits.
     */
    private double firstPay;//用户实际支付的钱
    private double distance; 
    private double bonus;//补助 
    private double userPayPrice;
    private int payType;// 1.微信 2.支付宝 3.赞钱
    /**
     * An unset order reads 0, the not-refunded value.
     */
    private int refundStatus;//退钱状态    是否退款：0为否，正数为是
    
    private String district;// 区 地址
    
    private String studyMessage;//用户留言
    
    private String orderId;  	//订单ID
    /**
     * An unset order reads 0, and the setter accepts any int, including values outside 0 to 4.
     */
    private int trainType;//培训类型  基础,中级,高级,休闲  0，4---训,1---基础,2---中级,3---高级，4--休闲
    private int trainclassId;//课程ID
  
    
    /**
     * Null until setStudyInfo is called; getStudyInfo returns that same instance, so edits made
     * through it change the order.
     */
    private StudyInfo studyInfo;// 用户详细信息
    /**
     * Present only here, not in OrderListModel.
     */
    private String	studyIdNum;	//学员身份证号
    
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public double getFirstPayWithoutBonus() {
		return firstPayWithoutBonus;
	}
	public void setFirstPayWithoutBonus(double firstPayWithoutBonus) {
		this.firstPayWithoutBonus = firstPayWithoutBonus;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this order.
	 */
	public ArrayList<StartTime> getLearnTimeList() {
		return learnTimeList;
	}
	public void setLearnTimeList(ArrayList<StartTime> learnTimeList) {
		this.learnTimeList = learnTimeList;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getStudyPhoneNum() {
		return studyPhoneNum;
	}
	public void setStudyPhoneNum(String studyPhoneNum) {
		this.studyPhoneNum = studyPhoneNum;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStudyRealName() {
		return studyRealName;
	}
	public void setStudyRealName(String studyRealName) {
		this.studyRealName = studyRealName;
	}
 
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getDateLine() {
		return dateLine;
	}
	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public int getServiceType() {
		return serviceType;
	}
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}
	public int getSusKeyOK() {
		return SusKeyOK;
	}
	/**
	 * The capitalised field name differs from the parameter, so no this is needed.
	 */
	public void setSusKeyOK(int susKeyOK) {
		SusKeyOK = susKeyOK;
	}
	public double getFirstPay() {
		return firstPay;
	}
	public void setFirstPay(double firstPay) {
		this.firstPay = firstPay;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public double getBonus() {
		return bonus;
	}
	public void setBonus(double bonus) {
		this.bonus = bonus;
	}
	public double getUserPayPrice() {
		return userPayPrice;
	}
	public void setUserPayPrice(double userPayPrice) {
		this.userPayPrice = userPayPrice;
	}

	public int getRefundStatus() {
		return refundStatus;
	}
	public void setRefundStatus(int refundStatus) {
		this.refundStatus = refundStatus;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
 
	public String getStudyMessage() {
		return studyMessage;
	}
	public void setStudyMessage(String studyMessage) {
		this.studyMessage = studyMessage;
	}
 
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public int getTrainType() {
		return trainType;
	}
	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}
	public int getTrainclassId() {
		return trainclassId;
	}
	public void setTrainclassId(int trainclassId) {
		this.trainclassId = trainclassId;
	}
	public StudyInfo getStudyInfo() {
		return studyInfo;
	}
	public void setStudyInfo(StudyInfo studyInfo) {
		this.studyInfo = studyInfo;
	}
	public String getStudyIdNum() {
		return studyIdNum;
	}
	public void setStudyIdNum(String studyIdNum) {
		this.studyIdNum = studyIdNum;
	}
 
     
    
}
