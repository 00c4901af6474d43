// Stand-in for the Baidu location SDK (com.baidu.location): reports the place that the system property "baidu.location" gives, no device access.
package com.baidu.location;

/**
 * 定位选项。替身只有一个给定的地点、每次 start() 报告一次，所以只有"是否要地址"改变结果；
 * 定位模式、坐标类型（给定的坐标原样报告）和扫描间隔无事可做。
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	boolean isNeedAddress() {
		return isNeedAddress;
	}
}
