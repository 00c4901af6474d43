/*
 * Holds one city name and its list of district names, with plain getters and setters.
 */
package com.alroren.trainer.model;

import java.util.List;

/**
 * 城市，含其区县（assets/city.json）
 */
public class City {

	private String name;	// 城市名
	private List<String> area;	// 区县列表

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<String> getArea() {
		return area;
	}
	public void setArea(List<String> area) {
		this.area = area;
	}
}
