// Stand-in for the Baidu location SDK (com.baidu.location): reports the place that the system property "baidu.location" gives, no device access.
package com.baidu.location;

/**
 * 定位结果回调。
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
