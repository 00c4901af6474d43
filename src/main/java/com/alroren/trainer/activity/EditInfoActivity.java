/*
 * Lets a trainer edit their profile and manage up to eight car photos, then sends the changes to
 * the server. The form fields are training type, first-licence date, pass rate, car description,
 * training place, summary, and city with district. The form is filled from a UserInfo passed in
 * the starting intent, and photos already on the server are shown next to new ones taken with the
 * camera or picked from the gallery. On submit, checkData copies the fields into members, a
 * background thread compresses each new photo, and a main-thread Handler uploads the photos one by
 * one through uploadImg. When the uploaded and existing image ids match the number of photos,
 * submitContent posts the form with a JSON list of ids and closes the screen on success.
 */
package com.alroren.trainer.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.imglist.ImgFileListActivity;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.FileUploadParser;
import com.alroren.trainer.photoview.image.ImagePagerActivity;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.PictureCompress;
import com.alroren.trainer.utils.ScreenTools;
import com.alroren.trainer.view.MyDatePickerDialog;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.FileUpload;
import com.alroren.trainer.vo.HeadImg;
import com.alroren.trainer.vo.Profile;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo state lives in three collections that are kept in step with the tiles in llImage.
 * _proFileList holds photos already on the server, pHashMap holds new local photos waiting for
 * upload, and proFileList holds ids returned during the current submit run.
 */
public class EditInfoActivity extends BaseActivity{
	/**
	 * Kept in seconds since the epoch (milliseconds divided by 1000) and handed to the date picker
	 * as the tag of the date text; zero means no date has been chosen.
	 */
	private long getCoachCertificateTime =0;//初领证日期	
	private String carDes;//车型号说明
	private String trainPlace; //培训地点
	private String trainDes;       //培训简述
	private String passRate;  //通过率
	private LinearLayout llImage=null;//图片部分
	private ImageView addPic=null,jiantou=null,jiantou1=null;
	private String province;
	private String city;
	private String area;
	/**
	 * Gives each photo tile a unique id that serves as its key in lHashMap and pHashMap and as the
	 * tile's tag; it only grows, so ids stay unique after deletions.
	 */
	private int itemId=0;
	int imgcount=0;
	/**
	 * Filled by uploadImg during one submit run with profiles whose imgId came back from the
	 * server; it is cleared at the start of each run.
	 */
	ArrayList<Profile> proFileList=new ArrayList<Profile>();  //服务器返回的图片id集合
	/**
	 * Profiles whose imgId is already on the server: those loaded by showCarList, plus those from
	 * proFileList once a run completes. parseToJson builds the submitted id list from it.
	 */
	ArrayList<Profile> _proFileList=new ArrayList<Profile>();
	/**
	 * A LinkedHashMap iterates in insertion order, so both passes in submitInfomaintion see the
	 * entries in the same order and filePath[k] belongs to the k-th entry.
	 */
	Map<String,Profile> pHashMap=new LinkedHashMap<String, Profile>();  //保存客户端图片路径及id信息
	Map<String,RelativeLayout> lHashMap=new HashMap<String, RelativeLayout>();//图片及相应的父控件
	/**
	 * Paths of the compressed copies, one slot per pHashMap entry, all written on the background
	 * thread before any upload message is sent.
	 */
	private String[] filePath=null;
	/**
	 * Request code for the camera intent, distinct from 10 (city picker) and 2000 (gallery picker)
	 * in onActivityResult.
	 */
	private static final int CAMERA=100;
	private UserInfo info;
	private ImageView back;
	/**
	 * Sent as trainType; it is set from the loaded info and changed to 1 or 2 by the training-kind
	 * popup.
	 */
	public int serviceType;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.ed_trainer_info_layout);
	}

	@Override
	protected void findViewById() {
		back=(ImageView) findViewById(R.id.back_img);
	    addPic=(ImageView) findViewById(R.id.add_card_iv);
	    jiantou=(ImageView) findViewById(R.id.jiantou);
	    jiantou.setVisibility(View.GONE);
	    jiantou1=(ImageView) findViewById(R.id.jiantou1);
	    jiantou1.setVisibility(View.GONE);
		llImage=(LinearLayout) findViewById(R.id.llImage);
	}

	/**
	 * The code treats one child of llImage as something other than a photo and counts photos as
	 * child count minus one; the add, delete and submit checks below all rely on this.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// checkData both validates the form and copies the field texts into passRate,
				// carDes, trainPlace and trainDes, so it must run before submitInfomaintion. The
				// dialog opened here stays up through compression and upload until a callback or
				// message 300 closes it.
				if (checkData()) {
					showProgressDialog("提交资料中...");
					submitInfomaintion();
				} else {
					CommUtil.showToastMessage(this, "请完善资料");
					closeProgressDialog();
				}
				break;
			case R.id.back_img:
				finish();
			    break;
			// Only stores the current certificate time as the text's tag; shoWDatePickerDialog
			// unboxes that tag as a Long, so the tag must be set before that method is called.
			case R.id.rl_first_get_certificate://初领证时间
				TextView firstfirstCertificate=(TextView)findViewById(R.id.firstGetCertificateTime);
					firstfirstCertificate.setTag(getCoachCertificateTime);
				break;
			// The toast fires only above nine children. At exactly nine (eight photos) addPic has
			// already been hidden by the code that adds tiles, so it cannot be clicked.
			case R.id.add_card_iv:
				if(llImage.getChildCount()>9)
					Toast.makeText(context, "最多只能传8张图片", Toast.LENGTH_SHORT).show();
				else
					showPopupWindow(context);
				break;
			case R.id.training_kind_tv://培训车型
				TextView trainKind=(TextView)findViewById(R.id.training_kind_tv);
				break;
			// Request code 10 is matched in onActivityResult, which reads province, city and area
			// from the result.
			case R.id.rl_province_city:
				Intent intent=new Intent(this,ChoiceCityActivity.class);
				startActivityForResult(intent, 10);
				break;
		}
	}

	/**
	 * handlePrepare reads info from the intent, so it must come before handleInfo, which fills
	 * every field from info.
	 */
	@Override
	protected void processLogic() {
		handlePrepare();
		handleInfo();
	}

	/**
	 * Every clickable view routes to onClick, which tells them apart by id.
	 */
	@Override
	protected void setListener() {
		findViewById(R.id.training_kind_tv).setOnClickListener(this);
		findViewById(R.id.rl_first_get_certificate).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.add_card_iv).setOnClickListener(this);
		findViewById(R.id.rl_province_city).setOnClickListener(this);
		back.setOnClickListener(this);
	}
	

	/**
	 * Date callback created by shoWDatePickerDialog for one text view; it writes only when that
	 * view is the first-certificate text.
	 */
	class MyDatasetListener implements DatePickerDialog.OnDateSetListener{
			TextView textView;
			long dataLong;
		 	public MyDatasetListener(TextView textView) {
		 		this.textView=textView;
		 	}
		/**
		 * Rejects a date later than now with a toast. Otherwise it stores the parsed time divided
		 * by 1000 (seconds) and shows the date with month+1, because DatePicker months start at
		 * zero. A ParseException is only printed.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			
			String date=new StringBuilder().append(year).append("-").append(month).append("-").append(dayOfMonth).toString();
			long setday;
			try {
				setday = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
				long nowday=new Date().getTime();
				if(setday>nowday){
					Toast.makeText(context, "请设置正确的日期", Toast.LENGTH_SHORT).show();
				}else{ 
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					if(textView.getId()==R.id.firstGetCertificateTime){
						getCoachCertificateTime= sdf.parse(date).getTime()/1000;
						textView.setText(new StringBuilder().append(year).append("-").append(month+1).append("-").append(dayOfMonth));
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * Compressing photos runs on a new thread so the UI stays responsive; anything that touches
	 * views or starts a request goes back through handler. The first pass compresses every new
	 * photo and stops with message 300 on a missing path or failed compression, before any upload
	 * starts. The second pass sends one message 200 per photo. With no new photos it sends 100,
	 * which submits the form directly.
	 */
	private void submitInfomaintion(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				 int k=0;
				 if(pHashMap.size()>0){
						filePath=new String[pHashMap.size()];
						for (Map.Entry<String, Profile> entry : pHashMap.entrySet()) {
							Profile profile=entry.getValue();
							if(profile.getPath()==null){
								handler.sendEmptyMessage(300);
								return;
							}
							// Returns the path of a compressed copy, or null on failure; uploadImg
							// deletes that copy once its request answers.
							filePath[k]=PictureCompress.StartCompress(profile.getPath(), EditInfoActivity.this);
							if(filePath[k]==null){	
								handler.sendEmptyMessage(300);
								return;
							}
							k++;
						}
						}
						 k=0;
						 // Uploads from an earlier attempt are cleared, also from _proFileList, since
						 // these photos are uploaded again; the completion count in uploadImg starts fresh.
						 _proFileList.removeAll(proFileList);
						 proFileList.clear();
					
					if(pHashMap.size()>0){
						for (Map.Entry<String, Profile> entry : pHashMap.entrySet()) {
							final Profile profile=entry.getValue();
							// The index records the slot in filePath that holds this profile's
							// compressed file.
							profile.setIndex(k);
							if(profile.getPath()!=null){
								Message msg=new Message();
								Bundle bundle=new Bundle();
								bundle.putString("filePath", filePath[k]);
								bundle.putSerializable("profile", profile);
							    msg.setData(bundle);
								msg.what=200;
								handler.sendMessage(msg);
							}
							k++;
						}
					 
						}else{
							// The bundle is empty, so the content string read in the handler for
							// message 100 is null.
							Message msg=new Message();
							Bundle bundle=new Bundle();
							msg.setData(bundle);
							msg.what=100;
							handler.sendMessage(msg);
							
						}
					
					}
				}).start();
			}
		/**
		 * Fields are checked in order, and each text that passes is copied into its member as it
		 * is checked, so a failure part way through leaves the earlier members updated. The result
		 * is true only when all fields are non-empty and llImage does not have exactly one child,
		 * which, counting photos as child count minus one, means at least one photo.
		 */
		private boolean checkData(){
			boolean flag=false;
			TextView trainKind=(TextView)findViewById(R.id.training_kind_tv);
			if(trainKind.getText().toString()!=null&&!trainKind.getText().toString().equals("")){
			TextView firstGetCertificateTime=(TextView)findViewById(R.id.firstGetCertificateTime);
			if(firstGetCertificateTime.getText().toString()!=null&&!firstGetCertificateTime.getText().toString().equals("")){
				EditText training_passing_rate_ed=(EditText)findViewById(R.id.training_passing_rate_ed);
				if(training_passing_rate_ed.getText().toString()!=null&&!training_passing_rate_ed.getText().toString().equals("")){
					this.passRate=training_passing_rate_ed.getText().toString();
				EditText car_kind_ed=(EditText)findViewById(R.id.car_kind_ed);
				if(car_kind_ed.getText().toString()!=null&&!car_kind_ed.getText().toString().equals("")){
					this.carDes=car_kind_ed.getText().toString();
				 EditText train_location_ed=(EditText)findViewById(R.id.train_location_ed);
				 if(train_location_ed.getText().toString()!=null&&!train_location_ed.getText().toString().equals("")){
					 this.trainPlace=train_location_ed.getText().toString();
				EditText train_summary_ed=(EditText)findViewById(R.id.train_summary_ed);
				if(train_summary_ed.getText().toString()!=null&&!train_summary_ed.getText().toString().equals("")){
					this.trainDes=train_summary_ed.getText().toString();
				TextView province_city=(TextView)findViewById(R.id.province_city_tv);
				if(province_city.getText().toString()!=null&&!province_city.getText().toString().equals("")){
					if(llImage.getChildCount()!=1)
					flag=true;
					}
					}
					}
					}
					}
					}
					}
				return flag;
			}
		/**
		 * Fills the form from info: training type 1 shows the first label and any other value the
		 * second. The city and area members are copied only when non-null, so a later submit
		 * without choosing a city sends these loaded values.
		 */
		private void handleInfo(){
			TextView trainKind=(TextView)findViewById(R.id.training_kind_tv);
		
			if(info!=null)
			trainKind.setText(info.getTrainType()==1?"c1手动挡":"c2自动挡");
			this.serviceType=info.getTrainType();
			TextView firstGetCertificateTime=(TextView)findViewById(R.id.firstGetCertificateTime);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			  // getTrainStartTime is in seconds; multiplying by 1000L makes the product a long
			  // before Date turns it into milliseconds.
			  String date=sdf.format(new Date(info.getTrainStartTime()*1000L));
			 firstGetCertificateTime.setText(date);
			 EditText training_passing_rate_ed=(EditText)findViewById(R.id.training_passing_rate_ed);
			 // The rate is stored as a fraction and shown as a percent, so 0.85 appears as "85.0";
			 // submitContent divides the entered text by 100 again.
			 training_passing_rate_ed.setText(new StringBuilder().append(info.getPassrate()*100.0).toString());
			 EditText car_kind_ed=(EditText)findViewById(R.id.car_kind_ed);
			 car_kind_ed.setText(info.getCarDes());
			 EditText train_location_ed=(EditText)findViewById(R.id.train_location_ed);
			 train_location_ed.setText(info.getTrainPlace());
			 EditText train_summary_ed=(EditText)findViewById(R.id.train_summary_ed);
			 train_summary_ed.setText(info.getTrainDes());
			 TextView province_city=(TextView)findViewById(R.id.province_city_tv); 
			 // The display joins city and district with no separator, while the members keep them
			 // apart for the request.
			 province_city.setText(new StringBuilder().append(info.getCity()).append(info.getTrainDistrict()).toString());
			 if(info.getCity()!=null)
			 this.city=info.getCity();
			 if(info.getTrainDistrict()!=null)
			 this.area=info.getTrainDistrict();
			 showCarList();
			
		}
		/**
		 * Adds one tile per server photo. Each gets a Profile holding only its id and imgId,
		 * recorded in _proFileList but not in pHashMap, so submit does not upload it again. Tiles
		 * are inserted at index 0, so the last image in carList ends up first on screen.
		 */
		private void showCarList(){
			final List<HeadImg> carList=info.getCarImgList();
			if(carList==null||carList.size()==0)
				return;
			 for(int i=0;i<carList.size();i++){
				 final int pos=i;
				  Profile profile=new Profile();
				  final RelativeLayout ll=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
				  llImage.addView(ll, 0);
				  LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(CommUtil.dip2px(context, 72), CommUtil.dip2px(context, 72));
				  params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
				  ll.setLayoutParams(params);
				  profile.setId(String.valueOf(itemId));
				  lHashMap.put(String.valueOf(itemId), ll);
				  imgcount++;
				  ll.setTag(Integer.valueOf(itemId));
				  final String imgId=carList.get(i).getImgId();
				   ImageView iv=(ImageView) ll.findViewById(R.id.ivImg);
				  ImageLoader.getInstance().displayImage(carList.get(i).getHeadImg(),iv);
				  profile.setImgId(imgId);
				  _proFileList.add(profile);
					// Server photos are deleted on the server right away, unlike new photos, which
					// are only dropped locally.
					ll.findViewById(R.id.delete_img).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							delImage(llImage, ll,imgId);
						}
					});
					ll.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (carList != null) {
								final ArrayList<String> list = new ArrayList<String>();
								for (int i = 0; i < carList.size(); i++) {
									String url = carList
											.get(i).getOrientHeadImg();
									list.add(url);
								}
								// The full-size list is reversed and pos mirrored, so the pager
								// opens on the tapped image: with three images, pos 0 gives
								// position |0 - 2| = 2, where reversing put the first image.
								Collections.reverse(list);
								Intent i = new Intent(context,ImagePagerActivity.class);
								i.putExtra("position", Math.abs(pos - (list.size() - 1)));
								i.putExtra("picList", list);
								startActivity(i);
								
							}
						}
					});
					itemId++;
			 }
			 // Eight photos make nine children, so the add button is hidden.
			 if(llImage.getChildCount()==9){
					addPic.setVisibility(View.GONE);
				}
			 
		}
		/**
		 * Asks the server to delete one photo by its id; user id and token are added only when
		 * logged in. Only on ack "200" is the tile removed, the add button shown again at eight or
		 * fewer children, and the id dropped from _proFileList; another reply only closes the
		 * dialog and leaves state as it was. The broadcast tells listeners the data changed.
		 */
		protected void delImage(final LinearLayout imageContainer,final RelativeLayout ll, final String imgId) {
			showProgressDialog("删除图片中...");
			RequestVo vo = new RequestVo();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestUrl = "user/delCarImgFile";
			vo.jsonParser = new CommonParser();
			vo.context = context;
			vo.requestDataMap.put("LocateCity", Engine.getInstance().getLocationCity(context));
			if (Engine.getInstance().isLogined(context)) {
				vo.requestDataMap.put("userId",Engine.getInstance().getUserId(context));
				vo.requestDataMap.put("token", Engine.getInstance().getToken(context));
			}
			vo.requestDataMap.put("headImgId", imgId);
			getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject,	boolean paramBoolean) {

					closeProgressDialog();
					if (paramObject instanceof Common) {
						Common common = (Common) paramObject;
						if ("200".equals(common.getAck())) {
							llImage.removeView(ll);
							if(llImage.getChildCount()<=8)
								addPic.setVisibility(View.VISIBLE);
							removeProfile(imgId);
							CommUtil.showToastMessage(context, "删除图片成功");
							sendBroadcast(new Intent("update_broadcast"));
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
		 * Drops from _proFileList the profiles whose imgId matches, so parseToJson no longer sends
		 * that id; null or empty ids return at once.
		 */
		protected void removeProfile(final String imgId) {
			if(imgId==null||imgId.equals(""))
				return;
			for(int i=0;i<_proFileList.size();i++)
				if(imgId.equals(_proFileList.get(i).getImgId()))
				   _proFileList.remove(_proFileList.get(i));
		}
		/**
		 * 处理界面初始化准备工作,
		 * 例如：获取页面传递过来的序列化值，并设置页面标题，显示状态等等
		 */
		private void handlePrepare(){
			// 设置标题栏中间标题文字
			((TextView) findViewById(R.id.title_tv)).setText("编辑资料");
			back.setVisibility(View.VISIBLE);
			info=(UserInfo) getIntent().getSerializableExtra("info");
		}
		/**
		 * Builds the profileList parameter from the non-null imgIds in _proFileList: ids 7 and 9
		 * give {"imgList":[{"imgId":"7"},{"imgId":"9"}]}. An empty list gives an empty string,
		 * which submitContent leaves out of the request.
		 */
		public String parseToJson(){
			String array="";
			String profileList="";
			if(_proFileList.size()>0){
				for(int i=0;i<_proFileList.size();i++){
					if(_proFileList.get(i).getImgId()!=null){
					array+="{\"imgId\":\""+_proFileList.get(i).getImgId()+"\"}";
					if(i!=_proFileList.size()-1)
						array+=",";
					}
				}
				profileList="{\"imgList\":["+array+"]}";
				return profileList;
			}else
				return profileList;
		}
		/**
		 * Posts the edited form on the main thread, reached from message 100 after the handler has
		 * shown its own progress dialog. On ack "200" it broadcasts the update, returns result
		 * code 100 to the caller and finishes.
		 */
		private void submitContent(final String content) {
			String profileList=parseToJson();
			RequestVo vo = new RequestVo();
			vo.requestUrl = "user/modifyTrainerInfo";
			vo.context = context;
			vo.jsonParser = new CommonParser();
			Engine engine = Engine.getInstance();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("token", engine.getToken(context));
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));
			// Appending through StringBuilder turns a null area or city into the text "null"
			// rather than leaving the parameter out.
			vo.requestDataMap.put("trainDistrict", new StringBuilder().append(area).toString());
			vo.requestDataMap.put("trainCity", new StringBuilder().append(city).toString());
			vo.requestDataMap.put("trainType", new StringBuilder().append(serviceType).toString());
			// The pass rate is entered as a percent, so "85" becomes 0.85; text that does not
			// parse leaves 0, which is then sent.
			double doubleRate=0;
			try{
			doubleRate=Double.parseDouble(passRate)/100;
			}catch (Exception e) {
			}
			// Values above 100% are refused, and the progress dialog opened by the handler is closed.
			if(doubleRate>1){
				closeProgressDialog();
				CommUtil.showToastMessage(this, "请输入正确的通过率");
			}else{
				vo.requestDataMap.put("passrate", new StringBuilder().append(doubleRate).toString());
				vo.requestDataMap.put("carDes", carDes);
				vo.requestDataMap.put("trainPlace", trainPlace);
				vo.requestDataMap.put("trainDes", trainDes);
				if(!"".equals(profileList)&&profileList!=null)
					vo.requestDataMap.put("profileList", profileList);
				getDataFromServer(vo, new DataCallback<Object>() {

					@Override
					public void processData(Object paramObject,	boolean paramBoolean) {
						closeProgressDialog();
						if (paramObject instanceof Common) {
							Common common = (Common) paramObject;
							if ("200".equals(common.getAck())) {
								CommUtil.showToastMessage(context, "修改资料成功");
								sendBroadcast(new Intent("update_broadcast"));
								setResult(100);
								finish();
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
		}
		/**
		 * Handles three requests: 10 for the city picker, 2000 for the gallery picker and CAMERA
		 * for the camera. City results are read whenever data is present, whatever the result
		 * code.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode==10){
				if(data!=null){
					 this.province=data.getStringExtra("province");
					 this.city=data.getStringExtra("city");
					 this.area=data.getStringExtra("area");
					 TextView province_city=(TextView)findViewById(R.id.province_city_tv);
					 province_city.setText(new StringBuilder().append(province).append(city).append(area).toString());
				 }
			}else if (data != null){
				if(requestCode==2000){
					Bundle bundle=data.getExtras();
					if(bundle!=null){
						 ArrayList<String> listfile=bundle.getStringArrayList("files");
						 // Each picked path becomes a tile and a pHashMap entry with no imgId yet,
						 // so it is uploaded on the next submit.
						 for(int i=0;i<listfile.size();i++){
							 Profile profile=new Profile();
							  profile.setPath(listfile.get(i));
							  final RelativeLayout ll=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
							  llImage.addView(ll,0);
							  LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(CommUtil.dip2px(context, 72), CommUtil.dip2px(context, 72));
							  params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
							  ll.setLayoutParams(params);
							  profile.setId(String.valueOf(itemId));
							  lHashMap.put(String.valueOf(itemId), ll);
							  pHashMap.put(String.valueOf(itemId), profile);
							  imgcount++;
							  File file=new File(listfile.get(i));
							  ImageView ivImg=(ImageView) lHashMap.get(profile.getId()).findViewById(R.id.ivImg);
							  // The thumbnail is decoded at 70 by 70 instead of loading the full
							  // image into the tile.
							  Bitmap bitmap=CommUtil.getImageThumbnail(listfile.get(i), 70,70);
							  ivImg.setImageBitmap(bitmap);
							  ll.setTag(Integer.valueOf(itemId));
							  ll.findViewById(R.id.delete_img).setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									llImage.removeView(ll);
									if(llImage.getChildCount()<=8)
										addPic.setVisibility(View.VISIBLE);
									// The tag is the itemId given at creation, so its string form
									// is the key in both maps; removing both entries keeps this
									// photo out of the next upload run.
									String imgId=String.valueOf((Integer)ll.getTag());
					      			   lHashMap.remove(imgId);
					      			   pHashMap.remove(imgId);
								}
							});
							// A new photo has no server copy yet, so the viewer opens its local
							// file path from pHashMap.
							ll.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent=new Intent(context, SingleBigPicActivity.class);
									String imgId=String.valueOf(( Integer)arg0.getTag());
									intent.putExtra("imagePath", pHashMap.get(imgId).getPath());
									startActivity(intent);
									overridePendingTransition(R.anim.shrink_fade_in,R.anim.shrink_fade_out);
								}
							});
							itemId++;
						 }
						 // Checked once after all picked files are added; the picker is told the
						 // current count and the cap of eight, which keeps the total within nine
						 // children.
						 if(llImage.getChildCount()==9){
								addPic.setVisibility(View.GONE);
							}
						return;
					}
				}
			}else{
				// This branch is reached only when data is null, which is how the camera returns
				// when EXTRA_OUTPUT was set, or when it was cancelled. The photo is read from
				// photoUri.
				if(requestCode==CAMERA&&resultCode==RESULT_OK){
					// The camera tile is built like a gallery tile; its path comes from photoUri,
					// since the camera wrote the file there instead of returning data.
					Profile profile=new Profile();
					String path=photoUri.getPath();
					profile.setPath(path);
					final RelativeLayout ll=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
					  llImage.addView(ll,0);
					  LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(CommUtil.dip2px(context, 72), CommUtil.dip2px(context, 72));
					  params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
					  ll.setLayoutParams(params);
					  profile.setId(String.valueOf(itemId));
					  lHashMap.put(String.valueOf(itemId), ll);
					  pHashMap.put(String.valueOf(itemId), profile);
					  imgcount++;
					  ImageView ivImg=(ImageView) lHashMap.get(profile.getId()).findViewById(R.id.ivImg);
					  Bitmap bitmap=CommUtil.getImageThumbnail(path, 70,70);
					  ivImg.setImageBitmap(bitmap);
					  ll.setTag(Integer.valueOf(itemId));
					  ll.findViewById(R.id.delete_img).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							llImage.removeView(ll);
							if(llImage.getChildCount()<=8)
								addPic.setVisibility(View.VISIBLE);
							String imgId=String.valueOf((Integer)ll.getTag());
			      			   lHashMap.remove(imgId);
			      			   pHashMap.remove(imgId);
						}
					});
					ll.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(context, SingleBigPicActivity.class);
							String imgId=String.valueOf(( Integer)arg0.getTag());
							intent.putExtra("imagePath", pHashMap.get(imgId).getPath());
							startActivity(intent);
							
						}
					});
					itemId++;
					if(llImage.getChildCount()==9){
						addPic.setVisibility(View.GONE);
					}
				}
			}
		}
		/**
		 * Set by takePhotos and read when the camera returns; it is saved and restored with the
		 * instance state.
		 */
		Uri photoUri;

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putParcelable("photoUri", photoUri);
		}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		/**
		 * Starts the camera and has it write to a timestamped file. photoUri must survive until
		 * onActivityResult reads it, so it is kept in the saved instance state.
		 */
		private void takePhotos(){
			// Photos go to a trainer/Cache/upload folder on external storage, which is created on
			// first use.
			File dir=new File(Environment.getExternalStorageDirectory()+"/trainer/Cache/upload");
			if(!dir.exists())
				dir.mkdirs();
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file is named after the capture time to the second.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
			String filename=sdf.format(new Date());
			File filePic=new File(dir,filename);
			photoUri=Uri.fromFile(filePic);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("orientation", 0);
			startActivityForResult(intent, CAMERA);
		}
		/**
		 * Shows a small popup under the given text view, offset by half the screen width minus
		 * half the popup width from the anchor's left edge. Picking an option sets serviceType to
		 * 1 or 2 and updates the text. The back key dismisses it, and the touch interceptor
		 * returns false so touches are handled as usual.
		 */
		private void showPoppupSelectTraingingKind(TextView v){
		    	View vPopWindow = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.popup_select_trainging_kind, null);
				View parent = LayoutInflater.from(this).inflate(R.layout.ed_trainer_info_layout, null);
				ScreenTools tools = ScreenTools.instance(this);
				final PopupWindow popWindow = new PopupWindow(vPopWindow,	tools.dip2px(110), tools.dip2px(110), true);
				popWindow.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.popuwindow_bg));
				WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int xpos = manager.getDefaultDisplay().getWidth() / 2- popWindow.getWidth() / 2;
				popWindow.showAsDropDown(v, xpos, 0);
				// 让弹窗内容获得焦点，以便响应返回键关闭
				vPopWindow.setFocusable(true);
				popWindow.setTouchable(true);
				vPopWindow.setFocusableInTouchMode(true);
				vPopWindow.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							popWindow.dismiss();
							return true;
						}
						return false;
					}
				});
				popWindow.setTouchInterceptor(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});	
				vPopWindow.findViewById(R.id.c1).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						serviceType=1;
						v.setText("c1自动挡");
						popWindow.dismiss();
					}
				});
				vPopWindow.findViewById(R.id.c2).setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View arg0) {
						serviceType=2;
						v.setText("c2手动挡");
						popWindow.dismiss();
					}
				});
				
			}
		    /**
		     * Opens a date picker seeded from the textView's tag, a Long in seconds. Zero means no
		     * date yet, so today from Calendar is used with MyDatePickerDialog. A non-zero time is
		     * formatted as yyyy-MM-dd and split by character position: 0 to 4 for the year, 5 to 7
		     * for the month and 8 to 10 for the day.
		     */
		    private void shoWDatePickerDialog(final TextView textView){
		 		Calendar calendar = Calendar.getInstance();
		 		Dialog dialog;
		 			long time=(Long) textView.getTag();
		 			if(time!=0){
		 				String vDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date(time*1000));
		 				int year=Integer.parseInt(vDate.subSequence(0, 4).toString());
		 				int month=Integer.parseInt(vDate.subSequence(5, 7).toString());
		 				int day=Integer.parseInt(vDate.subSequence(8, 10).toString());
		 				dialog=new DatePickerDialog(this,new MyDatasetListener(textView),year,month,day);
		 			}else{
		 				dialog=new MyDatePickerDialog(this,new MyDatasetListener(textView),calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		 				}
		 			dialog.show();
			}
		    
		    /**
		     * Shows a full-width bottom popup offering camera, gallery or cancel; the first two
		     * dismiss the popup before starting their activity, and back also dismisses it.
		     */
		    private void showPopupWindow(final Context context) {
		    	   View parent = LayoutInflater.from(this).inflate(R.layout.ed_trainer_info_layout, null);

		    	   View vPopWindow = ((LayoutInflater) context
		    	     .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		    	     .inflate(R.layout.layout_ppwindows_modifyheadimg, null, false);
		    	   final PopupWindow popWindow = new PopupWindow(vPopWindow,
		    	     ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);// 后两个参数是用来设置窗口大小的
		    	   Button btnTakePhone = (Button) vPopWindow.findViewById(R.id.btnTakePhone);
		    	   btnTakePhone.setOnClickListener(new OnClickListener() {
		    	    @Override
		    	    public void onClick(View v) {
		    	     if (popWindow != null)
		    	      popWindow.dismiss();
		    	     takePhotos();
		    	    }
		    	   });
		    	   Button btnSelectPhoto = (Button) vPopWindow.findViewById(R.id.btnSelectPhoto);
		    	   btnSelectPhoto.setOnClickListener(new OnClickListener() {
		    	    @Override
		    	    public void onClick(View v) {
		    	     if (popWindow != null)
		    	      popWindow.dismiss();
		    	     
		    	     Intent intent=new Intent();
		    	     intent.setClass(EditInfoActivity.this, ImgFileListActivity.class);
		    	     // picNo passes the current photo count (child count minus one) and maxPicNum
		    	     // caps the total at eight.
		    	     intent.putExtra("picNo", llImage.getChildCount()-1);
		    	     intent.putExtra("maxPicNum", 8);		    	     
		    	     startActivityForResult(intent, 2000);
		    	    }
		    	   });
		    	   Button btnCancle = (Button) vPopWindow.findViewById(R.id.btnCancle);
		    	   btnCancle.setOnClickListener(new OnClickListener() {
		    	    @Override
		    	    public void onClick(View v) {
		    	     // 销毁弹出框
		    	     popWindow.dismiss();
		    	    }
		    	   });

		    	   popWindow.setAnimationStyle(R.style.PopupAnimation);
		    	   // A semi-transparent dark background for the popup.
		    	   ColorDrawable dw = new ColorDrawable(0x90000000);
		    	   popWindow.setBackgroundDrawable(dw);

		    	   // 设置好参数之后再show
		    	   popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		    	   // 让弹窗内容获得焦点，以便响应返回键关闭
		    	   vPopWindow.setFocusable(true);
		    	   vPopWindow.setFocusableInTouchMode(true);
		    	   vPopWindow.setOnKeyListener(new OnKeyListener() {
		    	    @Override
		    	    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	     if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	      popWindow.dismiss();
		    	      return true;
		    	     }
		    	     return false;
		    	    }
		    	   });
		    	  
		    	  }
		  /**
		   * Uploads one compressed file. On success it records the returned id on the profile and
		   * adds the profile to proFileList; any other reply closes the dialog and shows the
		   * message. After every answer it compares the number of known ids with the photo count
		   * and deletes the compressed file.
		   */
		  private void uploadImg(final String content,final String filePath,final Profile profile){
			  FileUploadParser parser = new FileUploadParser();
				RequestVo vo = new RequestVo();
				vo.requestUrl = "user/uploadCarImgFile";
				vo.context = context;
				vo.file = new File(filePath);
				vo.jsonParser = parser;
				Engine engine = Engine.getInstance();
				vo.requestDataMap = new HashMap<String, String>();
				vo.requestDataMap.put("token", engine.getToken(context));
				vo.requestDataMap.put("userId",engine.getUserId(context));
				
				getDataFromServer(vo, new DataCallback<Object>() {

					@Override
					public void processData(Object paramObject,	boolean paramBoolean) {
						if (paramObject instanceof FileUpload) {
							FileUpload headImg = (FileUpload) paramObject;
							profile.setImgId(headImg.getFileUploadId());
							proFileList.add(profile);
						} else {
							closeProgressDialog();
							CommUtil.showToastMessage(context, paramObject.toString());
						}
						// Example: with two server photos and three new ones, llImage has six
						// children, so count is 5. The submit fires when the third upload brings
						// proFileList to 3 (3 + 2 = 5).
						int size=proFileList.size()+_proFileList.size();
						int count=llImage.getChildCount()-1;
						
						// A failed upload never adds to proFileList, so size stays below count and
						// the form is not submitted; the progress dialog is closed so that it can
						// be submitted again.
						if(size==count){
							Message msg=new Message();
							Bundle bundle=new Bundle();
							bundle.putString("content", content);
							msg.setData(bundle);
							msg.what=100;
							handler.sendMessage(msg);
							// This runs before message 100 is handled, because both run on the
							// main thread and the message waits in the queue, so parseToJson in
							// submitContent already sees the new ids.
							_proFileList.addAll(proFileList);
						}
						PictureCompress.deleteFile(new File(filePath));
					}
				
					@Override
					public void processView() {
						closeProgressDialog();
					}
				});
				
		  }
			/**
			 * Created as a field on the main thread, so messages sent from the compression thread
			 * are handled on the UI thread. Message 100 submits the form, 200 uploads one photo
			 * and 300 reports a storage failure.
			 */
			private Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what){
					case 100:
						String content=msg.getData().getString("content");
						Log.d("Result","QQ2:"+content);
						showProgressDialog("正在上交开班资料");
						submitContent(content);
						break;
					case 200:
						Bundle bundle=msg.getData();
						// The 200 bundle carries no "content" key, so content2 is null.
						String content2=bundle.getString("content");
						String filePath=bundle.getString("filePath");
						Profile profile=(Profile) bundle.getSerializable("profile");
						// An exception while starting the upload is shown as the storage toast.
						try{
							uploadImg(content2,filePath, profile);
						}catch(Exception e){
							Toast.makeText(EditInfoActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT).show();
						}
						break;
					// Sent by the compression thread when a photo has no path or cannot be
					// compressed; it closes the dialog opened on submit.
					case 300:
						closeProgressDialog();
						Toast.makeText(EditInfoActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT).show();
					}
				}
				
			};

}
