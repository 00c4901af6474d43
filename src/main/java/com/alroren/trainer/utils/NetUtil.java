/*
 * Sends HTTP requests described by a RequestVo to GlobalConstant.baseUrl plus the request path,
 * and hands the UTF-8 response body to the vo's jsonParser. POST adds device and location fields
 * to the request map, logs the full query for reading, and sends everything as multipart form
 * parts with an optional file. Both methods return the parsed object, or null on a non-200 status,
 * a JSONException or an I/O error. A separate helper checks for an active network.
 */
package com.alroren.trainer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.alroren.trainer.MyApplication;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.vo.RequestVo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class NetUtil {

	// 获取TAG的类名
	private static final String TAG = NetUtil.class.getSimpleName();

	/**
	 * 网络post请求
	 * 
	 * @param vo
	 * @return
	 */
	public static Object post(RequestVo vo) {
		// The connect timeout is 10 seconds and the socket read timeout 8 seconds; these params
		// are set on the request, not on the client.
		DefaultHttpClient client = new DefaultHttpClient();
		String urlStr = GlobalConstant.baseUrl.concat(vo.requestUrl);
		HttpPost post = new HttpPost(urlStr);
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 8000);
		post.setParams(params);
		try {
			if (vo.requestDataMap != null) {
				// The fixed fields are written into the caller's own map, so they replace any keys
				// of the same name it already held.
				HashMap<String, String> map = vo.requestDataMap;
				map.put("phoneType", android.os.Build.MODEL);
				map.put("useType", "1");
				map.put("channelInt", "10000006");
				map.put("channel", "华为");
				map.put("lan", MyApplication.latitude);// 纬度
				map.put("lon", MyApplication.lontitude);// 经度
				map.put("IMSI", MyApplication.imei);// 设备号
				map.put("networkType", MyApplication.networkState);// 网络状态
				map.put("gpsCity", MyApplication.gpsCity);
				map.put("gpsDistrict", MyApplication.gpsDistrict);
				map.put("test", MyApplication.test);

				logTestUrl(urlStr, map);

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				// Each pair becomes a UTF-8 text part; a pair whose key or value fails
				// Utils.isNotEmpty is logged and left out.
				for (Map.Entry<String, String> entry : map.entrySet()) {

					if (Utils.isNotEmpty(entry.getKey())
							&& Utils.isNotEmpty(entry.getValue())) {

						entity.addPart(entry.getKey(), new StringBody(entry
								.getValue(), Charset.forName(HTTP.UTF_8)));
					} else {
						Log.e("NetUtil.post", entry.getKey() + ";"
								+ entry.getValue());
					}
				}
				// The file is attached as "fileItem" only if it exists. When requestDataMap is
				// null, no entity is set, so the file is not sent either.
				if (vo.file != null && vo.file.exists()) {
					entity.addPart("fileItem", new FileBody(vo.file));
				}
				post.setEntity(entity);
			}

			HttpResponse response = client.execute(post);
			// Any status other than 200 falls through to return null without reading the body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String jsonStr = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				Log.i(TAG, jsonStr);
				try {
					return vo.jsonParser.parseJSON(jsonStr);
				} catch (JSONException e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * 网络get请求
	 * 
	 * @param vo
	 * @return
	 */
	public static Object get(RequestVo vo) {
		DefaultHttpClient client = new DefaultHttpClient();
		// No timeouts are set for GET, so the client's defaults apply.
		HttpGet get = new HttpGet(GlobalConstant.baseUrl.concat(vo.requestUrl));
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				Log.i(TAG, result);
				try {
					return vo.jsonParser.parseJSON(result);
				} catch (JSONException e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 判断是否有网络
	public static boolean hasNetwork(Context context) {
		boolean netState = false;

		if (null != context) {
			ConnectivityManager con = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo workinfo = con.getActiveNetworkInfo();

			if (null == workinfo || !workinfo.isAvailable()) {
				netState = false;
			} else {
				netState = true;
			}
		} else {
			netState = false;
		}

		return netState;
	}

	/**
	 * Logs urlStr with its parameters as a query string, joined by '&' if urlStr already contains
	 * '?', and by '?' otherwise.
	 */
	public static void logTestUrl(String urlStr, HashMap<String, String> params) {
		StringBuilder strB = new StringBuilder();
		if (urlStr.indexOf('?') != -1) {
			strB.append(urlStr + "&");
		} else {
			strB.append(urlStr + "?");
		}
		NetUtil.createLinkString(strB, params);
		Log.i(TAG, strB.toString());
	}

	/**
	 * Appends the params in sorted key order as key=value pairs joined by '&', e.g. {b=2, a=1}
	 * gives "a=1&b=2"; the counter i only marks that the first pair is written. For null params it
	 * returns null and leaves the passed builder unchanged, so logTestUrl then logs just the URL
	 * and its separator.
	 */
	public static StringBuilder createLinkString(StringBuilder prestr,
			HashMap<String, String> params) {
		if (params != null) {
			List<String> keys = new ArrayList<String>(params.keySet());
			Collections.sort(keys);
			int i = 0;
			for (String key : keys) {
				String value = params.get(key);
				if (i > 0)
					prestr.append("&");
				else {
					i++;
				}
				prestr.append(key).append("=").append(value);
			}
		} else {
			prestr = null;
		}

		return prestr;
	}

}
