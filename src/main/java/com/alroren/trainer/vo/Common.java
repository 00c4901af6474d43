/*
 * Generic server reply that carries an ack string and a class id.
 */
package com.alroren.trainer.vo;

/**
 * 通用返回结果
 */
public class Common {

	private String ack;
	private int classId;

	public String getAck() {
		return ack;
	}
	public void setAck(String ack) {
		this.ack = ack;
	}
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
}
