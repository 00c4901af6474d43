/*
 * Carries a course's details with most counts and flags as strings, while price and bonus are
 * doubles and classId is an int. It is a plain Serializable holder with one getter and one setter
 * per field and no logic.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

public class ClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**服务类型*/
	private String serviceType;
	/**总人数*/
	private String maxTrainCount;
	/**培训周期*/
	private String testcycle;
	/**培训方式*/
	private String trainway;
	/**招生人数*/
	private String trainingCount;
	/**已成功支付*/
	private String SusKeyOK;
	
	/**其他服务特色*/
	private String otherservice;
	/**训练前需提供的资料*/
	private String datapneed;
	/**
	 * Kept as text; nothing here fixes its format.
	 */
	private String modifyTime;
	/**
	 * Stored as text, unlike the numeric price and bonus, so any arithmetic on it needs parsing
	 * first.
	 */
	private String fristPay;
	
	/**feedes   费用说明*/
	private String feedes;
	
	/**price  课程费用*/
	private double price;
	/**bonus  活动补助*/
	private double bonus;
 
	/**
	 * Defaults to 0 here, whereas ClassBean starts its classId at -1.
	 */
	private int classId;
	
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	

	public String getTrainway() {
		return trainway;
	}
	public void setTrainway(String trainway) {
		this.trainway = trainway;
	}
	public String getTestcycle() {
		return testcycle;
	}
	public void setTestcycle(String testcycle) {
		this.testcycle = testcycle;
	}
	public String getTrainingCount() {
		return trainingCount;
	}
	/**
	 * Takes any string; no numeric check is made.
	 */
	public void setTrainingCount(String trainingCount) {
		this.trainingCount = trainingCount;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getSusKeyOK() {
		return SusKeyOK;
	}
	/**
	 * Assigns without this because the capitalised field name differs from the parameter susKeyOK.
	 */
	public void setSusKeyOK(String susKeyOK) {
		SusKeyOK = susKeyOK;
	}
	public String getMaxTrainCount() {
		return maxTrainCount;
	}
	public void setMaxTrainCount(String maxTrainCount) {
		this.maxTrainCount = maxTrainCount;
	}
	public String getOtherservice() {
		return otherservice;
	}
	public void setOtherservice(String otherservice) {
		this.otherservice = otherservice;
	}
	public String getDatapneed() {
		return datapneed;
	}
	public void setDatapneed(String datapneed) {
		this.datapneed = datapneed;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getFristPay() {
		return fristPay;
	}
	public void setFristPay(String fristPay) {
		this.fristPay = fristPay;
	}

	public String getFeedes() {
		return feedes;
	}
	public void setFeedes(String feedes) {
		this.feedes = feedes;
	}
 

	/**
	 * Primitive, so it reads 0.0 when unset and can never be null, unlike ClassBean's Double
	 * price.
	 */
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getBonus() {
		return bonus;
	}
	public void setBonus(double bonus) {
		this.bonus = bonus;
	}
	 

	
}
