// Stand-in for xUtils' BitmapUtils (com.lidroid.xutils): hands its calls on to Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 把图片显示交给 ImageLoader（须已 init）。xUtils 式路径转成 UIL 的地址：
 * "assets/x" → "assets://x"，绝对路径 "/x" → "file:///x"，http(s) 等原样。
 */
public class BitmapUtils {
	public BitmapUtils(Context context) {
	}

	public void display(ImageView imageView, String uri) {
		if (uri.startsWith("assets/")) {
			uri = "assets://" + uri.substring("assets/".length());
		} else if (uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
}
