/*
 * Full-screen viewer for one picture. The picture comes from a local file when an "imagePath"
 * extra is present, and otherwise from the "url" extra through ImageLoader. For a local file, the
 * bitmap is decoded at half size, rotated by the angle Utils.readPictureDegree reports for that
 * file, and set on the image view. The back icon finishes the activity.
 */
package com.alroren.trainer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.alroren.trainer.R;
import com.alroren.trainer.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 查看单张大图
 * @Description: 查看单张大图
 * 
 */
public class SingleBigPicActivity extends BaseActivity {
	private ImageView imageView;
	private ImageView ivBack;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_single_big_pic);
	}

	@Override
	protected void findViewById() {
		imageView = (ImageView)findViewById(R.id.imageView);
		ivBack = (ImageView)findViewById(R.id.ivBack);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}	

	
	@Override
	public void onClick(View v) {
		if(v == ivBack)
			finish();
	}
	

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("imagePath");
		if(imagePath != null){
			BitmapUtils utils = new BitmapUtils(this);
			utils.display(imageView, imagePath);
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inSampleSize=8;
			File file = new File(imagePath);
			// The angle read from the file is passed to rotaingImageView, so the bitmap finally
			// shown is turned by that many degrees.
			int degree = Utils.readPictureDegree(file.getAbsolutePath());
			//调用BitmapFactory的decodeFile将图片转化为Bitmap。
			BitmapFactory.Options opts=new BitmapFactory.Options();
			//尺寸在原图的一半
			opts.inSampleSize=2;
			Bitmap cbitmap =BitmapFactory.decodeFile(file.getAbsolutePath(),opts);
			Bitmap newbitmap = Utils.rotaingImageView(degree, cbitmap);
			imageView.setImageBitmap(newbitmap);

		}else{
			// If neither extra is set, url is null and is handed to ImageLoader unchanged.
			String url = intent.getStringExtra("url");
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}

	
}
