// Stand-in for the Baidu location SDK (com.baidu.location): reports the place that the system property "baidu.location" gives, no device access.
package com.baidu.location;

/**
 * 一次定位结果：经纬度，以及（选项要了地址时）城市和区县。
 */
public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String district;

	BDLocation(double latitude, double longitude, String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
