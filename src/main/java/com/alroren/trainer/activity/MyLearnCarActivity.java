/*
 * Shows the details of one order: the student's avatar, name and distance, the service type and
 * class, prices, order and pay times, booked lesson slots, and the student's real name, ID number
 * and message. It also offers buttons to chat with or phone the student. loadViewLayout reads the
 * order id from the launching intent and sends a request to "order/getOrderDetail". The parsed
 * OrderInfo reaches processData, which fills the views and stores the student's id, nickname,
 * avatar and phone number in fields. onClick later reads those fields, so the chat and call
 * actions rely on the response having been handled first.
 */
package com.alroren.trainer.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.OrderInfoParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.vo.Friend;
import com.alroren.trainer.vo.OrderInfo;
import com.alroren.trainer.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Overrides BaseActivity's hook methods. The callback in getOrderDetail writes into the view
 * fields that findViewById assigns, so those fields must be set before any response is processed.
 */
public class MyLearnCarActivity extends BaseActivity implements GlobalConstant {
	private ImageView ivBack;
	private TextView tvTitle;
	private CircularImage headImg;
	private TextView tvName,tvDistants,driverWay,trainerType,serverWay;
	private TextView tvClass,tvAddress,tvPrice,orderNum,orderTime,payTime,tvDurtion,classNum,tvClassTime,tvTotal;
	private TextView tvLearnerName,tvLearnerCard,tvLearnerMsg;
	private LinearLayout ll_call,ll_send_msg,hourClass,durtionTime;
	private ImageLoader imageLoader;
	private Engine engine ;
	/**
	 * Taken from the "orderId" intent extra and sent to the server as the order to look up.
	 */
	private String orderId;
	/**
	 * Filled only by the response callback and read by onClick; until a response arrives they keep
	 * their default null.
	 */
	private String studyInfoUserId,StudyInfoNickName,StudyInfoHeadImg,studyPhoneNum;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_learn_car);
		engine = Engine.getInstance();
		orderId  = getIntent().getStringExtra("orderId");
		imageLoader = ImageLoader.getInstance();
		// Starts the request right after the content view is set; the results are shown later by
		// the callback below.
		getOrderDetail(orderId);
		
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		headImg = (CircularImage) findViewById(R.id.headImg);
		tvName =(TextView) findViewById(R.id.tvName);
		tvDistants = (TextView) findViewById(R.id.tvDistants);
		driverWay = (TextView) findViewById(R.id.driverWay);
		trainerType = (TextView) findViewById(R.id.trainerType);
		serverWay = (TextView) findViewById(R.id.serverWay);
		tvClass = (TextView) findViewById(R.id.tvClass);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		orderNum = (TextView) findViewById(R.id.orderNum);
		orderTime = (TextView) findViewById(R.id.orderTime);
		payTime = (TextView) findViewById(R.id.payTime);
		tvDurtion = (TextView) findViewById(R.id.tvDurtion);
		tvClassTime = (TextView) findViewById(R.id.tvClassTime);
		classNum = (TextView) findViewById(R.id.classNum);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvLearnerName = (TextView) findViewById(R.id.tvLearnerName);
		tvLearnerCard = (TextView) findViewById(R.id.tvLearnerCard);
		tvLearnerMsg = (TextView) findViewById(R.id.tvLearnerMsg);
		
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_send_msg = (LinearLayout) findViewById(R.id.ll_send_msg);
		durtionTime=(LinearLayout) findViewById(R.id.durtionTime);
		hourClass=(LinearLayout) findViewById(R.id.hourClass);
	}
	
	/**
	 * 请求服务器数据
	 * @param orderId
	 */
	private void getOrderDetail(String orderId){
		RequestVo requestVo =new RequestVo();		
		requestVo.requestUrl = "order/getOrderDetail";
		requestVo.context = context;
		requestVo.jsonParser = new OrderInfoParser();
		requestVo.requestDataMap = new HashMap<String, Object>();
		// Every request carries the token, user id, order id and located city, each taken from
		// Engine for this activity.
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("orderId", orderId);
		requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		// The parser turns the reply into an OrderInfo; any other object is treated as an error
		// and shown as a toast.
		super.getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// instanceof is also false for null, so only a parsed order reaches the view
				// updates.
				if(paramObject instanceof OrderInfo){		
					OrderInfo orderInfo = (OrderInfo)paramObject;
					//更改界面的数值,头像，姓名，距离，车型，培训方式，价格，时间，时长，费用，订单号，下单时间，支付时间，我是学员[姓名，身份证，留言], 						                          
					imageLoader.displayImage(orderInfo.getStudyInfo().getHeadImg(), headImg);
					tvName.setText(orderInfo.getStudyInfo().getNickName());
					
					// -1 means no distance is known and the view is hidden. Above 1000 the value
					// is divided by 1000 and shown as KM, so 2500 gives 2500/1000 with "KM". 1000
					// itself is not above 1000 and shows as "1000M".
					if(orderInfo.getDistance()!=-1){//如果距离是-1，那么不显示，如果大于1000为公里
						if (orderInfo.getDistance()>1000) {
							tvDistants.setText(orderInfo.getDistance()/1000+"KM");
						}else{
							tvDistants.setText(orderInfo.getDistance()+"M");
						}
					}else{
						tvDistants.setVisibility(View.GONE);
					}
					
					// 600 and 700 are the two hour-class types named in the chain below. Only
					// these show a unit price per hour together with the quantity and subtotal
					// row.
					if(orderInfo.getServiceType()==600||orderInfo.getServiceType()==700){//如果是小时班，那么出现价格/小时。
						tvPrice.setText("￥"+orderInfo.getStudyInfo().getClassInfo().getPrice());//小时班必须显示单价
						tvClassTime.setText("/小时");
						hourClass.setVisibility(View.VISIBLE);//小时班显示数量，小计。
						// The count is the number of hours bought, shown beside the unit price.
						classNum.setText("数量："+orderInfo.getCount());
						// The subtotal is what the user paid plus the bonus. The same sum is the
						// total shown for other service types in the else branch below.
						tvTotal.setText("￥"+(orderInfo.getUserPayPrice()+orderInfo.getBonus()));//小计=用户支付的钱+优惠金额
					}else{
						// Other types hide the quantity row and put the order total in the price
						// field instead.
						hourClass.setVisibility(View.GONE);
						tvPrice.setText("￥"+(orderInfo.getUserPayPrice()+orderInfo.getBonus()));//非小时班显示订单总额
					}
					tvAddress.setText(orderInfo.getDistrict());
					orderNum.setText(orderInfo.getOut_trade_no());
					// The pay time and order date arrive as strings of epoch seconds, so they are
					// multiplied by 1000 for Date. For example, "1500000000" becomes 1500000000000
					// ms. An order not paid yet has no pay time, and its field stays empty.
					if(!TextUtils.isEmpty(orderInfo.getPayTime())){
						// When the pay time is empty, the pay-time view keeps whatever text the
						// layout gives it.
						String datePay = DateUtil.getMindFormatDate(new Date(Long.parseLong(orderInfo.getPayTime())*1000));
						payTime.setText(datePay);
					}
					String dateOrder = DateUtil.getMindFormatDate(new Date(Long.parseLong(orderInfo.getDateLine())*1000));
					orderTime.setText(dateOrder);
					studyPhoneNum=orderInfo.getStudyPhoneNum();
					//有学习时间时，显示第一段的日期及每段一小时的时间范围
					if(orderInfo.getLearnTimeList()!=null&&!orderInfo.getLearnTimeList().toString().equals("[]")){
						durtionTime.setVisibility(View.VISIBLE);
						ArrayList<String> list =new ArrayList<String>();
						for(int i = 0 ;i<orderInfo.getLearnTimeList().size();i++){
							String date;
							String date1;
							String date2;
								SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
								 date1 = sdf.format(new Date(Long.parseLong(orderInfo.getLearnTimeList().get(i).getStartTime())*1000));//初始化Date
								 // Each slot is shown as one hour from its start: a start at 09:00
								 // gives "09:00~10:00". Both times are formatted in the device's
								 // default time zone.
								 date2 = sdf.format(new Date(Long.parseLong(orderInfo.getLearnTimeList().get(i).getStartTime())*1000+3600*1000));
							 date = date1+"~" +date2;
							 list.add(date);
						}
						
						SimpleDateFormat sdf1=new SimpleDateFormat("yyyy/MM/dd");
						// Only the first slot's day is shown, so every slot is shown under that
						// single date.
						Date date3 = new Date(Long.parseLong(orderInfo.getLearnTimeList().get(0).getStartTime())*1000);//初始化Date
						// list.toString() gives "[09:00~10:00, 14:00~15:00]". The substring drops
						// the brackets, so the text becomes the date, a tab, then "09:00~10:00,
						// 14:00~15:00".
						tvDurtion.setText(sdf1.format(date3)+"	"+list.toString().substring(1, list.toString().lastIndexOf("]")));
					}else{
						durtionTime.setVisibility(View.GONE);
					}
					
					// A train type other than 1 or 2 leaves both views with their layout text.
					if(orderInfo.getTrainType()==1){
						trainerType.setText("C1");
						driverWay.setText("C1手动档");
					}else if(orderInfo.getTrainType()==2){
						trainerType.setText("C2");
						driverWay.setText("C2自动档");
					}
					
					// Each service code sets the service mode and the class name. A code not
					// listed here leaves both views unchanged.
					if(orderInfo.getServiceType()==0){//自学直考
						serverWay.setText("自学直考");
						tvClass.setText("普通班");
					}else if(orderInfo.getServiceType()==100){
						serverWay.setText("自学直考");
						tvClass.setText("VIP班");
					}else if(orderInfo.getServiceType()==200){//全包
						serverWay.setText("全包");
						tvClass.setText("本地普通班");
					}else if(orderInfo.getServiceType()==300){
						serverWay.setText("全包");
						tvClass.setText("本地VIP班");
					}else if(orderInfo.getServiceType()==400){
						serverWay.setText("全包");
						tvClass.setText("外地普通班");
					}else if(orderInfo.getServiceType()==500){
						serverWay.setText("全包");
						tvClass.setText("外地VIP班");
					}else if(orderInfo.getServiceType()==600){//小时班
						serverWay.setText("小时班");
						tvClass.setText("科目二");
					}else if(orderInfo.getServiceType()==700){
						serverWay.setText("小时班");
						tvClass.setText("科目三");
					}
					
					// The id, nickname and avatar are kept so the chat button can build a Friend
					// from them.
					studyInfoUserId=orderInfo.getStudyInfo().getUserId();//获取学员的userId,如果点击去聊天界面，需要传递userId
					StudyInfoNickName=orderInfo.getStudyInfo().getNickName();
					StudyInfoHeadImg=orderInfo.getStudyInfo().getHeadImg();
					tvLearnerName.setText("姓名："+orderInfo.getStudyRealName());
					tvLearnerCard.setText("身份证："+orderInfo.getStudyIdNum());
					tvLearnerMsg.setText("留言："+orderInfo.getStudyMessage());
				}else{
					// The error object's toString() is the toast text.
					CommUtil.showToastMessage(MyLearnCarActivity.this, paramObject.toString());
				}
				
			}

			@Override
			public void processView() {
				
			}
			
		});
	}
	
	@Override
	protected void processLogic() {
		tvTitle.setText("我的学车");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		// The activity itself is the listener for all three views, and onClick tells them apart by
		// view id.
		ivBack.setOnClickListener(this);
		ll_call.setOnClickListener(this);
		ll_send_msg.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View paramView) {
		switch(paramView.getId()){
			case R.id.back_img:
				finish();
			break;
			case R.id.ll_send_msg://发送消息
				// ChatActivity receives the student as a Friend under the "friend" extra, built
				// from the fields saved by the response callback.
				Intent intent = new Intent(MyLearnCarActivity.this,ChatActivity.class);
				Friend friend = new Friend();
				friend.setUserId(studyInfoUserId);
				friend.setUserName(StudyInfoNickName);
				friend.setHeadImg(StudyInfoHeadImg);
				intent.putExtra("friend", friend);
				startActivity(intent);
				
			break;
			case R.id.ll_call://拨打电话，通过意图
				// ACTION_DIAL opens the dialer with the number (ACTION_CALL needs the call
				// permission, which the app does not have). Before the order loads, or without a
				// number, nothing is dialled.
				if(!TextUtils.isEmpty(studyPhoneNum)){
					Intent intentCall = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+studyPhoneNum));
					startActivity(intentCall);
				}
			break;
		}
	}

}
