/*
 * Shows a list of pictures full screen in a ViewPager. processLogic reads the list and start index
 * from the intent, sets an adapter that makes one ImageView per page loaded through Universal
 * Image Loader, and shows the position text. A page listener keeps that text current as the user
 * swipes.
 */
package com.alroren.trainer.photoview.image;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏看图：extras 中 "picList" 为图片地址列表，"position" 为先显示的那一张；
 * 左右滑动切换，下方显示“第几张/共几张”
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> picList;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_image_pager);
	}

	@Override
	protected void findViewById() {
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
	}

	@Override
	protected void processLogic() {
		picList = getIntent().getStringArrayListExtra("picList");
		// A missing list becomes an empty one, so the adapter reports zero pages instead of
		// failing on null.
		if (picList == null) {
			picList = new ArrayList<String>();
		}
		// A missing (or null) position opens the first picture.
		int position = getIntent().getIntExtra("position", 0);
		pager.setAdapter(new ImagePagerAdapter());
		// ViewPager clamps an out-of-range position into the page range, so the indicator reads
		// back the page actually shown rather than the one requested.
		pager.setCurrentItem(position);
		showIndicator(pager.getCurrentItem());
	}

	@Override
	protected void setListener() {
		// This is a single-listener setter, so setting another listener replaces this one.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	private void showIndicator(int position) {
		// Positions count from zero, so the first page reads 1/N.
		indicator.setText((position + 1) + "/" + picList.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so comparing
			// identities is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(container.getContext());
			// FIT_CENTER shows the whole image scaled and centered; no zoom is attached here.
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The page view must be added to the container here, because the pager only shows
			// views its container holds.
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Loading is asynchronous, so the view stays empty until the image arrives.
			ImageLoader.getInstance().displayImage(picList.get(position), img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pairs with the addView above, so pages the pager drops leave the container.
			container.removeView((View) object);
		}
	}
}
