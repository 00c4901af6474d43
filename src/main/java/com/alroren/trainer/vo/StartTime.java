/*
 * Serializable holder for one lesson start time, stored as text. WaitOrderList keeps a list of
 * these.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;

/**
 * 学车时间段
 */
public class StartTime implements Serializable {

	private static final long serialVersionUID = 1L;
	private String startTime;	// 开始时间（秒）

	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
