/*
 * Shows one local image full screen with pinch-zoom: processLogic reads the "imagePath" intent
 * extra, decodes that file at reduced size, rotates it by the angle from Utils.readPictureDegree
 * and attaches a PhotoViewAttacher. Tapping the back icon finishes the activity. findViewById must
 * run before setListener and processLogic, since both use the view fields it fills.
 */
package com.alroren.trainer.photoview.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.alroren.trainer.R;
import com.alroren.trainer.activity.BaseActivity;
import com.alroren.trainer.photoview.PhotoViewAttacher;
import com.alroren.trainer.utils.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class SingleBigPicActivity extends BaseActivity {

	private ImageView ivBack;
	private ImageView imageView;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_single_big_pic);
	}

	@Override
	protected void findViewById() {
		imageView = (ImageView) findViewById(R.id.imageView);
		ivBack = (ImageView) findViewById(R.id.ivBack);
	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void processLogic() {
		String imagePath = getIntent().getStringExtra("imagePath");
		BitmapUtils mBitmapUtils = new BitmapUtils(SingleBigPicActivity.this);
		mBitmapUtils.display(imageView, imagePath);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		File file = new File(imagePath);

		int degree = Utils.readPictureDegree(file.getAbsolutePath());
		// 把图片旋转为正的方向

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 2 keeps every second pixel on each axis, so a 4000x3000 photo decodes to
		// 2000x1500, a quarter of the memory.
		opts.inSampleSize = 2;
		Bitmap cbitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		Bitmap newbitmap = Utils.rotaingImageView(degree, cbitmap);
		imageView.setImageBitmap(newbitmap);

		// The attacher is created after the rotated bitmap is set, and update() makes it work from
		// the drawable now in the view.
		PhotoViewAttacher pva = new PhotoViewAttacher(imageView);
		pva.update();
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}
}
