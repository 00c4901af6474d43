/*
 * Pairs a province name with its list of City entries and a flag for whether the group is expanded
 * in a grouped list.
 */
package com.alroren.trainer.model;

import java.util.List;

/**
 * 省份，含其城市（assets/city.json）
 */
public class ProvinceItem {

	private String name;	// 省名
	private List<City> city;	// 城市列表
	/**
	 * Starts false, so a group stays collapsed until the flag is set.
	 */
	private boolean flagChecked;	// 分组是否展开

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<City> getCity() {
		return city;
	}
	public void setCity(List<City> city) {
		this.city = city;
	}
	public boolean getFlagChecked() {
		return flagChecked;
	}
	public void setFlagChecked(boolean flagChecked) {
		this.flagChecked = flagChecked;
	}
}
