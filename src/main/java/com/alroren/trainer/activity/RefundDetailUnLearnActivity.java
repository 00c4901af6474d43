package com.alroren.trainer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.RefundInfoParser;
import com.alroren.trainer.photoview.image.ImagePagerActivity;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.view.HorizontalListView;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.Pic;
import com.alroren.trainer.vo.RefundInfo;
import com.alroren.trainer.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one refund request to the coach: the buyer's request, the coach's refusal if any, and the
 * platform's ruling if any. From here the coach can agree to the refund or ask customer service to
 * step in.
 */
public class RefundDetailUnLearnActivity extends BaseActivity{
	private Engine engine;
	private ImageView ivBack;
	private TextView tvTitle;
	private Button refundBtn;
	private Button argeeBtn;
	private String orderId;
	private TextView applyTime;
	private TextView dealTime;
	private TextView resultTime;
	private TextView refundType;
	private TextView refundPrice;
	private TextView refundReason;
	private TextView refundComment;
	private TextView sellerResult;
	private TextView comeInWallet;
	private TextView sellerComment;
	private TextView tvStep1;
	private TextView tvStep2;
	private TextView tvStep3;
	private TextView waitSeller;
	private TextView tips1;
	private TextView tips2;
	private TextView tips3;
	private int orderStatus;
	private int serviceOrMail;
	private ArrayList<Pic> pics;
	private ArrayList<Pic> pics1;
	private Button CS_Involved;
	private View viewLine1;
	private HorizontalListView buyerRequestList;
	private HorizontalListView sellerRepliesList;
	private RelativeLayout rlayout2;
	/**
	 * 买家退款图片adapter
	 */
	private RefundDetailAdapter adapter;
	private RefundDetailAdapterOne adapterOne;
	private RelativeLayout rl_button;
	private LinearLayout linear;
	private int fragmentIndex;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_refund_detail_unlearn);
	}
	@Override
	protected void findViewById() {
		ivBack = (ImageView) this.findViewById(R.id.back_img);
		tvTitle = (TextView) this.findViewById(R.id.title_tv);
		refundBtn = (Button) this.findViewById(R.id.refundBtn);
		argeeBtn = (Button) this.findViewById(R.id.argeeBtn);
		linear = (LinearLayout) this.findViewById(R.id.linear);
		applyTime = (TextView) this.findViewById(R.id.applyTime);
		dealTime = (TextView) this.findViewById(R.id.dealTime);
		resultTime = (TextView) this.findViewById(R.id.resultTime);
		refundType = (TextView) this.findViewById(R.id.refundType);
		refundPrice = (TextView) this.findViewById(R.id.refundPrice);
		refundReason = (TextView) this.findViewById(R.id.refundReason);
		refundComment = (TextView) this.findViewById(R.id.refundComment);
		sellerResult = (TextView) this.findViewById(R.id.sellerResult);
		comeInWallet = (TextView) this.findViewById(R.id.comeInWallet);
		sellerComment = (TextView) this.findViewById(R.id.sellerComment);
		
		tvStep1 =  (TextView) this.findViewById(R.id.tvView);
		tvStep2 =  (TextView) this.findViewById(R.id.tvView1);
		tvStep3 =  (TextView) this.findViewById(R.id.tvView2);
		
		waitSeller = (TextView) this.findViewById(R.id.waitSeller);//等待...
		tips3 = (TextView) this.findViewById(R.id.tips3);
		tips2 = (TextView) this.findViewById(R.id.tips2);
		tips1 = (TextView) this.findViewById(R.id.tips1);
		buyerRequestList = (HorizontalListView) this.findViewById(R.id.buyerRequestList);
		sellerRepliesList = (HorizontalListView) this.findViewById(R.id.sellerRepliesList);
		CS_Involved = (Button) this.findViewById(R.id.CS_Involved);
		viewLine1 = this.findViewById(R.id.viewLine1);
		rlayout2 = (RelativeLayout) this.findViewById(R.id.rlayout2);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		case R.id.refundBtn:
			Intent intent = new Intent(RefundDetailUnLearnActivity.this,RefusedRefundActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("type", getIntent().getIntExtra("type", 5));
			startActivityForResult(intent, 100);
			break;
		case R.id.argeeBtn:
			RefundProductBySeller(orderId);
			break;
		case R.id.CS_Involved:
			inviteJugeRefund(orderId);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned Intent is read. A cancelled child that returns no data is skipped.
		// A refusal (resultCode 100) reloads the details so that it shows in the coach step.
		if(null != data){
			String status = data.getStringExtra("status");
			if(resultCode == 100){
				getRefundDetail(orderId);
			}
		}
	}
	/**
	 * This handler ignores every message it receives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	
	/**
     * 获取退款详情
     * 参数 userId int
     * 参数 token string
     * 参数 orderId int
     * 参数 LocateCity string
     * 返回对象 RefundInfo
     */
    private void getRefundDetail(String orderId){

        showProgressDialog("正在加载...");

        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "refund/getRefundDetail";
        requestVo.context = this;
        requestVo.jsonParser = new RefundInfoParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", engine.getUserId(RefundDetailUnLearnActivity.this));
        requestVo.requestDataMap.put("token", engine.getToken(RefundDetailUnLearnActivity.this));
        requestVo.requestDataMap.put("orderId", orderId);
        requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(RefundDetailUnLearnActivity.this));
        super.getDataFromServer(requestVo, new DataCallback<Object>() {

            //解析数据
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
            	closeProgressDialog();
                if (paramObject instanceof RefundInfo) {
                	RefundInfo refundInfo = (RefundInfo) paramObject;
                	String status = refundInfo.getStatus();
    				// Integer.parseInt throws NumberFormatException if the status is null or not a
    				// plain integer, so the server must always send a numeric status.
    				int refundStatus = Integer.parseInt(status);
    				// The same rule applies to the service type: a null or non-numeric value ends
    				// the callback here with an exception.
    				int serviceType = Integer.parseInt(refundInfo.getServiceType());
                	RefundInfo.BuyerRequest model = refundInfo.getBuyerRequest();
                	// A response without a buyer request leaves the learner's step unfilled, as the
                	// null check further down does.
                	if(model != null){
                		String modifyTime = model.getModifyTime();
						// The server sends seconds since the epoch, and Date wants milliseconds, so
						// the value is scaled by 1000. For example, 1400000000 becomes 1400000000000
						// ms.
						Date applyDate = new Date(Long.parseLong(modifyTime)*1000L);
						String applyTimeString = DateUtil.getMindFormatDate(applyDate);
						applyTime.setText(applyTimeString);
                	}
					
					// These two flags pick one of four layouts below. A refusal counts only when
					// it has a reason text, and a ruling counts only when it has a comment text. A
					// DealResult or SellerReplies with those fields null is treated as absent.
					Boolean hasDeal = false;
					Boolean hasSReplies = false;
					RefundInfo.DealResult dealResult = refundInfo.getDealResult();
					String dealComment = null;
					if(dealResult != null){
	                    dealComment = dealResult.getDealComment();
					}
					if(dealComment != null){
						hasDeal = true;//是否有平台处理
					}
					RefundInfo.SellerReplies sellerReplies = refundInfo.getSellerReplies();
					if(sellerReplies != null){
						if(sellerReplies.getRefuseRefundReason() != null){
							hasSReplies = true;//卖家是否拒绝退款
						}
					}
					// The learner's pictures go into adapterOne (sellerRepliesList) and the coach's
					// into adapter (buyerRequestList); a reload replaces them, and an empty strip
					// is hidden.
					pics1.clear();
					adapterOne.addMoreData(model == null ? null : model.getImgList());
					sellerRepliesList.setVisibility(pics1.isEmpty() ? View.GONE : View.VISIBLE);
					pics.clear();
					adapter.addMoreData(sellerReplies == null ? null : sellerReplies.getImgList());
					buyerRequestList.setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);
					
					// Refused and then ruled on. All three steps are shown, the refusal goes in
					// the coach fields, and the platform comment goes into comeInWallet.
					if(hasSReplies && hasDeal){
						viewLine1.setVisibility(View.VISIBLE);
						tvStep3.setVisibility(View.VISIBLE);
						rlayout2.setVisibility(View.VISIBLE);
						tvStep1.setBackgroundResource(R.drawable.refund_notice_icon);
						tvStep2.setBackgroundResource(R.drawable.refund_notice_icon);
						waitSeller.setText("教练拒绝退款");
						sellerResult.setText("拒绝退款原因："+refundInfo.getSellerReplies().getRefuseRefundReason());
						sellerComment.setText("拒绝退款说明："+refundInfo.getSellerReplies().getSellerComment());
						sellerResult.setVisibility(View.VISIBLE);
						sellerComment.setVisibility(View.VISIBLE);
						String modifyTime = sellerReplies.getModifyTime();
						// A refusal without a modify time leaves dealTime at its layout text
						// instead of failing in parseLong.
						if(null != modifyTime){
							Date dealDate = new Date(Long.parseLong(modifyTime)*1000L);
							String dealTimeString = DateUtil.getMindFormatDate(dealDate);
							dealTime.setText(dealTimeString);
						}
						comeInWallet.setText(dealComment);
					}else if(hasSReplies && !hasDeal){//卖家拒绝退款
						waitSeller.setText("教练拒绝退款");
						sellerResult.setText("拒绝退款原因："+refundInfo.getSellerReplies().getRefuseRefundReason());
						sellerComment.setText("拒绝退款说明："+refundInfo.getSellerReplies().getSellerComment());
						sellerResult.setVisibility(View.VISIBLE);
						sellerComment.setVisibility(View.VISIBLE);
						tvStep2.setBackgroundResource(R.drawable.refund_notice_icon);
						 String modifyTime = sellerReplies.getModifyTime();
						if(null != modifyTime){
							Date dealDate = new Date(Long.parseLong(modifyTime)*1000L);
							String dealTimeString = DateUtil.getMindFormatDate(dealDate);
							dealTime.setText(dealTimeString);
						}
					}else if(!hasSReplies && hasDeal){//平台处理
						tvStep2.setBackgroundResource(R.drawable.refund_notice_icon);
						tvStep2.setText("2");
						waitSeller.setText("退款结果");
						String modifyTime = dealResult.getModifyTime();
						if(null != modifyTime){
							Date dealDate = new Date(Long.parseLong(modifyTime)*1000L);
							String dealTimeString = DateUtil.getMindFormatDate(dealDate);
							dealTime.setText(dealTimeString);
						}
						sellerResult.setText(dealComment);
					}
                	  if(model != null){
                		  String moneyRefund = model.getMoneyRefund();//要退金额
                		  String moneyPayed = model.getMoneyPayed();//已付金额
                		  // The amounts are compared as text, so only an identical string counts
                		  // as a full refund. For example, "100" and "100.00" are reported as a
                		  // partial refund.
                		  if(moneyRefund.equals(moneyPayed)){
                			  refundType.setText("退款类型：全部退款");
                		  }else{
                			  refundType.setText("退款类型：退款部分款项");
                		  }
                   		  
                		  // The pattern groups by thousands and always shows two decimals. For
                		  // example, 1234567.5 becomes "1,234,567.50", and 0.5 becomes "0.50".
                		  DecimalFormat df = new DecimalFormat("###,###,##0.00");
                		  // parseDouble throws on a null or non-numeric refund amount.
                		  Double data = Double.parseDouble(refundInfo.getBuyerRequest().getMoneyRefund());
                	      refundPrice.setText("退款金额："+df.format(data)+"元");
                	      refundReason.setText("退款原因："+model.getRefundReason());
                	      refundComment.setText("退款说明："+model.getBuyerComment());
                	      // This sets the apply time again from the same modify time used above,
                	      // with a null guard this time.
                	      String modifyTime = model.getModifyTime();
                 		  if(null != modifyTime){
                 			Date applyDate = new Date(Long.parseLong(modifyTime)*1000L);
     						String applyTimeString = DateUtil.getMindFormatDate(applyDate);
                 			applyTime.setText(applyTimeString);
                		  }
                	  }
                }
            }
			@Override
			public void processView() {
				
			}
        });
    }
	/**
     * 邀请平台介入
     * 参数 userId int
     * 参数 token string
     * 参数 LocateCity
     */
    private void inviteJugeRefund(String orderId){

        showProgressDialog("正在加载...");

        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "refund/inviteJugeRefund";
        requestVo.context = this;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", engine.getUserId(RefundDetailUnLearnActivity.this));
        requestVo.requestDataMap.put("token", engine.getToken(RefundDetailUnLearnActivity.this));
        requestVo.requestDataMap.put("orderId", orderId);
        requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(RefundDetailUnLearnActivity.this));
        // This replaces the loading message shown above with a submitting message before the
        // request is sent.
        showProgressDialog("正在提交...");
        super.getDataFromServer(requestVo, new DataCallback<Object>() {

            //解析数据
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                // The dialog is closed only for a Common result. For other results, processView
                // closes it.
                if (paramObject instanceof Common) {
                	closeProgressDialog();
                	Common common = (Common) paramObject;
                	String ack = common.getAck();
                	// Only an ack of "200" counts as success. The screen closes only then, so
                	// after a failure the coach stays here and can retry.
                	if("200".equals(ack)){
                		CommUtil.showToastMessage(RefundDetailUnLearnActivity.this, "客服介入成功");
                		RefundDetailUnLearnActivity.this.finish();
                	}else{
                		CommUtil.showToastMessage(RefundDetailUnLearnActivity.this, "客服介入失败");
                	}
                }else{
                	// Any result that is not a Common is shown to the user as its toString text.
                	CommUtil.showToastMessage(RefundDetailUnLearnActivity.this, paramObject.toString());
                }
            }
            
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
    }
    /**
     * 退款 退服务
     * 
     */
    private void RefundProductBySeller(String orderId){

        showProgressDialog("正在加载...");

        RequestVo requestVo = new RequestVo();
        // A serviceOrMail of 0 refunds a course and 1 refunds a mailed product. The field is an
        // int, so it starts at 0 unless it is assigned. Any other value leaves requestUrl unset.
        if(serviceOrMail ==0){//退课程
        	  requestVo.requestUrl = "refund/refundServiceBySeller";
        }else if(serviceOrMail ==1){//退邮寄
      	  requestVo.requestUrl = "refund/refundProductBySeller";
        }
        requestVo.context = this;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", engine.getUserId(RefundDetailUnLearnActivity.this));
        requestVo.requestDataMap.put("token", engine.getToken(RefundDetailUnLearnActivity.this));
        requestVo.requestDataMap.put("orderId", String.valueOf(orderId));
        // An agree value of "1" tells the server the coach accepts the refund. This screen sends
        // no refusal.
        requestVo.requestDataMap.put("agree", "1");
        super.getDataFromServer(requestVo, new DataCallback<Object>() {

            //解析数据
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                if (paramObject instanceof Common) {
                	// As in the other requests, the progress dialog is closed only when the result
                	// is a Common, and this callback's processView is empty.
                	closeProgressDialog();
                	Common common = (Common) paramObject;
                	String ack = common.getAck();
                	if("200".equals(ack)){
                		CommUtil.showToastMessage(RefundDetailUnLearnActivity.this, "退款成功");
                	}else{
                		CommUtil.showToastMessage(RefundDetailUnLearnActivity.this, "退款失败");
                	}
                }else{
                	CommUtil.showToastMessage(RefundDetailUnLearnActivity.this, paramObject.toString());
                }
            }
            
			@Override
			public void processView() {
				
			}
        });
    }
	
		
	@Override
	protected void processLogic() {
		// The engine must be set before getRefundDetail runs, because the request reads the user
		// id, token and city through it.
		engine = Engine.getInstance();
		Intent intent = getIntent();
		// If the extra is missing, orderId is null, and that null is sent as the order parameter
		// of every request.
		orderId = getIntent().getStringExtra("orderId");
		pics = new ArrayList<Pic>();
   	    pics1 = new ArrayList<Pic>();
   	    // Each adapter holds the same list object the activity created, so addMoreData grows these
   	    // fields too.
   	    adapter = new RefundDetailAdapter(RefundDetailUnLearnActivity.this, pics);
		adapterOne = new RefundDetailAdapterOne(RefundDetailUnLearnActivity.this, pics1);
		buyerRequestList.setAdapter(adapter);
		sellerRepliesList.setAdapter(adapterOne);
		tvTitle.setText("退款详情");
		ivBack.setVisibility(View.VISIBLE);
		getRefundDetail(orderId);//获取退款详情
	}
	
	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		refundBtn.setOnClickListener(this);
		argeeBtn.setOnClickListener(this);
		CS_Involved.setOnClickListener(this);
	}
	/**
	 * 调用第三方退款接口
	 */
	private void testRefundToThirdPayTool(){

        showProgressDialog("正在加载...");

        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "common/testRefundToThirdPayTool";
        requestVo.context = this;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", engine.getUserId(RefundDetailUnLearnActivity.this));
        super.getDataFromServer(requestVo, new DataCallback<Object>() {

            //解析数据
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                if (paramObject instanceof Common) {
                	// The dialog is closed only for a Common result, and a success toast is shown
                	// without checking the ack.
                	closeProgressDialog();
                	Common common = (Common) paramObject;
                	CommUtil.showToastMessage(RefundDetailUnLearnActivity.this, "退款成功");
                }else{
                	CommUtil.showToastMessage(RefundDetailUnLearnActivity.this, paramObject.toString());
                }
            }
			@Override
			public void processView() {
				
			}
        });
    
	}
	/** 
	 * 买家退款图片adapter
	 */
	class RefundDetailAdapter extends BaseAdapter{
		private Context mContext = null;
		private ImageLoader mImageLoader = null;
		private ArrayList<Pic> picList = null;
		
		public RefundDetailAdapter(Context context,ArrayList<Pic> pics){
			this.mContext = context;
			this.picList = pics;
			mImageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position rather than a Pic, so callers of getItem get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addMoreData(List<Pic> beans) {
			// A null or empty batch adds nothing, but the views are still notified.
			if (beans != null && beans.size() != 0) {
				picList.addAll(beans);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null; 
			if (convertView == null) {  
				holder = new ViewHolder();  
				// Inflating with a null parent means the root layout parameters in img_item are
				// not applied.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.img_item, null);
	            holder.img = (ImageView) convertView.findViewById(R.id.img);
	            convertView.setTag(holder); 
	        }else{
	        	 holder = (ViewHolder) convertView.getTag();
	        }
			Pic pic = picList.get(position);
			// The full URL list is rebuilt for every row so the pager can swipe through all
			// pictures. The position tells it which one to open first.
			final ArrayList<String> list = new ArrayList<String>();
			mImageLoader.displayImage(pic.getOrientUrl(), holder.img);
			/*
			 * 存放图片链接
			 */
			for (int i = 0; i < picList.size(); i++) {
				String url = picList.get(i).getOrientUrl();
				list.add(url);
			}
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pager is started from the activity, not from mContext.
					Intent intent = new Intent(mContext,ImagePagerActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("picList", list);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder {  
			ImageView img;  
	    }      
	}
	/** 
	 * 教练处理图片adapter
	 */
	class RefundDetailAdapterOne extends BaseAdapter{
		private Context mContext = null;
		private ImageLoader mImageLoader = null;
		private ArrayList<Pic> picList = null;
		
		public RefundDetailAdapterOne(Context context,ArrayList<Pic> pics){
			this.mContext = context;
			this.picList = pics;
			mImageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position rather than a Pic, so callers of getItem get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addMoreData(List<Pic> beans) {
			// A null or empty batch adds nothing, but the views are still notified.
			if (beans != null && beans.size() != 0) {
				picList.addAll(beans);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null; 
			if (convertView == null) {  
				holder = new ViewHolder();  
				convertView = LayoutInflater.from(mContext).inflate(R.layout.img_item, null);
	            holder.img = (ImageView) convertView.findViewById(R.id.img);
	            convertView.setTag(holder); 
	        }else{
	        	 holder = (ViewHolder) convertView.getTag();
	        }
			Pic pic = picList.get(position);
			// The full URL list is rebuilt for every row so the pager can swipe through all of the
			// coach's pictures, starting at the tapped position.
			final ArrayList<String> list = new ArrayList<String>();
			mImageLoader.displayImage(pic.getOrientUrl(), holder.img);
			/*
			 * 存放图片链接
			 */
			for (int i = 0; i < picList.size(); i++) {
				String url = picList.get(i).getOrientUrl();
				list.add(url);
			}
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ImagePagerActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("picList", list);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder {  
			ImageView img;  
	    }      
	}
	
}
