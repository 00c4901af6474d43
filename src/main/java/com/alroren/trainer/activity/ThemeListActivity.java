/*
 * Shows the theme thumbnails in the bg_theme_thumb array in a grid, with a check mark on the
 * chosen cell, and uploads the chosen theme to the server. The saved "position" preference marks
 * the starting cell, and each tap moves the mark. The title-right button works only after a tap.
 * It copies the chosen asset to a PNG in external storage, compresses it with PictureCompress and
 * posts it to "user/uploadThemeImgFile". On a HeadImg reply the position and the returned image
 * name are saved, the result CHANGE_THEME is set and the activity finishes.
 */
package com.alroren.trainer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.HeadImgParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.PictureCompress;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.vo.HeadImg;
import com.alroren.trainer.vo.RequestVo;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ThemeListActivity extends BaseActivity implements GlobalConstant {

	private GridView gvTheme;
	private ThemeAdapter adapter;
	private String userId;
	private String token;
	private Engine engine;
	private TextView tvTitleRight;
	private TextView back;
	/**
	 * Index of the marked cell; -1 means none, and no grid position matches it.
	 */
	private int setPosition=-1;
	
	/**
	 * Becomes true only on a grid tap, so a position restored from preferences alone never starts
	 * an upload.
	 */
	private boolean flag=false;

	@Override
	protected void loadViewLayout() {
		
		setContentView(R.layout.activity_show_theme);

	}

	@Override
	protected void findViewById() {
		back = (TextView) findViewById(R.id.back);
		gvTheme = (GridView) findViewById(R.id.gv_theme);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
	}

	@Override
	protected void processLogic() {
		engine=Engine.getInstance();
		userId=engine.getUserId(this);
		token=engine.getToken(this);
		
		// Must run before the adapter is set, because getView compares each position with
		// setPosition.
		getPositionData();

		adapter = new ThemeAdapter();
		gvTheme.setAdapter(adapter);
		gvTheme.setSelector(new ColorDrawable(Color.TRANSPARENT));
	
		gvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!flag){
					flag=true;
				}
				setPosition=position;
				// Redraws the grid so getView moves the check mark to the new position.
				adapter.notifyDataSetChanged();

			}
		});

	}

	@Override
	protected void setListener() {
		tvTitleRight.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitleRight:
			if(flag){
				// setPosition is a tapped index here, because flag is only set in the item click
				// handler.
				getImageFromAssetsFile();
			}		
			
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
	public void getImageFromAssetsFile(){
		
		// Creates the upload folder and any missing parents; an existing folder is left as is.
		File dir = new File(Environment.getExternalStorageDirectory()+"/trainer/Cache/upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		String thumbBgName_file=bg_theme_thumb[setPosition];
		// Keeps the text after the first slash, e.g. "a/b.png" becomes "b.png"; with no slash
		// indexOf gives -1 and the whole string is kept.
		String thumbBgName=thumbBgName_file.substring(thumbBgName_file.indexOf("/")+1,thumbBgName_file.length());
		File file = new File(dir,thumbBgName);
		  AssetManager am =context.getAssets();

		 try {
			        InputStream is = am.open(thumbBgName);
			        Bitmap image = BitmapFactory.decodeStream(is);
			        //压缩图片
			        FileOutputStream out = new FileOutputStream(file);
			        // The image is written as PNG; Android ignores the quality value for this
			        // lossless format.
			        image.compress(Bitmap.CompressFormat.PNG, 100, out);
			        out.flush();
			        out.close();
			        is.close();
			} catch (IOException e) {
			        e.printStackTrace();
			}
		Uri photoUri=Uri.fromFile(file);
		
		String path = PictureCompress.StartCompress(photoUri.getPath(),this); 

		// A null path from PictureCompress ends the flow with a toast, and nothing is uploaded.
		if(path == null) {
			CommUtil.showToastMessage(this, "文件不存在");
			return;
		}
		setDefaultThemeImg(path);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	public void setDefaultThemeImg(final String path) {
		RequestVo vo = new RequestVo();
		vo.requestUrl= "user/uploadThemeImgFile" ;
		vo.context=this;
		vo.file=new File(path);
		vo.jsonParser=new HeadImgParser();
		vo.requestDataMap=new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);

		showProgressDialog("正在设置主题...");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog(); 
				if (paramObject instanceof HeadImg) {
					closeProgressDialog();
					
					HeadImg img=(HeadImg)paramObject;
					String themeImg=img.getOrientHeadImg();
					// Saves whichever cell is marked when the reply arrives, together with the
					// image name the server returned.
					savePositionData(setPosition,themeImg);
				}else{
					closeProgressDialog();
					CommUtil.showToastMessage(ThemeListActivity.this, paramObject
							.toString());
				}	
				// The compressed file is deleted and "refreshmeinfo" is broadcast after every
				// reply, success or error.
				PictureCompress.deleteFile(new File(path));
				sendBroadcast(new Intent("refreshmeinfo"));
			}

			public void processView() {
				closeProgressDialog();
			}
		});
	}

	public void savePositionData(int position,String orientImg) {
		// Both values go to the "user_info" preferences; getPositionData reads "position" back
		// with -1 as the default.
		PreferenceUtil.setPrefInt(context, "user_info", Context.MODE_PRIVATE, "position", position);
		PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "user_theme", orientImg);
		setResult(CHANGE_THEME);
		CommUtil.showToastMessage(ThemeListActivity.this, "主题设置成功");
		// The Handler posts to the thread that created it, so finish runs there 1000 ms after the
		// success toast.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 1000);
	

	}
	public void getPositionData() {
		 setPosition=PreferenceUtil.getPrefInt(this, "user_info",
				Context.MODE_PRIVATE, "position", -1);
	}
	
	/**
	 * The grid has one cell per entry of bg_theme_thumb, and each item id equals its position.
	 */
	class ThemeAdapter extends BaseAdapter {
		/**
		 * Shared across calls; getView overwrites it with the holder of the view it is currently
		 * binding.
		 */
		ViewHold vh;

		@Override
		public int getCount() {
			return bg_theme_thumb.length;
		}

		@Override
		public Object getItem(int position) {
			return bg_theme_thumb[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view keeps its ViewHold in its tag, so the layout is inflated and looked
			// up only for new views.
			if (convertView == null) {
				vh = new ViewHold();
				convertView = LayoutInflater.from(ThemeListActivity.this)
						.inflate(R.layout.activity_show_theme_item, null);
				vh.iv_Item = (ImageView) convertView
						.findViewById(R.id.iv_itme);
				vh.iv_selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}
			
			if (position == setPosition) {
				vh.iv_selected.setVisibility(View.VISIBLE);
			} else {
				vh.iv_selected.setVisibility(View.GONE);
			}
			// A new BitmapUtils is created on every getView call to load the thumbnail into the
			// cell.
			BitmapUtils bitmapUtils = new BitmapUtils(ThemeListActivity.this);
			bitmapUtils.display(vh.iv_Item, bg_theme_thumb[position]);

			return convertView;
		}

	}

	class ViewHold {
		ImageView iv_Item;
		ImageView iv_selected;

	}
}
