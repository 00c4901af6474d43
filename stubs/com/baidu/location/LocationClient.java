// Stand-in for the Baidu location SDK (com.baidu.location): reports the place that the system property "baidu.location" gives, no device access.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。start() 时，若系统属性 baidu.location 给出地点（"纬度,经度,城市,区县"，
 * 如 "23.13,113.26,广州,天河区"），就在调用者线程上同步报告给每个已登记的监听器一次；
 * 没有这个设置则什么也不报告。城市和区县只在选项要了地址时给出。已启动时再 start() 无事可做。
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		String place = System.getProperty("baidu.location");
		if (place == null || place.length() == 0) {
			return;
		}
		String[] fields = place.split(",");
		boolean needAddress = option != null && option.isNeedAddress();
		BDLocation location = new BDLocation(Double.parseDouble(fields[0].trim()), Double.parseDouble(fields[1].trim()),
				needAddress ? fields[2].trim() : null, needAddress ? fields[3].trim() : null);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
