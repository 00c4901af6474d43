// Stand-in for the ShareSDK share and sign-in service (cn.sharesdk): in-process, no network.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 一个分享平台（微信、朋友圈、微博……）。客户端总是"已安装"；share() 在调用者线程上同步结束，
 * 按 shareResult 回调 onComplete、onError 或 onCancel。
 * 测试开关：shareResult 决定分享结果（默认 COMPLETE）；lastSharePlatform、lastShareParams 记下最近一次分享。
 */
public class Platform {
	public static final int ACTION_SHARE = 9;

	public enum ShareResult {
		COMPLETE, ERROR, CANCEL
	}

	public static volatile ShareResult shareResult = ShareResult.COMPLETE;
	public static volatile String lastSharePlatform;
	public static volatile ShareParams lastShareParams;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	/**
	 * Always true in this stub, unlike ShareSDK, where isClientValid reports whether the
	 * platform's client app is installed on the device.
	 */
	public boolean isClientValid() {
		return true;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		lastSharePlatform = name;
		lastShareParams = params;
		if (listener == null) {
			return;
		}
		switch (shareResult) {
		case ERROR:
			listener.onError(this, ACTION_SHARE, new Throwable("share to " + name + " failed"));
			break;
		case CANCEL:
			listener.onCancel(this, ACTION_SHARE);
			break;
		default:
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
			break;
		}
	}

	/** 进程内不保存授权账号，无事可做 */
	public void removeAccount() {
	}

	public static class ShareParams {
		private String title;
		private String url;
		private int shareType;
		private String imagePath;
		private String imageUrl;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
