/*
 * Holds only the name of one city in a single string property.
 */
package com.alroren.trainer.model;

/**
 * 热门城市
 */
public class HotCity {

	private String city;	// 城市名

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
