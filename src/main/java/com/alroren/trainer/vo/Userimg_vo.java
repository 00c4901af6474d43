/*
 * Setter-only holder for a server time, a list of UserImg and a background image.
 */
package com.alroren.trainer.vo;

import java.util.List;

public class Userimg_vo {

	private String sysTime;
	private List<UserImg> list;
	private String backGroupImg;

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}
	public void setList(List<UserImg> list) {
		this.list = list;
	}
	public void setBackGroupImg(String backGroupImg) {
		this.backGroupImg = backGroupImg;
	}
}
