/*
 * Sets up process-wide state once at startup and publishes it through static fields that other
 * code reads when building requests: the Settings.Secure ANDROID_ID string, the active network
 * type, and the latest latitude, longitude, city and district. The image loader gets its default
 * configuration here. A location client is created with a listener that overwrites the four
 * location fields on each fix.
 */
package com.alroren.trainer;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存设备、网络和定位信息，供请求参数使用
 */
public class MyApplication extends Application {
	public static String imei;// 设备号
	public static String latitude;// 纬度
	public static String lontitude;// 经度
	public static String networkState;// 网络状态
	public static String gpsCity;// 定位城市
	public static String gpsDistrict;// 定位区县
	public static String test = "0";// "1"为测试版本
	public static String locatedCity;// 用户所选城市

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Null when there is no active network; otherwise the type name reported by NetworkInfo,
		// such as WIFI or MOBILE.
		networkState = info != null ? info.getTypeName() : null;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = String.valueOf(location.getLatitude());
				lontitude = String.valueOf(location.getLongitude());
				gpsCity = location.getCity();
				gpsDistrict = location.getDistrict();
			}
		});
	}
}
