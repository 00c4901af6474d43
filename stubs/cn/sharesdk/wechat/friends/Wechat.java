// Stand-in for the ShareSDK share and sign-in service (cn.sharesdk): in-process, no network.
package cn.sharesdk.wechat.friends;

/**
 * 微信好友平台的名字，供 ShareSDK.getPlatform 使用。
 */
public class Wechat {
	public static final String NAME = "Wechat";
}
