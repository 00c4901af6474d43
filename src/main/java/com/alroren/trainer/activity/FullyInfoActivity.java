/*
 * Collects a driving trainer's profile (region, licence kind, pass rate, car, training place,
 * summary, photos) together with a list of classes, and submits it all to the server. The form
 * sits in a header and the add-class and submit buttons sit in a footer of a swipe-menu list whose
 * rows are the classes. Classes reach classList only through the add_class broadcast receiver.
 * Submitting validates with checkData, then a background thread compresses each photo and posts
 * one handler message per image to upload it. Each upload callback compares proFileList with
 * pHashMap, and when the counts match it posts the message that sends the form with the uploaded
 * image ids. pHashMap, filePath and proFileList are shared between that thread, the handler and
 * the network callbacks.
 */
package com.alroren.trainer.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.imglist.ImgFileListActivity;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.FileUploadParser;
import com.alroren.trainer.swipemenu.SwipeMenu;
import com.alroren.trainer.swipemenu.SwipeMenuCreator;
import com.alroren.trainer.swipemenu.SwipeMenuItem;
import com.alroren.trainer.swipemenu.SwipeMenuLayout2;
import com.alroren.trainer.swipemenu.SwipeMenuListView2;
import com.alroren.trainer.swipemenu.SwipeMenuView2;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.PictureCompress;
import com.alroren.trainer.utils.ScreenTools;
import com.alroren.trainer.vo.ClassBean;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.FileUpload;
import com.alroren.trainer.vo.Profile;
import com.alroren.trainer.vo.RequestVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FullyInfoActivity extends BaseActivity {

	/**
	 * New thumbnails are inserted at index 0, so they always appear before views already in this
	 * container; its child count drives the photo limits.
	 */
	private LinearLayout llImage = null;// 图片容器

	private ImageView addPic = null;
	private String province;// 省
	private String city;// 城市
	private String area;// 地区
	/**
	 * Key for each added photo in pHashMap and lHashMap, and the tag on its thumbnail. It only
	 * grows, so an id freed by deleting a photo is never handed out again.
	 */
	private int itemId = 0;
	Uri photoUri;
	private static final int CAMERA = 100;
	int imgcount = 0;
	/**
	 * Profiles whose upload succeeded, each carrying the server image id. It is cleared at the
	 * start of each submit and compared against pHashMap's size to decide when the form can be
	 * sent.
	 */
	ArrayList<Profile> proFileList = new ArrayList<Profile>();
	/**
	 * Insertion-ordered, so both passes of the submit thread walk the photos in the same order and
	 * position i in one pass matches filePath[i] from the other.
	 */
	Map<String, Profile> pHashMap = new LinkedHashMap<String, Profile>();
	/**
	 * Thumbnail views keyed by the same id strings as pHashMap, so a delete removes the matching
	 * entry from both maps.
	 */
	Map<String, RelativeLayout> lHashMap = new HashMap<String, RelativeLayout>();

	/**
	 * Compressed file paths, filled in pHashMap iteration order by the submit thread and read back
	 * by index when upload messages are built.
	 */
	private String[] filePath = null;
	/**
	 * Added to or replaced by the receiver, shown by AddClassAdapter, and serialized as JSON into
	 * the classList request parameter.
	 */
	private List<ClassBean> classList = new ArrayList<ClassBean>();// 课程list
	private AddClassAdapter adapter = null;
	/**
	 * Broadcast action the receiver filters on; its intent must carry a serializable ClassBean
	 * under "classBean".
	 */
	public final static String add_class = "add_class";
	private NormalReceiver normalReceiver = null;
	private SwipeMenuListView2 list;
	private LinearLayout header;
	private LinearLayout footer;
	private int trainType=1;

	/**
	 * Header and footer are inflated here with no parent so that findViewById and setListener can
	 * look up their children before initClassMenu attaches them to the list.
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.fully_info_layout_listview);
		header = (LinearLayout) getLayoutInflater().inflate(
				R.layout.fully_info_activity_layout, null);
		footer = (LinearLayout) getLayoutInflater().inflate(
				R.layout.fully_info_listview_footer, null);
	}

	@Override
	protected void findViewById() {
		llImage = (LinearLayout) header.findViewById(R.id.llImage);
		addPic = (ImageView) header.findViewById(R.id.add_card_iv);
	}

	/**
	 * One listener serves the back arrow, the photo add button, the add-class row, submit, the
	 * licence-kind row and the region row.
	 */
	@Override
	public void onClick(View paramView) {

		switch (paramView.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.add_card_iv:

			// The photo source popup opens only while the container has 9 or fewer children; at 10
			// the toast shows and nothing else happens.
			if (llImage.getChildCount() > 9)// 增加判断现在最多上传8张图片，后期如果需要增加，可以改数字
			{
				Toast.makeText(context, "最多只能传8张图片", Toast.LENGTH_SHORT).show();
				break;
			}

			showPopupWindow(context);
			break;
		case R.id.rl_add_class:
			showPopPupSelectClassKind(R.layout.fully_info_activity_layout);
			break;

		case R.id.btn_submit:
			// The progress dialog opened here is closed by the upload or submit callbacks, or by
			// submitContent when the pass rate is rejected.
			if (checkData()) {
				showProgressDialog("提交资料中...");
				submitInfomaintion();
			} else {
				CommUtil.showToastMessage(context, "请完善资料");
				closeProgressDialog();
			}
			break;
		case R.id.rl_training_kind:
			TextView training_kind_tv =(TextView) header.findViewById(R.id.training_kind_tv);
			showPoppupSelectTraingingKind(training_kind_tv);
			break;

		case R.id.rl_province_city:
			// Request code 10 is matched in onActivityResult, which reads province, city and area
			// from the returned intent.
			startActivityForResult(new Intent(FullyInfoActivity.this,
					ChoiceCityActivity.class), 10);
			break;
		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		handlePrepare();
		initClassMenu();
	}

	/**
	 * Builds the class list: the adapter draws each ClassBean, and the creator gives every row a
	 * two-item swipe menu.
	 */
	private void initClassMenu() {
		list = (SwipeMenuListView2) findViewById(R.id.class_container);
		adapter = new AddClassAdapter();
		list.setAdapter(adapter);
		list.addHeaderView(header);
		list.addFooterView(footer);

		// Item order matters: getView treats menu child 0 as edit and child 1 as delete, so the
		// blue "修改" item must be added before the red "删除" item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "alert" item
				SwipeMenuItem item1 = new SwipeMenuItem(FullyInfoActivity.this);
				View menu_item = getLayoutInflater().inflate(
						R.layout.class_item_menu1, null);
				LayoutParams layoutParams = new LayoutParams(CommUtil.dip2px(
						context, 60), LayoutParams.MATCH_PARENT);
				menu_item.setLayoutParams(layoutParams);

				// The tag map carries the menu item's background, layout params, label and the
				// pressed and unpressed icons and text colours, under the key names used here.
				Map<String, Object> tag = new HashMap<String, Object>();
				tag.put("backgroud", R.drawable.dark_gray_border_bg_blue_solid);
				tag.put("layoutParam", layoutParams);
				tag.put("txt", "修改");
				tag.put("menu_icon_press_bg", R.drawable.alert2);
				tag.put("menu_txt_press_bg", "#ffffff");
				tag.put("menu_icon_up_bg", R.drawable.alert1);
				tag.put("menu_txt_up_bg", "#ffffff");

				item1.setSwipeMenuItem(menu_item);
				menu_item.setTag(tag);
				menu.addMenuItem(item1);

				// create "delete" item
				SwipeMenuItem item2 = new SwipeMenuItem(FullyInfoActivity.this);
				View menu_item2 = getLayoutInflater().inflate(
						R.layout.class_item_menu1, null);
				LayoutParams layoutParams2 = new LayoutParams(CommUtil.dip2px(
						context, 60), LayoutParams.MATCH_PARENT);
				menu_item2.setLayoutParams(layoutParams2);

				Map<String, Object> tag2 = new HashMap<String, Object>();
				tag2.put("backgroud", R.drawable.dark_gray_border_bg_red_solid);
				tag2.put("layoutParam", layoutParams2);
				tag2.put("txt", "删除");
				tag2.put("menu_icon_press_bg", R.drawable.delete2);
				tag2.put("menu_txt_press_bg", "#ffffff");
				tag2.put("menu_icon_up_bg", R.drawable.delete1);
				tag2.put("menu_txt_up_bg", "#ffffff");
				menu_item2.setTag(tag2);
				item2.setSwipeMenuItem(menu_item2);
				menu.addMenuItem(item2);
			}
		};
		list.setMenuCreator(creator);
		// A zero cache colour hint is transparent, so the list background stays visible while
		// scrolling.
		list.setCacheColorHint(0);
	}

	private void handlePrepare() {
		((TextView) findViewById(R.id.title_tv))
				.setText(R.string.fully_activity_title);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered once, on the first resume, and unregistered in onDestroy.
		if (normalReceiver == null) {
			normalReceiver = new NormalReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(add_class);
			// This receiver only takes the app's own add_class broadcasts: from API 33 on by the
			// flag, before that by a signature permission that only this app holds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(normalReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(normalReceiver, filter, getPackageName()
						+ ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check is needed because the receiver exists only if onResume ran at least once.
		if (normalReceiver != null) {
			unregisterReceiver(normalReceiver);
		}
	}

	@Override
	protected void setListener() {

		findViewById(R.id.back_img).setOnClickListener(this);
		footer.findViewById(R.id.rl_add_class).setOnClickListener(this);
		header.findViewById(R.id.add_card_iv).setOnClickListener(this);
		footer.findViewById(R.id.btn_submit).setOnClickListener(this);
		header.findViewById(R.id.rl_training_kind).setOnClickListener(this);
		header.findViewById(R.id.rl_province_city).setOnClickListener(this);
		// Touching the pass-rate field turns its cursor on; returning false lets the EditText
		// still take the touch and focus normally.
		header.findViewById(R.id.training_passing_rate_ed).setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionevent) {
						EditText edittext = (EditText) header
								.findViewById(R.id.training_passing_rate_ed);
						edittext.setCursorVisible(true);
						return false;
					}
				});
	}

	/**
	 * Full-screen popup listing class kinds. Each button stores a code in serviceType (0, 100, …
	 * 700) and opens ClassDetailActivity with it; nothing comes back as a result here, so new
	 * classes arrive only via the add_class receiver.
	 */
	private void showPopPupSelectClassKind(int parentRes) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View vPopWindow = mInflater.inflate(
				R.layout.select_class_layout, null, false);
		View parent = LayoutInflater.from(this).inflate(parentRes, null);

		// 创建PopupWindow实例
		final PopupWindow popWindow = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
		popWindow.setBackgroundDrawable(dw);

		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		// Back is consumed here to close the popup rather than letting it reach the activity.
		vPopWindow.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		vPopWindow.findViewById(R.id.close_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.dismiss();
					}
				});

		vPopWindow.findViewById(R.id.normal_class).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Codes 0 and 100 show as self-study classes in showClassView, 200 to 500
						// as full-package classes, and 600 and 700 as hourly classes.
						serviceType = 0;
						Intent intent = new Intent(FullyInfoActivity.this,
								ClassDetailActivity.class);
						intent.putExtra("serviceType", serviceType);
						startActivity(intent);
						popWindow.dismiss();
					}
				});

		vPopWindow.findViewById(R.id.vip_class).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serviceType = 100;
						Intent intent = new Intent(FullyInfoActivity.this,
								ClassDetailActivity.class);
						intent.putExtra("serviceType", serviceType);
						startActivity(intent);
						popWindow.dismiss();
					}
				});

		vPopWindow.findViewById(R.id.local_normal_class).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serviceType = 200;
						Intent intent = new Intent(FullyInfoActivity.this,
								ClassDetailActivity.class);
						intent.putExtra("serviceType", serviceType);
						startActivity(intent);
						popWindow.dismiss();
					}
				});

		vPopWindow.findViewById(R.id.local_vip_class).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serviceType = 300;
						Intent intent = new Intent(FullyInfoActivity.this,
								ClassDetailActivity.class);
						intent.putExtra("serviceType", serviceType);
						startActivity(intent);
						popWindow.dismiss();
					}
				});

		vPopWindow.findViewById(R.id.outside_normal_class).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serviceType = 400;
						Intent intent = new Intent(FullyInfoActivity.this,
								ClassDetailActivity.class);
						intent.putExtra("serviceType", serviceType);
						startActivity(intent);
						popWindow.dismiss();
					}
				});

		vPopWindow.findViewById(R.id.outside_vip_class).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serviceType = 500;
						Intent intent = new Intent(FullyInfoActivity.this,
								ClassDetailActivity.class);
						intent.putExtra("serviceType", serviceType);
						startActivity(intent);
						popWindow.dismiss();
					}
				});
		vPopWindow.findViewById(R.id.second_class).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serviceType = 600;
						Intent intent = new Intent(FullyInfoActivity.this,
								ClassDetailActivity.class);
						intent.putExtra("serviceType", serviceType);
						startActivity(intent);
						popWindow.dismiss();
					}
				});
		vPopWindow.findViewById(R.id.third_class).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						serviceType = 700;
						Intent intent = new Intent(FullyInfoActivity.this,
								ClassDetailActivity.class);
						intent.putExtra("serviceType", serviceType);
						startActivity(intent);
						popWindow.dismiss();
					}
				});
	}

	/**
	 * 选择图片来源（拍照或相册）
	 */
	private void showPopupWindow(Context context) {
		// Bottom popup offering camera, gallery or cancel; every choice dismisses it first.
		View parent = LayoutInflater.from(this).inflate(
				R.layout.fully_info_activity_layout, null);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View vPopWindow = mInflater.inflate(
				R.layout.layout_ppwindows_modifyheadimg, null, false);
		final PopupWindow popWindow = new PopupWindow(vPopWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		Button btnTakePhone = (Button) vPopWindow
				.findViewById(R.id.btnTakePhone);
		btnTakePhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}
				takePhotos();
			}
		});

		Button btnSelectPhoto = (Button) vPopWindow
				.findViewById(R.id.btnSelectPhoto);
		btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}

				Intent intent = new Intent();
				intent.setClass(FullyInfoActivity.this,
						ImgFileListActivity.class);
				// picNo tells the gallery how many photos are already present, taken as child
				// count minus one; with 4 children it is 3. maxPicNum caps the total at 8.
				intent.putExtra("picNo", llImage.getChildCount() - 1);
				intent.putExtra("maxPicNum", 8);
				// Request code 2000 is handled by the gallery branch of onActivityResult, which
				// expects a "files" string list.
				startActivityForResult(intent, 2000);

			}
		});

		Button btnCancle = (Button) vPopWindow.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// 这是用动画的形式显示popuwindows
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		// 这里的ColorDrawable是为了实现在popuwindow里按下返回键的时候可以关闭popuwindow
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popWindow.setBackgroundDrawable(dw);

		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		vPopWindow.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popWindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, photoUri would be null after the activity is recreated during capture, and
		// the camera branch of onActivityResult would fail on getPath().
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		photoUri = savedInstanceState.getParcelable("photoUri");
	}

	/**
	 * Prepares a file under the external storage upload folder and asks a camera app to write the
	 * photo there, keeping its URI in photoUri for the result.
	 */
	private void takePhotos() {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/trainer/Cache/upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The name has second resolution and no extension, so two shots taken within the same
		// second get the same file name.
		String filename = sdf.format(new Date());// 用时间戳生成文件名
		File filePic = new File(dir, filename);
		photoUri = Uri.fromFile(filePic);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, CAMERA);

	}

	/**
	 * Request 10 is city selection, 2000 is the gallery picker, and CAMERA (100) is the camera.
	 * The camera branch runs only when data is null, because the camera writes its result to
	 * photoUri, and only when a photo was taken.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10) {
			if (data != null) {
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				area = data.getStringExtra("area");
				TextView province_city = (TextView) findViewById(R.id.province_city_tv);
				// The three parts are joined with no separator for display; checkData later
				// requires all three to be non-null.
				province_city.setText(province + city + area);
			}
		} else {

			if (data != null) {

				if (requestCode == 2000) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						ArrayList<String> listfile = bundle
								.getStringArrayList("files");
						// Each selected file gets its own thumbnail view, map entries and id; the
						// id is used as the key and tag before itemId is incremented at the end of
						// the loop.
						for (int i = 0; i < listfile.size(); i++) {
							final Profile profile = new Profile();
							profile.setPath(listfile.get(i));
							final RelativeLayout ll = (RelativeLayout) LayoutInflater
									.from(context).inflate(
											R.layout.layout_img_item, null);
							llImage.addView(ll, 0);

							// Every thumbnail is a 72dp square with a 5dp left margin; the bitmap
							// is decoded at 70 by 70.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									CommUtil.dip2px(context, 72),
									CommUtil.dip2px(context, 72));
							params.setMargins(CommUtil.dip2px(context, 5), 0,
									0, 0);
							ll.setLayoutParams(params);
							profile.setId(String.valueOf(itemId));
							lHashMap.put(String.valueOf(itemId), ll);
							pHashMap.put(String.valueOf(itemId), profile);// 加入到照片hashmap中
							imgcount++;
							File photo = new File(listfile.get(i));
							ImageView ivImg = (ImageView) lHashMap.get(
									profile.getId()).findViewById(R.id.ivImg);
							Bitmap bitmap = CommUtil.getImageThumbnail(
									listfile.get(i), 70, 70);
							ivImg.setImageBitmap(bitmap);
							// The tag holds the id rather than a position, so the delete and
							// preview handlers still find the right map entries after other
							// thumbnails are removed and positions shift.
							ll.setTag(itemId);
							ll.findViewById(R.id.delete_img)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Deleting removes the view and both map entries and
													// shows the add button again, because the count has
													// dropped below the limit.
													llImage.removeView(ll);
													String id = String
															.valueOf((Integer) ll
																	.getTag());
													lHashMap.remove(id);
													pHashMap.remove(id);
													findViewById(
															R.id.add_card_iv)
															.setVisibility(
																	View.VISIBLE);
												}
											});
							ll.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(context,
											SingleBigPicActivity.class);
									String imgIndex = String
											.valueOf((Integer) view.getTag());
									intent.putExtra("imagePath", pHashMap
											.get(imgIndex).getPath());
									startActivity(intent);
									overridePendingTransition(
											R.anim.shrink_fade_in,
											R.anim.shrink_fade_out);
								}

							});
							itemId++;
						}

						// After a gallery pick the add button is hidden once the container holds
						// exactly 9 children.
						if (llImage.getChildCount() == 9) {
							addPic.setVisibility(View.GONE);
						}
						// Returning here skips the camera branch, which is only reached when data
						// is null.
						return;
					}
				}
			}

			else // 拍照回来
			{
				if (requestCode == CAMERA && resultCode == RESULT_OK) {

					// The camera branch builds one thumbnail the same way as the gallery loop,
					// using the path of the file the camera wrote.
					final Profile profile = new Profile();

					// photoUri was set by takePhotos before the camera started. If the activity is
					// recreated in between, it comes back from the saved instance state.
					String StrPath = photoUri.getPath();

					profile.setPath(StrPath);

					final RelativeLayout ll = (RelativeLayout) LayoutInflater
							.from(context).inflate(R.layout.layout_img_item,
									null);
					llImage.addView(ll, 0);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							CommUtil.dip2px(context, 72), CommUtil.dip2px(
									context, 72));
					params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
					ll.setLayoutParams(params);
					profile.setId(String.valueOf(itemId));

					lHashMap.put(String.valueOf(itemId), ll);
					pHashMap.put(String.valueOf(itemId), profile);// 加入到照片hashmap中
					imgcount++;
					ImageView ivImg = (ImageView) lHashMap
							.get(profile.getId()).findViewById(R.id.ivImg);

					Bitmap bitmap = CommUtil.getImageThumbnail(StrPath, 70, 70);

					ivImg.setImageBitmap(bitmap);
					ll.setTag(itemId);
					ll.findViewById(R.id.delete_img).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									llImage.removeView(ll);
									String id = String
											.valueOf((Integer) ll.getTag());
									lHashMap.remove(id);
									pHashMap.remove(id);
									findViewById(R.id.add_card_iv)
											.setVisibility(View.VISIBLE);
								}
							});
					ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context,
									SingleBigPicActivity.class);

							String imgIndex = String.valueOf((Integer) view
									.getTag());

							intent.putExtra("imagePath",
									pHashMap.get(imgIndex).getPath());
							startActivity(intent);

						}

					});
					itemId++;

					// After a camera shot the add button is hidden once the container holds
					// exactly 10 children.
					if (llImage.getChildCount() == 10) {
						addPic.setVisibility(View.GONE);
					}

				}

			}
		}
	}

	/**
	 * Runs on a new thread so that compressing images does not block the UI; results reach the UI
	 * thread only through handler messages.
	 */
	private void submitInfomaintion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 先压缩所有图片，再逐张上传；没有图片时直接提交资料
				if (pHashMap.size() > 0) {
					// First pass: compress every photo into filePath in map order. A profile
					// without a path, or a compression that returns null, posts message 300 and
					// ends the whole submit.
					filePath = new String[pHashMap.size()];
					Iterator<Entry<String, Profile>> iter = pHashMap
							.entrySet().iterator();
					int j = 0;
					while (iter.hasNext()) {
						Map.Entry<String, Profile> entry = iter
								.next();
						Profile profile = entry.getValue();
						if (profile.getPath() == null) {
							handler.sendEmptyMessage(300);
							return;
						} else {
							String path = PictureCompress.StartCompress(
									profile.getPath(), FullyInfoActivity.this);
							filePath[j] = path;
							if (path == null) {
								handler.sendEmptyMessage(300);
								closeProgressDialog();
								return;
							}
						}
						j++;
					}
				}
				// Second pass: give each profile its position as index and post one message 200
				// carrying filePath[i]. With 3 photos this posts three uploads, indices 0, 1 and
				// 2.
				int i = 0;

				// Cleared before any upload is posted, so results from an earlier submit cannot
				// count toward this one.
				proFileList.clear();
				if (pHashMap.size() > 0) {
					Iterator<Entry<String, Profile>> iter = pHashMap
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Profile> entry = iter
								.next();
						Profile profile = entry.getValue();
						profile.setIndex(i);
						if (profile.getPath() != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("filePath", filePath[i]);
							bundle.putSerializable("profile", profile);
							msg.setData(bundle);
							msg.what = 200;

							handler.sendMessage(msg);
						}
						i++;
					}
				} else {
					// With no photos, message 100 is posted straight away and the form is sent
					// without uploads; its bundle has no "content", so that value arrives as null.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 100：提交资料，200：上传单张图片，300：存储异常提示
	private Handler handler = new Handler() {
		// The handler is created with the activity, so these cases run on the UI thread, where
		// dialogs, toasts and network calls are started.
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:

				String content = msg.getData().getString("content");
				Log.d("Result", "QQ2:" + content);
				showProgressDialog("正在上交开班资料");
				// submitContent builds its request from the form views and does not read this
				// content value.
				submitContent(content);

				break;

			case 200:

				Bundle bundle = msg.getData();
				String content2 = bundle.getString("content");
				String filePath = bundle.getString("filePath");
				Profile profile = (Profile) bundle.getSerializable("profile");

				// Any exception while starting an upload, such as a file that cannot be opened, is
				// reported with the same storage toast as case 300.
				try {
					uploadImg(content2, filePath, profile);
				} catch (Exception e) {
					Toast.makeText(FullyInfoActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case 300:
				Toast.makeText(FullyInfoActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Adapter over classList; each row shows one ClassBean and has an edit button that opens or
	 * closes the row's swipe menu.
	 */
	public class AddClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int i) {
			return classList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			// Views are recycled, but listeners are attached again on every call, so the captured
			// position i always matches the row being shown.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.class_item_layout,
						null);
			}
			view.findViewById(R.id.edit).setOnClickListener(
					new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							// The edit button sits three levels inside the row content; the
							// content's parent is the swipe layout, whose child 1 is the menu
							// view. Changing the row layout nesting breaks these casts.
							final View contentView = (View) v.getParent()
									.getParent().getParent();
							final SwipeMenuLayout2 parent = (SwipeMenuLayout2) contentView
									.getParent();
							final SwipeMenuView2 menus = (SwipeMenuView2) parent
									.getChildAt(1);
							// The list is told which row is active so that its open or close state
							// applies to this row; the button label switches between "完成" and "编辑"
							// to match.
							list.setmTouchView(parent);
							final TextView txt = (TextView) v;
							if (!list.getmTouchView().isOpen()) {
								txt.setText("完成");
								list.getmTouchView().smoothOpenMenu();
							} else {
								txt.setText("编辑");
								list.getmTouchView().smoothCloseMenu();
							}
							// The menu item listeners are set only after the first tap on edit,
							// since the menu view is found from that tap.
							menus.getChildAt(0).setOnClickListener(
									new View.OnClickListener() {
										@Override
										@SuppressLint("NewApi")
										public void onClick(View v) {
											txt.setText("编辑");
											parent.smoothCloseMenu();
											Intent alert = new Intent(
													FullyInfoActivity.this,
													ClassDetailActivity.class);
											// Editing passes the bean and its own service type
											// back to ClassDetailActivity; the edited bean comes
											// back through add_class and replaces the old one by
											// id.
											alert.putExtra("classBean", classList.get(i));
											alert.putExtra("serviceType",classList.get(i).getServiceType());
											startActivity(alert);
										}
									});
							menus.getChildAt(1).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											txt.setText("编辑");
											parent.smoothCloseMenu();
											// Removing by position i relies on getView having
											// captured i for this row; notifyDataSetChanged
											// redraws the list so positions are bound again.
											classList.remove(i);
											adapter.notifyDataSetChanged();
										}
									});
						}
					});
			showClassView(view, (ClassBean) getItem(i));
			return view;
		}

	}

	/**
	 * Adds a class with a new id, or replaces the one that has the same id, then refreshes the
	 * list.
	 */
	public class NormalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(add_class)) {
				ClassBean classBean = (ClassBean) intent
						.getSerializableExtra("classBean");
				if (!containsInClassList(classBean)) {
					classList.add(classBean);
				} else {
					updateClass(classBean);
				}
				adapter.notifyDataSetChanged();
				if (classList.size() >= 2) {
					String json = JSON.toJSONString(classList);
					Log.e("json", json);
				}

			}

		}
	}
	/**
	 * Replaces every entry whose id matches with the new bean at the same position, so list order
	 * is kept.
	 */
	public void updateClass(ClassBean classBean) {
		for (int i = 0; i < classList.size(); i++) {
			if (classBean.getId() == classList.get(i).getId()) {
				classList.remove(i);
				classList.add(i, classBean);
			}
		}
	}

	/**
	 * Linear scan that returns true at the first entry with a matching id, and false for an empty
	 * list.
	 */
	public boolean containsInClassList(ClassBean classBean) {
		for (int i = 0; i < classList.size(); i++) {
			if (classBean.getId() == classList.get(i).getId()) {
				return true;
			}
		}
		return false;
	}

	public void handleClassBean(ClassBean classBean) {
		final LayoutInflater inflater = getLayoutInflater();
		final LinearLayout classContainer = (LinearLayout) findViewById(R.id.class_container);
		final View classView = inflater.inflate(R.layout.class_item_layout,
				null);
		classContainer.addView(classView);
		final LinearLayout item = (LinearLayout) classView
				.findViewById(R.id.item);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LinearLayout ll_alert = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.class_item_menu_alert, null);
				LayoutParams params_alert = new LayoutParams(CommUtil.dip2px(
						context, 60), CommUtil.dip2px(context, 84));
				ll_alert.setLayoutParams(params_alert);
				item.addView(ll_alert);

				LinearLayout ll_delete = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.class_item_menu_delete, null);
				LayoutParams params_delete = new LayoutParams(CommUtil.dip2px(
						context, 60), CommUtil.dip2px(context, 84));
				ll_delete.setLayoutParams(params_delete);
				item.addView(ll_delete);

				classView.invalidate();

			}
		});

		showClassView(classView, classBean);
		classView.postInvalidate();
	}

	/**
	 * Fills a class row from the bean; views whose root is not a LinearLayout are left untouched.
	 */
	private void showClassView(View classView, ClassBean classBean) {
		if (classView instanceof LinearLayout) {
			LinearLayout ll_classView = (LinearLayout) classView;
			TextView classType = (TextView) ll_classView
					.findViewById(R.id.classType);
			TextView classTypeDetail = (TextView) ll_classView
					.findViewById(R.id.classTypeDetail);
			TextView allowance = (TextView) ll_classView
					.findViewById(R.id.text2);
			TextView allowanceUnit = (TextView) ll_classView
					.findViewById(R.id.text3);
			TextView count = (TextView) ll_classView.findViewById(R.id.count);
			TextView price = (TextView) ll_classView.findViewById(R.id.price);
			// A warning toast is shown whenever the class's maximum count is 30 or more, but the
			// row is still drawn.
			if (classBean.getMaxTrainCount() >= 30) {
				CommUtil.showToastMessage(FullyInfoActivity.this,
						"招生总人数不能超过30人," + "\n" + "请修改招生人数！");
			}
			count.setText("报名：" + classBean.getTrainingCount() + "/"
					+ classBean.getMaxTrainCount());
			allowance.setText("¥" + classBean.getBonus());
			price.setText("¥" + classBean.getPrice());
			LinearLayout ll_allowance = (LinearLayout) ll_classView
					.findViewById(R.id.ll_allowance);
			// 隐藏每人多少/小时余额布局，如果需要在每个小时班显示，请自己修改哦～
			LinearLayout butie = (LinearLayout) ll_classView
					.findViewById(R.id.butie);
			butie.setVisibility(View.GONE);
			LayoutParams param = new LayoutParams(CommUtil.dip2px(context, 60),
					CommUtil.dip2px(context, 24));
			// The allowance area is 60dp wide by default and widened to 74dp for hourly classes,
			// where the unit label is also shown.
			ll_allowance.setLayoutParams(param);

			// Service types outside 0 to 700 in steps of 100 match none of these blocks and leave
			// the labels unchanged.
			if (classBean.getServiceType() == 0
					|| classBean.getServiceType() == 100) {
				classType.setText("自学直考");
				allowanceUnit.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				if (classBean.getServiceType() == 0) {
					classTypeDetail.setText("普通班");
				}
				if (classBean.getServiceType() == 100) {
					classTypeDetail.setText("vip班");
				}
			}
			if (classBean.getServiceType() == 200
					|| classBean.getServiceType() == 300
					|| classBean.getServiceType() == 400
					|| classBean.getServiceType() == 500) {
				classType.setText("全包");
				allowanceUnit.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				if (classBean.getServiceType() == 200) {
					classTypeDetail.setText("本地普通班");
				}
				if (classBean.getServiceType() == 300) {
					classTypeDetail.setText("本地vip班");
				}
				if (classBean.getServiceType() == 400) {
					classTypeDetail.setText("外地普通班");
				}
				if (classBean.getServiceType() == 500) {
					classTypeDetail.setText("外地vip班");
				}
			}
			// Hourly classes show the allowance unit and hide the enrolment count, unlike the
			// other kinds.
			if (classBean.getServiceType() == 600
					|| classBean.getServiceType() == 700) {
				classType.setText("小时班");
				allowanceUnit.setVisibility(View.VISIBLE);
				count.setVisibility(View.GONE);
				if (classBean.getServiceType() == 600) {
					classTypeDetail.setText("科目二");
				}
				if (classBean.getServiceType() == 700) {
					classTypeDetail.setText("科目三");
				}
				LayoutParams param1 = new LayoutParams(CommUtil.dip2px(context,
						74), CommUtil.dip2px(context, 24));
				ll_allowance.setLayoutParams(param1);
			}
		}
	}

	/**
	 * Requires a region from the city picker, non-empty licence kind, pass rate, car, place and
	 * summary, and at least one class; photos are optional.
	 */
	public boolean checkData() {
		if (province == null || city == null || area == null) {
			return false;
		}
		TextView training_kind = (TextView) header
				.findViewById(R.id.training_kind_tv);
		if (training_kind.getText().toString() == null
				|| training_kind.getText().toString().equals("")) {
			return false;
		}
		EditText training_passing_rate_ed = (EditText) header
				.findViewById(R.id.training_passing_rate_ed);
		if (training_passing_rate_ed.getText().toString() == null
				|| training_passing_rate_ed.getText().toString().equals("")) {
			return false;
		}
		EditText car_kind_ed = (EditText) header
				.findViewById(R.id.car_kind_ed);
		if (car_kind_ed.getText().toString() == null
				|| car_kind_ed.getText().toString().equals("")) {
			return false;
		}
		EditText train_location_ed = (EditText) header
				.findViewById(R.id.train_location_ed);
		if (train_location_ed.getText().toString() == null
				|| train_location_ed.getText().toString().equals("")) {
			return false;
		}
		EditText train_summary_ed = (EditText) header
				.findViewById(R.id.train_summary_ed);
		if (train_summary_ed.getText().toString() == null
				|| train_summary_ed.getText().toString().equals("")) {
			return false;
		}

		if (classList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Set by the class-kind popup to the class code sent to ClassDetailActivity, and by the
	 * licence-kind popup to 1 or 2.
	 */
	public int serviceType;
	/**
	 * Uploads one compressed image with the user's token and id; the response's upload id is
	 * stored on the profile before it joins proFileList.
	 */
	private void uploadImg(final String content, final String filePath,
			final Profile profile) {
		FileUploadParser parser = new FileUploadParser();
		final RequestVo vo = new RequestVo();
		vo.requestUrl = "user/uploadCarImgFile";
		vo.context = context;
		vo.file = new File(filePath);
		vo.jsonParser = parser;
		final Engine engine = Engine.getInstance();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof FileUpload) {

					FileUpload headImg = (FileUpload) paramObject;
					profile.setImgId(headImg.getFileUploadId());
					proFileList.add(profile);
				} else {
					closeProgressDialog();
					CommUtil.showToastMessage(context, paramObject.toString());
				}
				// Only successful uploads are added to proFileList, so the form is submitted only
				// when the success count equals the number of selected images. For example, with 3
				// images and 3 successes the third callback posts message 100. A failure closes the
				// progress dialog so that the form can be submitted again.
				int picnum = pHashMap.size();
				int newpicnum = proFileList.size();

				if (picnum == newpicnum) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
				// The compressed copy is deleted after every response, whether the upload
				// succeeded or not.
				PictureCompress.deleteFile(new File(filePath));
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Sends the whole form in one request; it is called only after every photo is uploaded, or
	 * right away when there are none.
	 */
	private void submitContent(String content) {
		final String proFileJsonPar = parseToJson();
		TextView training_kind_tv = (TextView) header
				.findViewById(R.id.training_kind_tv);
		EditText training_passing_rate_ed = (EditText) header
				.findViewById(R.id.training_passing_rate_ed);
		EditText car_kind_ed = (EditText) header
				.findViewById(R.id.car_kind_ed);
		EditText train_location_ed = (EditText) header
				.findViewById(R.id.train_location_ed);
		EditText train_summary_ed = (EditText) header
				.findViewById(R.id.train_summary_ed);

		final RequestVo vo = new RequestVo();
		vo.requestUrl = "user/initTrainInfo";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		final Engine engine = Engine.getInstance();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));
		// trainType is set from the label chosen in the licence-kind popup; any other text leaves
		// the parameter out.
		if (training_kind_tv.getText().toString().equals("c1手动挡")) {
			vo.requestDataMap.put("trainType", "1");
		} else if (training_kind_tv.getText().toString().equals("c2自动挡")) {
			vo.requestDataMap.put("trainType", "2");
		}
		vo.requestDataMap.put("trainDistrict", area + "");
		vo.requestDataMap.put("trainCity", city + "");
		String passRate = training_passing_rate_ed.getText().toString();
		double rate = 0;
		try {
			// The field holds a percentage: "85" becomes 0.85. Text that cannot be parsed leaves
			// rate at 0, which is sent as is.
			rate = Double.parseDouble(passRate)/100;
		} catch (Exception e) {
		}
		// A rate above 100 percent, such as "120" giving 1.2, stops the submit and closes the
		// dialog so the user can correct it.
		if (rate>1) {
			closeProgressDialog();
			CommUtil.showToastMessage(FullyInfoActivity.this,"请输入正确的通过率");
			return;
		}
		vo.requestDataMap.put("passrate", rate + "");
		vo.requestDataMap.put("carDes",car_kind_ed.getText().toString());
		vo.requestDataMap.put("trainPlace", train_location_ed.getText().toString());
		vo.requestDataMap.put("trainDes", train_summary_ed.getText().toString());
		// The class list is wrapped in an object under the key "classList", for example
		// {"classList":[...]}.
		vo.requestDataMap.put("classList","{\"" + "classList" + "\":"+ JSON.toJSONString(classList) + "}");

		// profileList is sent only when at least one image id was collected.
		if (!"".equals(proFileJsonPar) && proFileJsonPar != null) {
			vo.requestDataMap.put("profileList", proFileJsonPar);
		}

		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					// Only an ack of "200" counts as success and opens MainActivity; any other
					// Common response just closes the dialog.
					if ("200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "已经完善教练资料");
						startActivity(new Intent(context, MainActivity.class));
						
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Builds {"imgList":[{"imgId":"a1"},{"imgId":"b2"}]} from the uploaded profiles, skipping
	 * those without an image id, and returns an empty string when proFileList is empty.
	 */
	public String parseToJson() {
		String str = "";
		String ret = "";
		if (proFileList.size() > 0) {
			for (int i = 0; i < proFileList.size(); i++) {
				if (proFileList.get(i).getImgId() != null) {
					str += "{\"imgId\":\"" + proFileList.get(i).getImgId()
							+ "\"}";
					if (i != proFileList.size() - 1)
						str += ",";
				}

			}
			ret = "{\"imgList\":[" + str + "]}";
		}
		return ret;
	}
	
	/**
	 * Small 110dp square popup under the licence-kind row for choosing manual c1 or automatic c2;
	 * the chosen label is written into the given TextView.
	 */
	private void showPoppupSelectTraingingKind(final TextView v) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View vPopWindow = mInflater.inflate(
				R.layout.popup_select_trainging_kind, null, false);
		View parent = LayoutInflater.from(this).inflate(
				R.layout.fully_info_activity_layout, null);
		ScreenTools screentools = ScreenTools.instance(this);
		// 创建PopupWindow实例
		final PopupWindow popWindow = new PopupWindow(vPopWindow,
				screentools.dip2px(110), screentools.dip2px(110), true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuwindow_bg));

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		// Offset that centres the popup on screen relative to the anchor's left edge; on a 1080 px
		// wide screen with a 330 px popup it is 540 − 165 = 375.
		int xpos = wm.getDefaultDisplay().getWidth() / 2
				- popWindow.getWidth() / 2;

		popWindow.showAsDropDown(v, xpos, 0);
		popWindow.setTouchable(true);
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		vPopWindow.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		// Returning false lets touches reach the popup and its default outside-touch handling
		// unchanged.
		popWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		vPopWindow.findViewById(R.id.c1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						serviceType = 1;
						// submitContent maps this exact label to trainType 1, and "c2自动挡" to 2, so
						// the label text must not change without changing that mapping.
						v.setText("c1手动挡");
						popWindow.dismiss();
					}
				});

		vPopWindow.findViewById(R.id.c2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						serviceType = 2;
						v.setText("c2自动挡");
						popWindow.dismiss();
					}
				});

	}

}
