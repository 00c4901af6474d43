/*
 * Shows one order's refund request to the coach and lets the coach agree, or open the refusal
 * screen. The order id and type come from the launching intent. getRefundDetail posts them to the
 * server, and its callback fills three step sections from the parsed RefundInfo: the buyer
 * request, the seller reply and the platform result. The same callback fills the two image strips
 * and the status texts. It ends by storing the numeric status in orderStatus and sending an empty
 * message to handler, which decides whether the agree/refuse bar stays visible. Agreeing goes
 * through RefundProductBySeller and refusing comes back through onActivityResult; both reload the
 * details, so handler re-evaluates the bar from the new status.
 */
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RefundDetailActivity extends  BaseActivity{

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView refundType;
	private TextView refundPrice;
	private TextView refundReason;
	private TextView refundComment;
	private TextView expressCompany;
	private TextView expressNum;
	private TextView sellerComment;
	private TextView sellerResult;
	private TextView refundStatus;
	private TextView comeInWallet;
	private TextView waitSeller;
	private TextView applyTime;
	private TextView dealTime;
	private TextView resultTime;
	private TextView tvStep1;
	private TextView tvStep2;
	private TextView tvStep3;
	private TextView tips1;
	private TextView tips2;
	private TextView tips3;
	private TextView tvResult;
	private TextView tvVoucher1;
	private TextView tvVoucher2;
	private View viewLine1;
	private View viewLine;
	private Button refundBtn;
	private Button argeeBtn;
	/**
	 * Supplies the user id, token and location city that every request in this screen sends.
	 */
	private Engine engine;
	private LinearLayout linear;
	private LinearLayout linear1;
	private HorizontalListView buyerRequestList;
	private HorizontalListView sellerRepliesList;
	/**
	 * pics and pics1 are the same list objects the two adapters keep, so each adapter's
	 * addMoreData edits them in place.
	 */
	private ArrayList<Pic> pics;
	private ArrayList<Pic> pics1;
	/**
	 * Replaced on every load by the seller reply image list, and may become null when there is no
	 * reply or no image list.
	 */
	private ArrayList<Pic> sellerReplies = new ArrayList<Pic>();
	private RefundDetailAdapter adapter;
	private RefundDetailAdapterOne adapterOne;
	private String orderId;
	/**
	 * Numeric form of the server status string, read by handler; only 100 keeps the agree/refuse
	 * bar visible.
	 */
	private int orderStatus;
	/**
	 * Order type from the intent, default 5. RefundProductBySeller maps 0 and 1 to endpoints, and
	 * the value is passed on to the refusal screen.
	 */
	private int type;
	/**
	 * Read from the intent with a default of false; fragmentIndex is read only when this is true.
	 */
	private Boolean isBuyer;
	private int fragmentIndex;
	private RelativeLayout rl_button;
	
	@Override
	protected void loadViewLayout() {
		
		setContentView(R.layout.activity_refund_detail);
		engine = Engine.getInstance();
		// If the extra is missing this is null, and String.valueOf later sends the text "null" as
		// orderId.
		orderId = getIntent().getStringExtra("orderId");
		type = getIntent().getIntExtra("type", 5);
		isBuyer = getIntent().getBooleanExtra("isBuyer", false);
		if(isBuyer){
			fragmentIndex = getIntent().getIntExtra("fragmentIndex", 0);
		}
		// Starts the first load. The adapters below are created in the same method, after this
		// call.
		getRefundDetail(orderId);
		pics = new ArrayList<Pic>();
		pics1 = new ArrayList<Pic>();
		// Each adapter wraps its list by reference, so pics and pics1 always hold what the strips
		// display.
		adapter = new RefundDetailAdapter(this,pics);
		adapterOne = new RefundDetailAdapterOne(this,pics1);
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		refundBtn = (Button) findViewById(R.id.refundBtn);
		argeeBtn = (Button) findViewById(R.id.argeeBtn);
		linear = (LinearLayout) findViewById(R.id.linear);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		applyTime = (TextView) findViewById(R.id.applyTime);
		dealTime = (TextView) findViewById(R.id.dealTime);
		resultTime = (TextView) findViewById(R.id.resultTime);
		refundType = (TextView) findViewById(R.id.refundType);
		refundPrice = (TextView) findViewById(R.id.refundPrice);
		refundReason = (TextView) findViewById(R.id.refundReason);
		refundComment = (TextView) findViewById(R.id.refundComment);
		sellerResult = (TextView) findViewById(R.id.sellerResult);
		comeInWallet = (TextView) findViewById(R.id.comeInWallet);
		sellerComment = (TextView) findViewById(R.id.sellerComment);
		refundStatus = (TextView) findViewById(R.id.refundStatus);
		expressCompany = (TextView) findViewById(R.id.expressCompany);
		expressNum = (TextView) findViewById(R.id.expressNum);
		tvStep1 = (TextView) findViewById(R.id.tvView);
		tvStep2 = (TextView) findViewById(R.id.tvView1);
		tvStep3 = (TextView) findViewById(R.id.tvView2);
		waitSeller = (TextView) findViewById(R.id.waitSeller);
		tips3 = (TextView) findViewById(R.id.tips3);
		tips2 = (TextView) findViewById(R.id.tips2);
		tips1 = (TextView) findViewById(R.id.tips1);
		tvResult = (TextView) findViewById(R.id.tvResult);
		tvVoucher1 = (TextView) findViewById(R.id.tvVoucher1);
		tvVoucher2 = (TextView) findViewById(R.id.tvVoucher2);
		viewLine1 = findViewById(R.id.viewLine1);
		viewLine = findViewById(R.id.viewLine);
		buyerRequestList = (HorizontalListView)findViewById(R.id.buyerRequestList);
		sellerRepliesList = (HorizontalListView)findViewById(R.id.sellerRepliesList);
		rl_button = (RelativeLayout) findViewById(R.id.rl_button);
		// buyerRequestList is backed by adapter and sellerRepliesList by adapterOne. The load
		// callback fills them with the images of the opposite side.
		buyerRequestList.setAdapter(adapter);
		sellerRepliesList.setAdapter(adapterOne);
		// Fixed text explaining the coach's three outcomes: no action within 7 days, refusal, and
		// agreement.
		tips1.setText("1、如果您未处理：超过7天，申请自动达成");
		tips2.setText("2、如果您拒绝：买家可以申请客服介入");
		tips3.setText("3、如果您同意：申请成功，款项将退还给学员");
		
		// Shown by default. After each load handler hides the bar unless orderStatus is 100.
		rl_button.setVisibility(View.VISIBLE);
		
	}

	
	@Override
	public void onClick(View v) {
		// Handles the three views registered in setListener; any other view is ignored.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.refundBtn:
			// The refusal screen receives orderId and type. Its answer is matched in
			// onActivityResult by resultCode 100, not by this request code.
			Intent intent = new Intent(RefundDetailActivity.this,RefusedRefundActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("type", type);
			startActivityForResult(intent, 100);
			break;
		case R.id.argeeBtn:
			// Agreeing sends the request at once, with no confirmation step.
			RefundProductBySeller(orderId);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result data, for example when the refusal screen closes without setting a
		// result, nothing is reloaded.
		if(data !=null){
			String status = data.getStringExtra("status");
			if(resultCode == 100){
				// The reload ends by messaging handler, which sets the bar again from the reloaded
				// status. So the visibility chosen just below lasts only until that reply.
				getRefundDetail(orderId);
				if(status!=null && status.equals("1")){
					rl_button.setVisibility(View.GONE);
				}else{
					rl_button.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	/**
	 * Shows a progress dialog, posts userId, token, orderId and LocateCity, and renders the reply.
	 * A result that is not a RefundInfo only closes the dialog and leaves the screen as it was.
	 */
	private void getRefundDetail(final String id){
		showProgressDialog("正在加载...");
		RequestVo vo = new RequestVo();
		vo.requestUrl  = "refund/getRefundDetail";
		vo.context     = RefundDetailActivity.this;
		vo.jsonParser  = new RefundInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId",engine.getUserId(RefundDetailActivity.this));
		vo.requestDataMap.put("token",engine.getToken(RefundDetailActivity.this));
		vo.requestDataMap.put("orderId",String.valueOf(id));
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(RefundDetailActivity.this));
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if(paramObject instanceof  RefundInfo){
					RefundInfo refundInfo = (RefundInfo) paramObject;
					//如果退款申请为空
					if(refundInfo.getBuyerRequest() == null || refundInfo.getBuyerRequest().equals("{}")){
						linear.setVisibility(View.GONE);
						tvStep1.setBackgroundResource(R.drawable.refund_notice_icon_s);
					}else{
					linear.setVisibility(View.VISIBLE);
					tvStep1.setBackgroundResource(R.drawable.refund_notice_icon);
					refundType.setText("退款类型："+refundInfo.getBuyerRequest().getRefundType());
					refundPrice.setText("退款金额："+refundInfo.getBuyerRequest().getMoneyRefund()+"元");
					refundReason.setText("退款原因："+refundInfo.getBuyerRequest().getRefundReason());
					refundComment.setText("退款说明："+refundInfo.getBuyerRequest().getBuyerComment());
					// modifyTime is a decimal count of seconds, turned into milliseconds for Date.
					// For example "1600000000" becomes 1600000000000 ms.
					String date = refundInfo.getBuyerRequest().getModifyTime();
				
					String dataTime = DateUtil.getMindFormatDate(new Date(Long.parseLong(date) * 1000));
					applyTime.setText(dataTime);
					}
					//如果sj处理没数据
					if(refundInfo.getSellerReplies() == null || refundInfo.getSellerReplies().equals("{}")){
						sellerResult.setVisibility(View.GONE);
						sellerComment.setVisibility(View.GONE);
						tvStep2.setBackgroundResource(R.drawable.refund_notice_icon_s);
					}else{
						sellerResult.setVisibility(View.VISIBLE);
						sellerComment.setVisibility(View.VISIBLE);
						tvStep2.setBackgroundResource(R.drawable.refund_notice_icon);
						// A reply that carries neither a comment nor a refusal reason is shown as
						// if no reply existed.
						if(refundInfo.getSellerReplies().getSellerComment() == null && refundInfo.getSellerReplies().getRefuseRefundReason() == null){
							sellerResult.setVisibility(View.GONE);
							sellerComment.setVisibility(View.GONE);
							tvStep2.setBackgroundResource(R.drawable.refund_notice_icon_s);
						}else{
							if(refundInfo.getSellerReplies().getRefuseRefundReason() != null){
								sellerResult.setText("拒绝退款原因："+refundInfo.getSellerReplies().getRefuseRefundReason());
								sellerResult.setVisibility(View.VISIBLE);
							}else{
								sellerResult.setVisibility(View.GONE);
							}
							// These two fixed comments are shown as they are. Any other seller
							// comment is treated as a refusal explanation and gets the prefix. A
							// refusal without a comment hides the line.
							if("达成退款".equals(refundInfo.getSellerReplies().getSellerComment())){
								sellerComment.setText(refundInfo.getSellerReplies().getSellerComment());
							}else if("退款申请教练超时未处理".equals(refundInfo.getSellerReplies().getSellerComment())){
								sellerComment.setText(refundInfo.getSellerReplies().getSellerComment());
							}
							else{
								sellerComment.setText("拒绝退款说明："+refundInfo.getSellerReplies().getSellerComment());
							}
							sellerComment.setVisibility(refundInfo.getSellerReplies().getSellerComment() != null ? View.VISIBLE : View.GONE);
							tvStep2.setBackgroundResource(R.drawable.refund_notice_icon);
						}
						//背景图片显示
						if(refundInfo.getStatus().equals("300") || refundInfo.getStatus().equals("400")){
							tvStep2.setBackgroundResource(R.drawable.refund_notice_icon);
						}
						//达成时间
						if(refundInfo.getSellerReplies().getModifyTime() != null){
							String dataTime = DateUtil.getMindFormatDate(new Date(Long.parseLong(refundInfo.getSellerReplies().getModifyTime()) * 1000));
							dealTime.setText(dataTime);
						}
					}
				
					//没有后台处理
					if(refundInfo.getDealResult().getDealComment() == null && refundInfo.getDealResult().getModifyTime() == null){
						// Status 300 with no platform decision means the coach's agreement settled
						// it. Step three is shown as done, with the seller reply time.
						if(refundInfo.getStatus().equals("300")){
							comeInWallet.setText("款项已退给学员");
							comeInWallet.setVisibility(View.VISIBLE);
							tvStep3.setBackgroundResource(R.drawable.refund_notice_icon);
							//后台处理时间
							if(refundInfo.getSellerReplies().getModifyTime() != null){
								String dataTime = DateUtil.getMindFormatDate(new Date(Long.parseLong(refundInfo.getSellerReplies().getModifyTime()) * 1000));
								resultTime.setText(dataTime);
							}
						}else{
						// Any other status without a platform decision leaves step three unreached
						// and hides its text.
						comeInWallet.setVisibility(View.GONE);
						tvStep3.setBackgroundResource(R.drawable.refund_notice_icon_s);
						}
					}else{
						// A platform decision with a comment or a time shows that comment as the
						// outcome, with the decision time when present.
						comeInWallet.setVisibility(View.VISIBLE);
						tvStep3.setBackgroundResource(R.drawable.refund_notice_icon);
						comeInWallet.setText(refundInfo.getDealResult().getDealComment());
						//后台处理时间
						if(refundInfo.getDealResult().getModifyTime() != null){
						String dataTime = DateUtil.getMindFormatDate(new Date(Long.parseLong(refundInfo.getDealResult().getModifyTime()) * 1000));
						resultTime.setText(dataTime);
						}
					}
					// The seller reply images go into adapter, which backs buyerRequestList,
					// together with tvVoucher2. A null list (or no seller reply) hides that strip.
					// addMoreData replaces the adapter contents, so a reload does not duplicate
					// pictures.
					sellerReplies = refundInfo.getSellerReplies() == null ? null : (ArrayList<Pic>) refundInfo.getSellerReplies().getImgList();
					if(sellerReplies!=null){
					adapter.addMoreData(sellerReplies);
					tvStep2.setBackgroundResource(R.drawable.refund_notice_icon);
					buyerRequestList.setVisibility(View.VISIBLE);
					tvVoucher2.setVisibility(View.VISIBLE);
					}else{
						buyerRequestList.setVisibility(View.GONE);
						tvVoucher2.setVisibility(View.GONE);
					}
					// The buyer request images go into adapterOne, which backs sellerRepliesList,
					// together with tvVoucher1. A null list (or no buyer request) hides that strip.
					ArrayList<Pic> buyerRequest = refundInfo.getBuyerRequest() == null ? null : (ArrayList<Pic>) refundInfo.getBuyerRequest().getImgList();
					if(buyerRequest!=null){
					adapterOne.addMoreData(buyerRequest);
					tvStep1.setBackgroundResource(R.drawable.refund_notice_icon);
					sellerRepliesList.setVisibility(View.VISIBLE);
					tvVoucher1.setVisibility(View.VISIBLE);
					}else{
						sellerRepliesList.setVisibility(View.GONE);
						tvVoucher1.setVisibility(View.GONE);
					}
					// Status is a string compared with "100", "200" and so on up to "800". Any
					// other value leaves refundStatus and waitSeller as they were before this
					// load. For 600 to 800 comeInWallet is rewritten with the deal comment, or a
					// fixed default when there is none.
					if(refundInfo.getStatus().equals(String.valueOf(100))){
						refundStatus.setText("申请退款中");
						waitSeller.setText("等待教练处理");
					}else if(refundInfo.getStatus().equals(String.valueOf(200))){
						refundStatus.setText("教练拒绝退款");
						waitSeller.setText("您拒绝退款申请");
					}else if(refundInfo.getStatus().equals(String.valueOf(300))){
						refundStatus.setText("退款成功");
						waitSeller.setText("您已同意退款");
					}else if(refundInfo.getStatus().equals(String.valueOf(400))){
						refundStatus.setText("教练7天内未审核，自动退款");
						waitSeller.setText("教练超时未处理，自动退款");
					}else if(refundInfo.getStatus().equals(String.valueOf(500))){
						refundStatus.setText("学员请求客服接入");
						waitSeller.setText("您拒绝退款申请");
					}else if(refundInfo.getStatus().equals(String.valueOf(600))){
						refundStatus.setText("后台裁定退款");
						if(refundInfo.getDealResult().getDealComment()!=null){
							comeInWallet.setText(refundInfo.getDealResult().getDealComment());
						}else{
							comeInWallet.setText("客服介入-后台裁定退款");
						}
						waitSeller.setText("您拒绝退款申请");
					}else if(refundInfo.getStatus().equals(String.valueOf(700))){
						refundStatus.setText("后台裁定不需退款");
						if(refundInfo.getDealResult().getDealComment()!=null){
							comeInWallet.setText(refundInfo.getDealResult().getDealComment());
						}else{
							comeInWallet.setText("客服介入-后台裁定不需退款");
						}
						waitSeller.setText("您拒绝退款申请");
					}else if(refundInfo.getStatus().equals(String.valueOf(800))){
						refundStatus.setText("款已退回到学员");
						if(refundInfo.getDealResult().getDealComment()!=null){
							comeInWallet.setText(refundInfo.getDealResult().getDealComment());
						}else{
							comeInWallet.setText("款已退回到学员");
						}
						waitSeller.setText("您同意退款申请");
					}
					
					// This runs after the status chain, so an explicit seller decision overrides
					// the waitSeller text set there. 1 always reads as refused and 0 as agreed.
					// Any other value, or no seller reply, keeps the text chosen by status.
					if(refundInfo.getSellerReplies() != null && refundInfo.getSellerReplies().getIsSellerRefuse()==1){
						waitSeller.setText("您拒绝退款申请");
					} else if(refundInfo.getSellerReplies() != null && refundInfo.getSellerReplies().getIsSellerRefuse()==0){
						waitSeller.setText("您同意退款申请");
					}
				
					// Integer.valueOf needs a decimal status string. The message's what value 0 is
					// not read by handler.
					orderStatus = Integer.valueOf(refundInfo.getStatus());
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void processView() {
				
			}
		});
	}
	
	/**
	 * Asks the server to bring in customer service for the order. Only a Common reply with ack
	 * "200" counts as success, and any other object is shown as its toString text.
	 */
	private void inviteJugeRefund(String orderId){
		showProgressDialog("正在加载...");
		RequestVo vo = new RequestVo();
		vo.requestUrl  = "refund/inviteJugeRefund";
		vo.context     = RefundDetailActivity.this;
		vo.jsonParser  = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId",engine.getUserId(RefundDetailActivity.this));
		vo.requestDataMap.put("token",engine.getToken(RefundDetailActivity.this));
		vo.requestDataMap.put("orderId",orderId);
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					closeProgressDialog();
					if (!"200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(
								RefundDetailActivity.this, "客服介入失败");
					}else{
						CommUtil.showToastMessage(
								RefundDetailActivity.this, "客服介入成功");
					}
				}else{
					CommUtil.showToastMessage(
							RefundDetailActivity.this, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				
			}
		});
	}
	
	
	/**
	 * Sends the coach's agreement. Type 0 uses the license refund endpoint and type 1 the
	 * hour-training endpoint; other types set no requestUrl here.
	 */
	private void RefundProductBySeller(final String id){
		showProgressDialog("正在加载...");
		RequestVo vo = new RequestVo();
		if(type == 0){
			vo.requestUrl = "refund/refundLicenseByTrainer";
			}else if(type == 1){
			vo.requestUrl = "refund/refundHourTrainByTrainer";
			}
		vo.context     = RefundDetailActivity.this;
		vo.jsonParser  = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId",engine.getUserId(RefundDetailActivity.this));
		vo.requestDataMap.put("token",engine.getToken(RefundDetailActivity.this));
		vo.requestDataMap.put("orderId",String.valueOf(id));
		// The value "1" carries the agreement; this screen sends no other value.
		vo.requestDataMap.put("agree", "1");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					closeProgressDialog();
					if (!"200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(
								RefundDetailActivity.this, "退款失败");
						// On failure the bar stays visible so the coach can try again.
						rl_button.setVisibility(View.VISIBLE);
					}else{
						CommUtil.showToastMessage(
								RefundDetailActivity.this, "退款成功");
						rl_button.setVisibility(View.GONE);
						// On success the bar is hidden at once, and the reload re-renders every
						// section before handler sets the bar from the new status.
						getRefundDetail(id);
					}
				}else{
					CommUtil.showToastMessage(
							RefundDetailActivity.this, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				
			}
		});
		
	}
	
	
	@Override
	protected void processLogic() {
		// Runs after the views are looked up, because it uses tvTitle and ivBack.
		tvTitle.setText("退款详情");
		ivBack.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void setListener() {
		// The activity itself is the listener; onClick tells the three views apart by id.
		ivBack.setOnClickListener(this);
		refundBtn.setOnClickListener(this);
		argeeBtn.setOnClickListener(this);
	}





	/**
	 * 图片(适配器)
	 * **/
	class RefundDetailAdapter extends BaseAdapter {
		private Context mContext;
		private ImageLoader mImageLoader = null;
		/**
		 * The constructor replaces this empty list with the activity's pics, so the initial value
		 * is never used.
		 */
		private ArrayList<Pic> picList = new ArrayList<Pic>();

		class ViewHolder {
			ImageView img;
		}

		public RefundDetailAdapter(Context context, ArrayList<Pic> pics) {
			mContext = context;
			picList = pics;
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		/**
		 * Returns the position itself, not the Pic.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the contents rather than appending. Null or empty input leaves the strip empty,
		 * and the strip is always told to redraw.
		 */
		public void addMoreData(List<Pic> beans) {
			picList.clear();
			if (beans == null || beans.size() == 0)
				;
			else {
				picList.addAll(beans);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row and its ViewHolder, inflating and tagging a new row only when
			// none is given.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.img_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Pic pic =  picList.get(position);
			// Collects every URL in the strip, so a tap opens the pager on the whole set. For
			// example, with 3 pictures, tapping the second sends position 1 and a list of 3 URLs.
			final ArrayList<String> list = new ArrayList<String>();
			mImageLoader.displayImage(pic.getOrientUrl(),holder.img);
			for (int i = 0; i < picList.size(); i++) {
				String url = picList.get(i).getOrientUrl();
				list.add(url);
			}
			holder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				// The pager receives the tapped index, and the list built above, which covers the
				// whole strip.
				intent.putExtra("position", position);
				intent.putExtra("picList", list);
				startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * 图片(适配器)
	 * **/
	class RefundDetailAdapterOne extends BaseAdapter {
		private Context mContext;
		private ImageLoader mImageLoader = null;
		/**
		 * The constructor replaces this empty list with the activity's pics1. The adapter behaves
		 * like RefundDetailAdapter but backs sellerRepliesList.
		 */
		private ArrayList<Pic> picList = new ArrayList<Pic>();

		class ViewHolder {
			ImageView img;
		}

		public RefundDetailAdapterOne(Context context, ArrayList<Pic> pics) {
			mContext = context;
			picList = pics;
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clears first and always notifies, so reloading shows only the latest images.
		 */
		public void addMoreData(List<Pic> beans) {
			picList.clear();
			if (beans == null || beans.size() == 0)
				;
			else {
				picList.addAll(beans);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.img_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The list built below again holds every URL in this strip, in display order, matching
			// the position sent to the pager.
			Pic pic =  picList.get(position);
			final ArrayList<String> list = new ArrayList<String>();
			mImageLoader.displayImage(pic.getOrientUrl(),holder.img);
			for (int i = 0; i < picList.size(); i++) {
				String url = picList.get(i).getOrientUrl();
				list.add(url);
			}
			holder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("picList", list);
				startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Created with the activity, so messages are handled on the thread that built it. It reads
	 * only orderStatus and ignores the message content.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			//申请退款中时才显示处理按钮
				if(orderStatus == 100 ){
					rl_button.setVisibility(View.VISIBLE);//*** 同意退款、拒绝退款
				}else{
					// Any status other than 100 hides the agree and refuse buttons.
					rl_button.setVisibility(View.GONE);
				}
			}
	};

}
