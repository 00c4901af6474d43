/*
 * Shows the signed-in trainer's own profile screen: a header with photo, rating and car images, a
 * swipe-menu list of the trainer's classes, and a footer with sign-up and comment tabs.
 * processLogic sets up the title bar, builds the list with its header, footer and two-item swipe
 * menu, then requests the profile; the response fills the header, class list and footer in that
 * order. Class changes arrive by broadcast: add_class carries a ClassBean that goes to the edit or
 * add request depending on whether its classId is already listed, and refreshMeinfo reloads the
 * whole profile. classList is the state behind ClassAdapter, and the add, edit and delete
 * callbacks change it only after a server ack of "200". The add-class popup opens
 * ClassDetailActivity with a chosen serviceType and blocks the kinds that already have a class.
 */
package com.alroren.trainer.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.CommonsParser;
import com.alroren.trainer.parser.UserInfoParser;
import com.alroren.trainer.photoview.image.ImagePagerActivity;
import com.alroren.trainer.swipemenu.SwipeMenu;
import com.alroren.trainer.swipemenu.SwipeMenuCreator;
import com.alroren.trainer.swipemenu.SwipeMenuItem;
import com.alroren.trainer.swipemenu.SwipeMenuLayout2;
import com.alroren.trainer.swipemenu.SwipeMenuListView2;
import com.alroren.trainer.swipemenu.SwipeMenuView2;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.vo.ClassBean;
import com.alroren.trainer.vo.Comment;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.HeadImg;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.SignupBean;
import com.alroren.trainer.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeActivity extends BaseActivity{
	public static final String tag=MeActivity.class.getSimpleName();
	/**
	 * Broadcast action whose intent carries a ClassBean under the classBean extra; NormalReceiver
	 * sends it to the edit or the add request by classId.
	 */
	public static final String add_class="add_class";
	/**
	 * Broadcast action that makes NormalReceiver reload the whole profile through getTrainerInfo.
	 */
	public static final String refreshMeinfo="refreshmeinfo";
	/**
	 * Last profile loaded by getTrainerInfo; it stays null until the first UserInfo response,
	 * which is why the edit button checks it.
	 */
	private UserInfo info;
	/**
	 * Kind chosen last in the popup; 0 and 100 to 700 in steps of 100 map to the eight class
	 * buttons.
	 */
	private int serviceType;
	/**
	 * Inflated once in loadViewLayout and attached to the list in initListView; the handle and
	 * show methods look up their child views through these references.
	 */
	private View header=null;
	private View  footer=null;
	private SwipeMenuListView2  list=null;
	/**
	 * Created in initListView; every network callback calls notifyDataSetChanged on it, so
	 * initListView has to run before any request can return.
	 */
	private BaseAdapter adapter=null;
	/**
	 * Backing data of ClassAdapter; handleClass replaces it wholesale, while the add, edit and
	 * delete callbacks change single entries.
	 */
	private List<ClassBean> classList=new ArrayList<ClassBean>();
	/**
	 * Null until the first onResume; it also tells onDestroy whether there is a receiver to
	 * unregister.
	 */
	private NormalReceiver normalReceiver=null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered once, on the first resume, and stays registered while the
		// class detail screen is on top (its add_class broadcast arrives then); onDestroy
		// unregisters it.
		if (normalReceiver==null) {
			normalReceiver=new NormalReceiver();
			IntentFilter filter=new IntentFilter();
			filter.addAction(add_class);
			filter.addAction(refreshMeinfo);
			// These actions are only sent inside the app, so the receiver is not exported: on API 33
			// and later by the flag, before that by a signature permission that only this app holds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(normalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(normalReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException, and
		// an activity destroyed before its first resume never registered one.
		if(normalReceiver!=null){
			unregisterReceiver(normalReceiver);
		}
	}
	@Override
	protected void loadViewLayout() {
		// Header and footer are inflated without a parent; they get list layout params only when
		// initListView adds them to the list.
		setContentView(R.layout.trainer_detail_info_layout);
		header=getLayoutInflater().inflate(R.layout.coach_detail_header, null);
		footer=getLayoutInflater().inflate(R.layout.coach_detail_footer, null);
	}
	@Override
	protected void findViewById() {
		list=(SwipeMenuListView2) findViewById(R.id.class_list);
	}
	@Override
	public void onClick(View v) {
		// Only the three ids wired in setListener reach this method; any other id falls to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			// Request code 100 is paired with onActivityResult, which restarts this screen when
			// the result code is also 100.
			if(info!=null){
				Intent it=new Intent(this, EditInfoActivity.class);
				it.putExtra("info", info);
				startActivityForResult(it, 100);
			}
			break;
		case R.id.rl_add_class:
			showPopPupSelectClassKind(R.layout.trainer_detail_info_layout);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is compared, not requestCode: any screen started for result that returns
		// 100 makes this activity finish and start a fresh copy of itself, which reloads
		// everything from the server.
		if(resultCode==100){
			finish();
			startActivity(new Intent(this, MeActivity.class));
		}
	}
	
	@Override
	protected void processLogic() {
		// Order matters: initListView creates the adapter and attaches header and footer before
		// getTrainerInfo starts the request whose callback fills them and notifies the adapter.
		handlePrepare();
		initListView();
		getTrainerInfo();
	}
	@Override
	protected void setListener() {
		findViewById(R.id.back_img).setOnClickListener(this);
		// rl_add_class lives in the footer, not in the activity layout, so footer must already be
		// inflated by loadViewLayout when this runs.
		footer.findViewById(R.id.rl_add_class).setOnClickListener(this);
		findViewById(R.id.tvTitleRight).setOnClickListener(this);
	}
	
	/**
	 * Fills the title bar: the screen title, the right-hand button labelled 编辑 (edit) that onClick
	 * maps to EditInfoActivity, and makes both the back and the edit button visible.
	 */
	private void handlePrepare() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.me_activity_title);
		((TextView) findViewById(R.id.tvTitleRight)).setText("编辑");
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
		findViewById(R.id.tvTitleRight).setVisibility(View.VISIBLE);
	}
	private void handleUI() {
	}

	/**
	 * Builds a full-screen popup listing the eight class kinds and greys out each kind that
	 * already appears in classList. parentRes is not read; the popup is anchored at the bottom of
	 * a freshly inflated fully_info_activity_layout view.
	 */
	private void showPopPupSelectClassKind(int parentRes) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View vPopWindow = inflater.inflate(R.layout.select_class_layout, null, false);
		View parent = LayoutInflater.from(this).inflate(R.layout.fully_info_activity_layout, null);
		// The last argument makes the popup window focusable, so it can take key events such as
		// the back key handled below.
		final PopupWindow popWindow = new PopupWindow(vPopWindow,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		// -1 as an ARGB int is 0xFFFFFFFF, opaque white.
		ColorDrawable dw = new ColorDrawable(-1);
		popWindow.setBackgroundDrawable(dw);
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// The content view has to hold focus, also in touch mode, for the OnKeyListener below to
		// receive key events.
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		vPopWindow.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result=false;
				// Returning true consumes the back key so it closes only the popup; every other
				// key returns false and goes on to normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popWindow.dismiss();
					result=true;
				}
				return result;
			}
		});

		vPopWindow.findViewById(R.id.close_iv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		
		// Each bean is checked against all eight kinds. A kind that matches any bean is disabled
		// and drawn with class_selected; later beans of other kinds only set focus flags and a
		// listener on that button and never call setEnabled(true), so it stays disabled. Example:
		// classList holds types 0 and 600, so normal_class and second_class end up disabled and
		// the other six answer clicks.
		if (classList.size()!=0) {
			for(int i=0;i<classList.size();i++){
				ClassBean bean=classList.get(i);
				if (bean.getServiceType()==0) {
					vPopWindow.findViewById(R.id.normal_class).setFocusable(false);
					vPopWindow.findViewById(R.id.normal_class).setFocusableInTouchMode(false);
					vPopWindow.findViewById(R.id.normal_class).setEnabled(false);
					vPopWindow.findViewById(R.id.normal_class).setBackground(getResources().getDrawable(R.drawable.class_selected));
				}else {
					vPopWindow.findViewById(R.id.normal_class).setFocusable(true);
					vPopWindow.findViewById(R.id.normal_class).setFocusableInTouchMode(true);
					vPopWindow.findViewById(R.id.normal_class).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each listener stores its kind in serviceType before building the
							// intent, so the field holds the kind picked last; the popup is
							// dismissed after the launch.
							serviceType=0;
							Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
							it.putExtra("serviceType", serviceType);
							// Only the type 0 launches add the MeActivity extra set to true; the
							// other seven kinds send serviceType alone.
							it.putExtra("MeActivity", true);
							startActivity(it);
							popWindow.dismiss();
						}
					});
				}
				
				// The same pattern repeats per kind: 100 vip_class, 200 local_normal_class, 300
				// local_vip_class, 400 outside_normal_class, 500 outside_vip_class, 600
				// second_class, 700 third_class.
				if (bean.getServiceType()==100) {
					vPopWindow.findViewById(R.id.vip_class).setFocusable(false);
					vPopWindow.findViewById(R.id.vip_class).setFocusableInTouchMode(false);
					vPopWindow.findViewById(R.id.vip_class).setEnabled(false);
					vPopWindow.findViewById(R.id.vip_class).setBackground(getResources().getDrawable(R.drawable.class_selected));
				}else {
					vPopWindow.findViewById(R.id.vip_class).setFocusable(true);
					vPopWindow.findViewById(R.id.vip_class).setFocusableInTouchMode(true);
					vPopWindow.findViewById(R.id.vip_class).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							serviceType=100;
							Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
							it.putExtra("serviceType", serviceType);
							startActivity(it);
							popWindow.dismiss();
						}
					});
				}
				
				if (bean.getServiceType()==200) {
					vPopWindow.findViewById(R.id.local_normal_class).setFocusable(false);
					vPopWindow.findViewById(R.id.local_normal_class).setFocusableInTouchMode(false);
					vPopWindow.findViewById(R.id.local_normal_class).setEnabled(false);
					vPopWindow.findViewById(R.id.local_normal_class).setBackground(getResources().getDrawable(R.drawable.class_selected));
				}else {
					vPopWindow.findViewById(R.id.local_normal_class).setFocusable(true);
					vPopWindow.findViewById(R.id.local_normal_class).setFocusableInTouchMode(true);
					vPopWindow.findViewById(R.id.local_normal_class).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							serviceType=200;
							Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
							it.putExtra("serviceType", serviceType);
							startActivity(it);
							popWindow.dismiss();
						}
					});
				}
				
				if (bean.getServiceType()==300) {
					vPopWindow.findViewById(R.id.local_vip_class).setFocusable(false);
					vPopWindow.findViewById(R.id.local_vip_class).setFocusableInTouchMode(false);
					vPopWindow.findViewById(R.id.local_vip_class).setEnabled(false);
					vPopWindow.findViewById(R.id.local_vip_class).setBackground(getResources().getDrawable(R.drawable.class_selected));
				}else {
					vPopWindow.findViewById(R.id.local_vip_class).setFocusable(true);
					vPopWindow.findViewById(R.id.local_vip_class).setFocusableInTouchMode(true);
					vPopWindow.findViewById(R.id.local_vip_class).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							serviceType=300;
							Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
							it.putExtra("serviceType", serviceType);
							startActivity(it);
							popWindow.dismiss();
						}
					});
				}
				
				if (bean.getServiceType()==400) {
					vPopWindow.findViewById(R.id.outside_normal_class).setFocusable(false);
					vPopWindow.findViewById(R.id.outside_normal_class).setFocusableInTouchMode(false);
					vPopWindow.findViewById(R.id.outside_normal_class).setEnabled(false);
					vPopWindow.findViewById(R.id.outside_normal_class).setBackground(getResources().getDrawable(R.drawable.class_selected));
				}else {
					vPopWindow.findViewById(R.id.outside_normal_class).setFocusable(true);
					vPopWindow.findViewById(R.id.outside_normal_class).setFocusableInTouchMode(true);
					vPopWindow.findViewById(R.id.outside_normal_class).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							serviceType=400;
							Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
							it.putExtra("serviceType", serviceType);
							startActivity(it);
							popWindow.dismiss();
						}
					});
				}
				
				if (bean.getServiceType()==500) {
					vPopWindow.findViewById(R.id.outside_vip_class).setFocusable(false);
					vPopWindow.findViewById(R.id.outside_vip_class).setFocusableInTouchMode(false);
					vPopWindow.findViewById(R.id.outside_vip_class).setEnabled(false);
					vPopWindow.findViewById(R.id.outside_vip_class).setBackground(getResources().getDrawable(R.drawable.class_selected));
				}else {
					vPopWindow.findViewById(R.id.outside_vip_class).setFocusable(true);
					vPopWindow.findViewById(R.id.outside_vip_class).setFocusableInTouchMode(true);
					vPopWindow.findViewById(R.id.outside_vip_class).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							serviceType=500;
							Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
							it.putExtra("serviceType", serviceType);
							startActivity(it);
							popWindow.dismiss();
						}
					});
				}
				
				if (bean.getServiceType()==600) {
					vPopWindow.findViewById(R.id.second_class).setFocusable(false);
					vPopWindow.findViewById(R.id.second_class).setFocusableInTouchMode(false);
					vPopWindow.findViewById(R.id.second_class).setEnabled(false);
					vPopWindow.findViewById(R.id.second_class).setBackground(getResources().getDrawable(R.drawable.class_selected));
				}else {
					vPopWindow.findViewById(R.id.second_class).setFocusable(true);
					vPopWindow.findViewById(R.id.second_class).setFocusableInTouchMode(true);
					vPopWindow.findViewById(R.id.second_class).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							serviceType=600;
							Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
							it.putExtra("serviceType", serviceType);
							startActivity(it);
							popWindow.dismiss();
						}
					});
				}
				
				
				if (bean.getServiceType()==700) {
					vPopWindow.findViewById(R.id.third_class).setFocusable(false);
					vPopWindow.findViewById(R.id.third_class).setFocusableInTouchMode(false);
					vPopWindow.findViewById(R.id.third_class).setEnabled(false);
					vPopWindow.findViewById(R.id.third_class).setBackground(getResources().getDrawable(R.drawable.class_selected));
				}else {
					vPopWindow.findViewById(R.id.third_class).setFocusable(true);
					vPopWindow.findViewById(R.id.third_class).setFocusableInTouchMode(true);
					vPopWindow.findViewById(R.id.third_class).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							serviceType=700;
							Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
							it.putExtra("serviceType", serviceType);
							startActivity(it);
							popWindow.dismiss();
						}
					});
				}
			}
		}else {
			vPopWindow.findViewById(R.id.normal_class).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceType=0;
					Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
					it.putExtra("serviceType", serviceType);
					it.putExtra("MeActivity", true);
					startActivity(it);
					popWindow.dismiss();
				}
			});
			
			vPopWindow.findViewById(R.id.vip_class).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceType=100;
					Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
					it.putExtra("serviceType", serviceType);
					startActivity(it);
					popWindow.dismiss();
				}
			});
			
			vPopWindow.findViewById(R.id.local_normal_class).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceType=200;
					Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
					it.putExtra("serviceType", serviceType);
					startActivity(it);
					popWindow.dismiss();
				}
			});
			
			vPopWindow.findViewById(R.id.local_vip_class).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceType=300;
					Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
					it.putExtra("serviceType", serviceType);
					startActivity(it);
					popWindow.dismiss();
				}
			});
			
			vPopWindow.findViewById(R.id.outside_normal_class).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceType=400;
					Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
					it.putExtra("serviceType", serviceType);
					startActivity(it);
					popWindow.dismiss();
				}
			});
			
			vPopWindow.findViewById(R.id.outside_vip_class).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceType=500;
					Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
					it.putExtra("serviceType", serviceType);
					startActivity(it);
					popWindow.dismiss();
				}
			});
			
			vPopWindow.findViewById(R.id.second_class).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceType=600;
					Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
					it.putExtra("serviceType", serviceType);
					startActivity(it);
					popWindow.dismiss();
				}
			});
			
			
			vPopWindow.findViewById(R.id.third_class).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					serviceType=700;
					Intent it = new Intent(MeActivity.this, ClassDetailActivity.class);
					it.putExtra("serviceType", serviceType);
					startActivity(it);
					popWindow.dismiss();
				}
			});
		}
	}

	/**
	 * Loads the trainer's own profile. LocationCity is always sent, userId and token only when
	 * logged in. A UserInfo result fills the header, class list and footer in that order; any
	 * other result is shown as a toast through its toString.
	 */
	private void getTrainerInfo() {
		showProgressDialog("正在加载中...");
		RequestVo vo = new RequestVo();
		vo.requestDataMap = new HashMap<String, Object>();
		vo.requestUrl = "user/getMyTrainInfo";
		vo.jsonParser = new UserInfoParser();
		vo.context = context;
		vo.requestDataMap.put("LocationCity", Engine.getInstance().getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			// 需要的token等数据
			vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
			vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		}
		// Both callbacks close the progress dialog opened above.
		getDataFromServer(vo, new DataCallback<Object>(){
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				if (result instanceof UserInfo){
					info=(UserInfo) result;
					 handleHeader(info);
					 handleClass(info);
					 handleFooter(info);
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * Uploads a new class. The bean is serialised with fastjson and wrapped as {"classInfo": …} in
	 * one form field. Only a Common result with ack "200" changes local state; a Common with any
	 * other ack shows nothing, and a non-Common result is shown as a toast.
	 */
	private void addClass(ClassBean classBean){
		showProgressDialog("正在上传班级中...");
		RequestVo vo = new RequestVo();
		vo.requestDataMap = new HashMap<String, Object>();
		vo.requestUrl = "user/addTrainClass";
		vo.jsonParser = new CommonsParser();
		vo.context = context;
		vo.requestDataMap.put("LocationCity", Engine.getInstance().getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			// 需要的token等数据
			vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
			vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		}
		// Example: a bean serialising to {"price":80} is sent as the text
		// {"classInfo":{"price":80}}.
		vo.requestDataMap.put("classInfo", "{\"classInfo\":" + JSON.toJSONString(classBean) + "}");
		getDataFromServer(vo, new DataCallback<Object>(){
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				if (result instanceof Common)	{
					String ack = ((Common)result).getAck();
					if ("200".equals(ack)){
						Common comm=(Common)result;
						// containsInClassList compares by classId, so the id returned by the
						// server is stored on the bean first; the bean is then appended unless an
						// entry with that id is already listed, the list is redrawn and an
						// update_broadcast intent is sent.
						classBean.setClassId(comm.getClassId());
						CommUtil.showToastMessage(context, "班级添加成功");
						if(!containsInClassList(classBean)){
							classList.add(classBean);
						}
						adapter.notifyDataSetChanged();
						sendBroadcast(new Intent("update_broadcast"));
					}
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * Sends an edit of an existing class as separate string fields. Each value is turned into text
	 * with +"", so a null value is sent as the text null. Only a Common result with ack "200"
	 * updates classList, redraws the list and sends update_broadcast.
	 */
	private void alertClass(final ClassBean  classBean){
		showProgressDialog("修改班级中...");
		RequestVo vo = new RequestVo();
		vo.requestDataMap = new HashMap<String, Object>();
		vo.requestUrl = "user/editTrainClass";
		vo.jsonParser = new CommonParser();
		vo.context = context;
		vo.requestDataMap.put("LocationCity", Engine.getInstance().getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			// 需要的token等数据
			vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
			vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		}
		vo.requestDataMap.put("classId", classBean.getClassId()+"");
		vo.requestDataMap.put("maxTrainCount", classBean.getMaxTrainCount()+"");
		vo.requestDataMap.put("feedes",classBean.getFeedes()+"");
		vo.requestDataMap.put("testcycle", classBean.getTestcycle()+"");
		vo.requestDataMap.put("trainway", classBean.getTrainway()+"");
		vo.requestDataMap.put("otherservice", classBean.getOtherservice()+"");
		vo.requestDataMap.put("price", classBean.getPrice()+"");
		// Extra fields depend on serviceType: 200 to 500 add testAddr and datapneed, 600 and above
		// add classTimeList as JSON wrapped in {"classTimeList": …}. Example: type 300 sends the
		// seven class fields plus testAddr and datapneed; type 700 sends them plus classTimeList;
		// type 100 sends the seven alone.
		if (classBean.getServiceType() >= 200 && classBean.getServiceType() <= 500) {
			vo.requestDataMap.put("testAddr", classBean.getTestAddr()+"");
			vo.requestDataMap.put("datapneed", classBean.getDatapneed()+"");
		}
		if (classBean.getServiceType() >=600) {
			vo.requestDataMap.put("classTimeList", "{\"classTimeList\":" + JSON.toJSONString(classBean.getClassTimeList()) + "}");
		}
		getDataFromServer(vo, new DataCallback<Object>(){
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				if (result instanceof Common)	{
					Common common = (Common)result;
					String ack = common.getAck();
					if ("200".equals(ack)){
						CommUtil.showToastMessage(context, "修改班级成功");
						// updateClass swaps the listed entry for this bean before the adapter is
						// told to redraw.
						updateClass(classBean);
						adapter.notifyDataSetChanged();
						sendBroadcast(new Intent("update_broadcast"));
					}
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * Deletes by classId alone. On ack "200" the entry leaves classList through delClass, which
	 * also redraws the list; unlike add and edit, no update_broadcast is sent.
	 */
	private void deleteClass(final ClassBean classBean){
		showProgressDialog("修改班级中...");
		RequestVo vo = new RequestVo();
		vo.requestDataMap = new HashMap<String, Object>();
		vo.requestUrl = "user/delTrainClass";
		vo.jsonParser = new CommonParser();
		vo.context = context;
		vo.requestDataMap.put("LocateCity", Engine.getInstance().getLocationCity(context));
		if (Engine.getInstance().isLogined(context)) {
			// 需要的token等数据
			vo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
			vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		}
		vo.requestDataMap.put("classId", classBean.getClassId()+"");
		getDataFromServer(vo, new DataCallback<Object>(){
			@Override
			public void processData(Object result, boolean isSuccess) {
				closeProgressDialog();
				if (result instanceof Common)	{
					Common common = (Common)result;
					String ack = common.getAck();
					if ("200".equals(ack)){
						CommUtil.showToastMessage(context, "删除班级成功");
						delClass(classBean);
					}
				} else {
					CommUtil.showToastMessage(context, result.toString());
				}
			}
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	
	/**
	 * Removes the entries whose classId equals the given bean's and notifies the adapter after
	 * each removal; when no id matches, nothing changes.
	 */
	protected void delClass(ClassBean classBean) {
		for(int i=0;i<classList.size();i++){
			if(classBean.getClassId()==classList.get(i).getClassId()){
				classList.remove(classList.get(i));
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Both tabs are filled once so their counts show; showCommentList runs last, so the comment
	 * tab is the one left open. The two tab headers then switch between views built from the same
	 * info object.
	 */
	protected void handleFooter(final UserInfo info) {
		showSignupList(info);
		showCommentList(info);
		adapter.notifyDataSetChanged();
		footer.findViewById(R.id.ll_comment).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showCommentList(info);
			}
		});
		footer.findViewById(R.id.ll_signup).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showSignupList(info);
			}
		});
	}
	/**
	 * Makes the sign-up tab active: hides the comment container and cursor1, shows cursor2 and
	 * swaps the title colours. The more link appears only above 25 sign-ups: signCount 26 shows
	 * it, 25 hides it.
	 */
	private void showSignupList(final UserInfo info) {
		footer.findViewById(R.id.comment_container).setVisibility(View.GONE);
		footer.findViewById(R.id.cursor1).setVisibility(View.GONE);
		footer.findViewById(R.id.cursor2).setVisibility(View.VISIBLE);
		LinearLayout ll_signup = (LinearLayout)footer.findViewById(R.id.signup_container) ;
		ll_signup.setVisibility(View.VISIBLE);
		TextView signup_tv =(TextView)footer.findViewById(R.id.signup_tv);
		signup_tv.setTextColor(getResources().getColor(R.color.green2));
		TextView comment_tv =(TextView)footer.findViewById(R.id.comment_tv);
		comment_tv.setTextColor(getResources().getColor(R.color.bg_circle));
		TextView more_data =(TextView)footer.findViewById(R.id.more_data);
		if(info.getSignCount()>25){
			more_data.setVisibility(View.VISIBLE);
			more_data.setVisibility(View.VISIBLE);
			more_data.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(MeActivity.this,MoreSignActivity.class);
					startActivity(intent);
				}
			});
		}else{
			more_data.setVisibility(View.GONE);
		}
		
		
		// The count text comes from signCount, not from the list size, so it can differ from the
		// number of rows shown.
		int num=info.getSignCount();
		TextView signup_num =(TextView)footer.findViewById(R.id.signup_num);
		signup_num.setText("(" + num + ")");
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// The container is cleared in both branches, so switching tabs again never stacks
		// duplicate rows; a missing or empty list shows a single no-data row instead.
		if(info != null && info.getSignupList() != null && info.getSignupList().size() != 0) {
			ll_signup.removeAllViews();
			List<SignupBean> signupList = info.getSignupList() ;
			for(SignupBean signupitem : signupList) {
				final View view = inflater.inflate(R.layout.signup_item_layout, null);
				showSignupItem(view,signupitem);
				ll_signup.addView(view);
			}
		} else {
			ll_signup.removeAllViews();
			View v = inflater.inflate(R.layout.no_data_layout,null);
			((TextView)v.findViewById(R.id.content)).setText("还没有学员报名哦");
			ll_signup.addView(v);
		}
		
	}
	/**
	 * Mirror of showSignupList for comments: shows the comment container and cursor1, hides the
	 * sign-up side, and uses the same threshold of more than 25 for the more link, which here
	 * opens MoreCommentActivity.
	 */
	private void showCommentList(final UserInfo info) {
		LinearLayout ll_comment = (LinearLayout)findViewById(R.id.comment_container);
		ll_comment.setVisibility(View.VISIBLE);
		findViewById(R.id.signup_container).setVisibility(View.GONE);
		footer.findViewById(R.id.cursor2).setVisibility(View.GONE);
		footer.findViewById(R.id.cursor1).setVisibility(View.VISIBLE);
		TextView signup_tv =(TextView)footer.findViewById(R.id.signup_tv);
		signup_tv.setTextColor(getResources().getColor(R.color.bg_circle));
		TextView comment_tv =(TextView)footer.findViewById(R.id.comment_tv);
		comment_tv.setTextColor(getResources().getColor(R.color.green2));
		TextView more_data =(TextView)footer.findViewById(R.id.more_data);
		if(info.getCommentCount()>25){
			more_data.setVisibility(View.VISIBLE);
			more_data.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(MeActivity.this,MoreCommentActivity.class);
					startActivity(intent);
				}
			});
		}else{
			more_data.setVisibility(View.GONE);
		}
		
		int num=info.getCommentCount();
		TextView comment_num =(TextView)footer.findViewById(R.id.comment_num);
		comment_num.setText("(" + num + ")");
		
		LayoutInflater inflater = LayoutInflater.from(context);
		if(info != null && info.getCommentList() != null && info.getCommentList().size() != 0) {
			ll_comment.removeAllViews();
			List<Comment> commentList = info.getCommentList() ;
			for(Comment commentItem : commentList) {
				final View view = inflater.inflate(R.layout.comment_item_layout, null);
				showCommentItem(view,commentItem);
				ll_comment.addView(view);
			}
		} else {
			ll_comment.removeAllViews();
			View v = inflater.inflate(R.layout.no_data_layout,null);
			((TextView)v.findViewById(R.id.content)).setText("还没有学员评价哦");
			ll_comment.addView(v);
		}
	}
	
	/**
	 * Fills one comment row. modifyTime is a string of seconds, multiplied by 1000 into
	 * milliseconds for Date: "1000" becomes 1000000 ms. Long.parseLong throws
	 * NumberFormatException on a null or non-numeric value.
	 */
	private void showCommentItem(View view, Comment commentItem) {
		CircularImage img=	(CircularImage)view.findViewById(R.id.img);
		ImageLoader.getInstance().displayImage(commentItem.getHeadImg(), img);
		
		TextView name=(TextView)view.findViewById(R.id.nick_name);
		name.setText(commentItem.getCommentNickName());
		
		TextView time=(TextView)view.findViewById(R.id.time);
		
		time.setText(DateUtil.date2Str(new Date(Long.parseLong(commentItem.getModifyTime())*1000)));
		
		TextView comment_tv=(TextView)view.findViewById(R.id.comment_tv);
		
		comment_tv.setText(commentItem.getComment());
		
		RatingBar ratingbar=(RatingBar)view.findViewById(R.id.ratingbar);
		
		// A star value of 0 hides the bar; any other value sizes the bar to that many stars, so 3
		// gives a three-star bar.
		if(commentItem.getStarGive()==0){
			ratingbar.setVisibility(View.GONE);
		}else{
			ratingbar.setVisibility(View.VISIBLE);
			ratingbar.setNumStars(commentItem.getStarGive());
		}
		
	}
	
	/**
	 * Fills one sign-up row like a comment row, without text or stars; modifyTime is read as
	 * seconds in the same way.
	 */
	private void showSignupItem(View view, SignupBean signupItem) {
		CircularImage img=	(CircularImage)view.findViewById(R.id.img);
		ImageLoader.getInstance().displayImage(signupItem.getHeadImg(), img);
		
		TextView name=(TextView)view.findViewById(R.id.nick_name);
		name.setText(signupItem.getNickName());
		
		TextView time=(TextView)view.findViewById(R.id.time);
		time.setText(DateUtil.date2Str(new Date(Long.parseLong(signupItem.getModifyTime())*1000)));
		
	}
	
	/**
	 * Replaces the whole list with the server's classes; getClassList must not return null, since
	 * addAll throws NullPointerException on null.
	 */
	protected void handleClass(UserInfo info){
		classList.clear();
		classList.addAll(info.getClassList());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Fills the header from the profile and makes the background image open a small dialog whose
	 * button starts ChangeThemeActivity for result with GlobalConstant.CHANGE_THEME.
	 */
	protected void handleHeader(UserInfo info) {
		ImageView backgroud=(ImageView) header.findViewById(R.id.store_bg);
		backgroud.setOnClickListener(new OnClickListener() {
			// The dialog is held in a field of the listener so the inner button handler can
			// dismiss the instance created by the latest tap.
			Dialog dialogRegist;
			public void onClick(View v) {
				View ppLayout = LayoutInflater.from(MeActivity.this).inflate(R.layout.layout_me_theme, null);
				dialogRegist = new Dialog(MeActivity.this, R.style.Custom_Progress);
				dialogRegist.setContentView(ppLayout);
				dialogRegist.setCanceledOnTouchOutside(true);
				dialogRegist.show();
				
				Button btn_change_theme = (Button) ppLayout.findViewById(R.id.btn_change_theme);
				btn_change_theme.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MeActivity.this, ChangeThemeActivity.class);
						startActivityForResult(intent, GlobalConstant.CHANGE_THEME);
						dialogRegist.dismiss();
					}
				});
			}
		});
		ImageLoader.getInstance().displayImage(info.getBackGroupImg(), backgroud);
	
		ImageView head=(ImageView) header.findViewById(R.id.rl_store_icon);
		ImageLoader.getInstance().displayImage(info.getHeadImg(), head);
		
		ImageView tv_sexView =(ImageView) header.findViewById(R.id.tv_sexView);
				// sex 1 picks sex_man; any other value, including 0, picks sex_human.
				if(info.getSex()==1){
					tv_sexView.setBackgroundResource(R.drawable.sex_man);
				}else {
					tv_sexView.setBackgroundResource(R.drawable.sex_human);
				}
		TextView age=(TextView) header.findViewById(R.id.tv_Age);
		age.setText(info.getAge() + "岁");
		
		RatingBar star=(RatingBar) header.findViewById(R.id.ratingbar);
		// The bar gets trainStar cut to an int and is sized to that many stars, while star_num
		// shows the exact value: 4.7 gives a four-star bar next to the text 4.7.
		star.setRating((int)info.getTrainStar());
		star.setProgress((int)info.getTrainStar());
		star.setNumStars((int)info.getTrainStar());
		
		TextView star_num=(TextView) header.findViewById(R.id.star_num);
		star_num.setText(info.getTrainStar()+"");
		
		TextView coach_time=(TextView) header.findViewById(R.id.tv_coach_age);
		coach_time.setText("教龄："+info.getTrainAge()+"年");
		
		TextView tv_pass_rate=(TextView) header.findViewById(R.id.tv_pass_rate);
		// passrate is a fraction scaled to a percentage with two decimals: 0.8567 becomes 85.67%.
		// String.format uses the default locale, so the decimal separator can differ between
		// devices.
		tv_pass_rate.setText("通过率:"+String.format("%.2f", info.getPassrate()*100)+"%");
		
		TextView train_kind=(TextView) header.findViewById(R.id.train_kind);
		// Only types 1 and 2 set text; any other value leaves whatever text the layout or an
		// earlier load put there.
		if(info.getTrainType()==1){
			train_kind.setText("c1手动挡");
		}else if(info.getTrainType()==2){
			train_kind.setText("c2自动挡");
		}
		
		TextView train_des=(TextView) header.findViewById(R.id.train_des);
		train_des.setText(info.getTrainDes());
		
		TextView train_place=(TextView) header.findViewById(R.id.train_place);
		train_place.setText(info.getTrainPlace());
		
		TextView car_kind=(TextView) header.findViewById(R.id.car_kind);
		car_kind.setText(info.getCarDes());
		
		TextView user_name=(TextView) header.findViewById(R.id.user_name);
		user_name.setText(info.getNickName());
		
		showCarImage(info);
	}
	/**
	 * Rebuilds the horizontal strip of car photos, each 72 by 72 dp with a 5 dp left margin and
	 * its delete badge hidden. Each thumbnail opens ImagePagerActivity with the full URL list and
	 * its own index, so tapping the third of four images opens the pager at position 2 with all
	 * four URLs.
	 */
	private void showCarImage(UserInfo info) {
		List<HeadImg> carList = info.getCarImgList();
		// Earlier thumbnails are cleared first, so a reload shows each image once.
		LinearLayout llImage = (LinearLayout) this.findViewById(R.id.home_image_list);
		llImage.removeAllViews();
		if (carList != null && carList.size() != 0) {
			for (int i = 0; i < carList.size(); i++) {
				final HeadImg item = carList.get(i);
				// pos is a final copy of the loop index, so each listener keeps its own
				// thumbnail's position.
				final int pos = i;
				String imgUrl = item.getOrientHeadImg();
				RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 72), CommUtil.dip2px(context, 72));
				params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
				ll.setLayoutParams(params);
				llImage.addView(ll);
				View delete_img=ll.findViewById(R.id.delete_img);
				delete_img.setVisibility(View.GONE);
				ImageView img = (ImageView) ll.findViewById(R.id.ivImg);
				ImageLoader.getInstance().displayImage(imgUrl, img);
				// The URL list is rebuilt for every thumbnail; each listener holds its own list,
				// all with the same contents in the same order.
				final ArrayList<String> list = new ArrayList<String>();
				for(int j = 0; j < carList.size(); j++){
					String url = carList.get(j).getOrientHeadImg();
					list.add(url) ;
				}
				
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(MeActivity.this, ImagePagerActivity.class);
						i.putExtra("position", pos);
						i.putExtra("picList", list);
						startActivity(i);
					}
				});

			}
		}
	}
	/**
	 * Sets up the class list: adapter, header, footer and a swipe menu of two items per row.
	 * ClassAdapter relies on the order of the items: child 0 of the menu is the edit action and
	 * child 1 the delete action.
	 */
	private void initListView() {
		adapter = new ClassAdapter();
		list.setAdapter(adapter);
		list.addHeaderView(header);
		list.addFooterView(footer);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item1 = new SwipeMenuItem(MeActivity.this);
				View menu_item = getLayoutInflater().inflate(R.layout.class_item_menu1, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 60), LinearLayout.LayoutParams.MATCH_PARENT);
				menu_item.setLayoutParams(layoutParams);
				// The tag map holds the item's look by key: background, layout params, label, and
				// icon and text colour for the pressed and the released state.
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

				SwipeMenuItem item2 = new SwipeMenuItem(MeActivity.this);
				View menu_item2 = getLayoutInflater().inflate(R.layout.class_item_menu1, null);
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 60), LinearLayout.LayoutParams.MATCH_PARENT);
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
		// A cache colour hint of 0 is transparent, so rows keep their own background while the
		// list scrolls.
		list.setCacheColorHint(0);
	}
	
	/**
	 * Binds one class row; a view that is not a LinearLayout is left untouched. Types 0 and 100
	 * are labelled self-study exam, 200 to 500 all-inclusive, 600 and 700 hourly. Hourly rows show
	 * the price per hour and the allowance unit, hide the sign-up count and widen the allowance
	 * box from 60 to 74 dp. Example: type 600 with price 80 shows ¥80/小时.
	 */
	private void showClassView(View classView,ClassBean bean){
		if (classView instanceof LinearLayout) {
			LinearLayout ll_classView=(LinearLayout) classView;
			TextView classType=(TextView) ll_classView.findViewById(R.id.classType);
			TextView classTypeDetail=(TextView)ll_classView.findViewById(R.id.classTypeDetail);
			TextView allowance=(TextView)ll_classView.findViewById(R.id.text2);
			TextView allowanceUnit=(TextView)ll_classView.findViewById(R.id.text3);
			TextView count=(TextView)ll_classView.findViewById(R.id.count);
			TextView price=(TextView)ll_classView.findViewById(R.id.price);
			allowance.setText("¥" +bean.getBonus());
			if (bean.getServiceType()==600||bean.getServiceType()==700) {
				price.setText("¥" + bean.getPrice()+"/小时");
			}else {
				price.setText("¥" + bean.getPrice());
			}
			// Shows sign-ups as current over maximum: 3 of 10 gives 报名：3/10.
			count.setText("报名：" + bean.getTrainingCount() + "/"+ bean.getMaxTrainCount());
			LinearLayout ll_allowance=(LinearLayout) ll_classView.findViewById(R.id.ll_allowance);
			// The allowance box is reset to 60 by 24 dp on every bind because rows are recycled;
			// an hourly row widens it below, and without this reset a reused row would keep the
			// wider box.
			LayoutParams param=new LinearLayout.LayoutParams(CommUtil.dip2px(context, 60), CommUtil.dip2px(context, 24));
			ll_allowance.setLayoutParams(param);
			if(bean.getServiceType()==0||bean.getServiceType()==100){
				classType.setText("自学直考");
				allowanceUnit.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				if (bean.getServiceType()==0) {
					classTypeDetail.setText("普通班");
				}
				if (bean.getServiceType()==100) {
					classTypeDetail.setText("vip班");
				}
			}
			if(bean.getServiceType()==200||bean.getServiceType()==300||bean.getServiceType()==400||bean.getServiceType()==500){
				classType.setText("全包");
				allowanceUnit.setVisibility(View.GONE);
				count.setVisibility(View.VISIBLE);
				if (bean.getServiceType()==200) {
					classTypeDetail.setText("本地普通班");
				}
				if (bean.getServiceType()==300) {
					classTypeDetail.setText("本地vip班");
				}
				if (bean.getServiceType()==400) {
					classTypeDetail.setText("外地普通班");
				}
				if (bean.getServiceType()==500) {
					classTypeDetail.setText("外地vip班");
				}
			}
			if(bean.getServiceType()==600||bean.getServiceType()==700){
				classType.setText("小时班");
				allowanceUnit.setVisibility(View.VISIBLE);
				count.setVisibility(View.GONE);
				if (bean.getServiceType()==600) {
					classTypeDetail.setText("科目二");
				}
				if (bean.getServiceType()==700) {
					classTypeDetail.setText("科目三");
				}
				LayoutParams param1=new LinearLayout.LayoutParams(CommUtil.dip2px(context, 74), CommUtil.dip2px(context, 24));
				ll_allowance.setLayoutParams(param1);
			}	
		}
	}
	
	
	/**
	 * Linear search by classId: an id not in the list returns false, and an empty list returns
	 * false without reading the bean.
	 */
	public  boolean containsInClassList(ClassBean classBean){
		for(int i=0;i<classList.size();i++){	
			if(classBean.getClassId()==classList.get(i).getClassId()){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Replaces the entry with a matching classId by removing it and appending the new bean, so an
	 * edited class moves to the end of the list.
	 */
	public void updateClass(ClassBean classBean){
		for(int i=0;i<classList.size();i++){
			if(classBean.getClassId()==classList.get(i).getClassId()){
				classList.remove(classList.get(i));
				classList.add(classBean);
			}
		}
	}
	
	/**
	 * Adapter over classList; the row position doubles as the item id.
	 */
	public class ClassAdapter extends BaseAdapter {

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
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Rows are recycled, so the edit listener is set again on each bind and captures the
			// current position i.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.class_item_layout, null);
			}
			view.findViewById(R.id.edit).setOnClickListener(new OnClickListener() {				
				@SuppressLint("NewApi") @Override
				public void onClick(View v) {
					// Walks up from the edit button to the row's content view, whose parent is the
					// SwipeMenuLayout2 with the menu as its second child; this depends on the
					// button sitting three levels below the content view in class_item_layout.
					View contentView = (View) v.getParent().getParent().getParent();
					final SwipeMenuLayout2 parent = (SwipeMenuLayout2) contentView.getParent();
					SwipeMenuView2 menus = (SwipeMenuView2) parent.getChildAt(1);
					// Registers this row as the list's touched row, so opening and closing act on
					// the same row the list tracks.
					list.setmTouchView(parent);
					final TextView txt = (TextView) v;
					// The button toggles: a closed menu opens and the label reads 完成 (done); an
					// open one closes and the label returns to 编辑 (edit).
					if (!list.getmTouchView().isOpen()) {
						txt.setText("完成");
						list.getmTouchView().smoothOpenMenu();
					} else {
						txt.setText("编辑");
						list.getmTouchView().smoothCloseMenu();
					}

					// Menu listeners are set again on every tap of the button, pointing at the
					// row's current position; both close the menu and reset the label before
					// acting.
					menus.getChildAt(0).setOnClickListener(new OnClickListener() {

						@SuppressLint("NewApi") 
						@Override
						public void onClick(View v) {
							txt.setText("编辑");
							parent.smoothCloseMenu();
							Intent alert = new Intent(MeActivity.this, ClassDetailActivity.class);
							// The edit path sends the listed bean and its serviceType;
							// ClassDetailActivity is started without a request code.
							alert.putExtra("classBean", (Serializable) classList.get(i));
							alert.putExtra("serviceType", classList.get(i).getServiceType());
							startActivity(alert);
						}
					});
					menus.getChildAt(1).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							txt.setText("编辑");
							parent.smoothCloseMenu();
							// Deletion goes to the server first; the row disappears only when
							// deleteClass gets ack "200".
							deleteClass(classList.get(i));
						}
					});
				}
			});
			showClassView(view,(ClassBean)getItem(i));
			return view;
		}
	}
	//广播监听
	public class NormalReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Routes the two actions registered in onResume. For add_class the classId decides: a
			// bean with classId 12 while classList holds id 12 goes to alertClass, and with no id
			// 12 listed it goes to addClass.
			if(intent.getAction().equals(add_class)){
				ClassBean classBean=(ClassBean) intent.getSerializableExtra("classBean");
				if(MeActivity.this.containsInClassList(classBean)){//修改班级
					if (classBean!=null) {
						alertClass(classBean);
					}
				}else{//添加班级
					if (classBean!=null) {
						addClass(classBean);
					}
				}
			}else if(intent.getAction().equals(refreshMeinfo)){
				// A refresh rebuilds the header, the class list and both footer tabs from the new
				// response.
				getTrainerInfo();
			}
		}	
	}
}
