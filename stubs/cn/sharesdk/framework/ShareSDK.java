// Stand-in for the ShareSDK share and sign-in service (cn.sharesdk): in-process, no network.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * 取分享平台。进程内没有要加载的配置或要清除的授权 cookie，initSDK、stopSDK、removeCookieOnAuthorize 无事可做。
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static void removeCookieOnAuthorize(boolean remove) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
