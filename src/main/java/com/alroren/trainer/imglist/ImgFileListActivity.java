/*
 * Lets the user pick pictures from the device's image store in a grid. processLogic works out how
 * many may still be picked, loads every image path once and binds the grid. Each tap toggles a
 * path in the selection and refuses additions at the limit; the title button returns the
 * selection. Thumbnails are decoded one at a time on a background thread and applied on the main
 * thread, where each view's tag drops results for cells that were reused meanwhile.
 */
package com.alroren.trainer.imglist;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.activity.BaseActivity;
import com.alroren.trainer.utils.CommUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从手机相册选图：列出 MediaStore 中的图片，点选可选 maxPicNum - picNo 张，
 * 确定后在 extras 的 "files" 中返回所选图片的本地路径
 */
public class ImgFileListActivity extends BaseActivity implements OnItemClickListener {

	private GridView gridView;
	private TextView tvRight;
	private ImgAdapter adapter;
	private List<String> paths = new ArrayList<String>();	// 相册中所有图片的路径，新的在前
	private ArrayList<String> selected = new ArrayList<String>();	// 已选图片的路径
	/**
	 * For example, maxPicNum 9 and picNo 3 give 6. If picNo is not less than maxPicNum, this is
	 * zero or less and every new pick is refused.
	 */
	private int maxNum;	// 本次最多可选张数
	/**
	 * A single worker thread, so thumbnails decode in the order they were requested.
	 */
	private ExecutorService loader = Executors.newSingleThreadExecutor();
	private Handler handler = new Handler();

	/** 缩略图解码完成后放到对应的 ImageView 上 */
	private ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView img, Bitmap bm) {
			img.setImageBitmap(bm);
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_imgfilelist);
	}

	@Override
	protected void findViewById() {
		gridView = (GridView) findViewById(R.id.img_grid);
		tvRight = (TextView) findViewById(R.id.tvTitleRight);
	}

	@Override
	protected void processLogic() {
		((TextView) findViewById(R.id.title_tv)).setText("选择图片");
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		tvRight.setVisibility(View.VISIBLE);
		// picNo is how many pictures the caller already holds, so only the rest may be picked.
		maxNum = getIntent().getIntExtra("maxPicNum", 1) - getIntent().getIntExtra("picNo", 0);
		queryImages();
		adapter = new ImgAdapter();
		gridView.setAdapter(adapter);
		gridView.setEmptyView(findViewById(R.id.tv_no_img));
		showCount();
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back_img).setOnClickListener(this);
		tvRight.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			Intent data = new Intent();
			// Paths are listed in the order they were picked; an empty list is still returned if
			// nothing was chosen.
			data.putStringArrayListExtra("files", selected);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		// Tapping a selected picture always deselects it, even when the limit has been reached.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxNum) {
			CommUtil.showToastMessage(context, "最多只能选" + maxNum + "张图片");
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		showCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts the running decode and discards queued ones. Results already
		// posted still run, but they only touch views whose tag matches.
		loader.shutdownNow();
	}

	/** 查询相册中的图片路径，按修改时间从新到旧 */
	private void queryImages() {
		// Only the DATA column, which holds the file path, is read, and rows with a null path are
		// skipped.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path != null) {
				paths.add(path);
			}
		}
		cursor.close();
	}

	private void showCount() {
		tvRight.setText("确定(" + selected.size() + "/" + maxNum + ")");
	}

	/** 后台解码缩略图；解码完成时该 ImageView 仍显示这张图才交给 imgCallBack */
	private void loadThumbnail(final ImageView img, final String path) {
		// The tag records the path this view now wants. The image is cleared so a recycled cell
		// does not show the previous picture while decoding.
		img.setTag(path);
		img.setImageBitmap(null);
		loader.execute(new Runnable() {
			@Override
			public void run() {
				// Decodes on the loader thread, then posts the result back, because the ImageView
				// may only be changed on the main thread.
				final Bitmap bm = CommUtil.getImageThumbnail(path, 120, 120);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If the cell was bound to another path in the meantime, its tag differs
						// and this bitmap is dropped.
						if (path.equals(img.getTag())) {
							imgCallBack.resultImgCall(img, bm);
						}
					}
				});
			}
		});
	}

	private class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_imgsitem, parent, false);
			}
			String path = paths.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			// A matching tag means this view already shows or is loading this path, so no second
			// decode is queued.
			if (!path.equals(img.getTag())) {
				loadThumbnail(img, path);
			}
			((CheckBox) convertView.findViewById(R.id.check)).setChecked(selected.contains(path));
			return convertView;
		}
	}
}
