// Stand-in for the ShareSDK share and sign-in service (cn.sharesdk): in-process, no network.
package cn.sharesdk.sina.weibo;

/**
 * 新浪微博平台的名字，供 ShareSDK.getPlatform 使用。
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
