/*
 * Declares a callback that hands back an ImageView together with a Bitmap for it.
 */
package com.alroren.trainer.imglist;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView img, Bitmap bm);
}
