/*
 * Shows the wallet screen: a header with total income, withdrawn and remaining amounts above a
 * paged list of income records from "money/getMyWalletList". Every load goes through
 * getMyWalletList, which is called by the initial setup, pull-to-refresh, load-more and the
 * "reflase_wallet" broadcast. It shares pageIndex, the recentTime cursor and withDrawTime with
 * those callers. Page 1 clears the list and refreshes the header, later pages append and send the
 * cursor, and the number of rows returned decides whether load-more stays enabled. The withdraw
 * button opens WithdrawCashActivity or a notice dialog, depending on the weekday of the server
 * time.
 */
package com.alroren.trainer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.adapter.CashAdapter;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.model.Income;
import com.alroren.trainer.model.MyIncome;
import com.alroren.trainer.parser.MyIncomeParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.view.XListView;
import com.alroren.trainer.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CashActivity extends BaseActivity implements GlobalConstant,XListView.IXListViewListener{
	//我的钱包的数据
	private List<Income> myIncomes = new ArrayList<Income>();
	private CashAdapter adapter;
	//当前页数
	private int pageIndex = 1;
	//显示的条数
	private int pageSize = 25;
	//列表头部
	private View view;
	//返回
	private ImageView ivBack;
	//标题
	private TextView tvTitle;
	//提现
	private LinearLayout ll_withdraw_cash;
	//总收入
	private TextView tvIncome;
	//已提现
	private TextView tvWithdrawals;
	//剩余金额
	private TextView tvRate;
	
	/**
	 * modifyTime of the last row received, sent as a paging cursor with every page after the
	 * first.
	 */
	private String recentTime;
	//工具引擎
	private Engine engine;
	/**
	 * Server time from the first-page response, used by onClick to decide whether withdrawal is
	 * allowed; 0 until that page has loaded.
	 */
	private long withDrawTime;

	//我的钱包
	private XListView cashListView;

	//加载数据
	private Handler mHandler = new Handler() ;
	 
	private Dialog dialog;
	private MoneyReceiver receiver;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_cash);
		engine = Engine.getInstance();
		receiver = new MoneyReceiver();
		IntentFilter filter = new IntentFilter("reflase_wallet");
		// Paired with unregisterReceiver in onDestroy; each "reflase_wallet" broadcast reloads the
		// wallet from page 1.
		registerReceiver(receiver, filter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		cashListView = (XListView) findViewById(R.id.cashList);
		view = LayoutInflater.from(this).inflate(R.layout.activity_cash_header, null);
		tvIncome = (TextView) view.findViewById(R.id.tvIncome);
		tvWithdrawals = (TextView) view.findViewById(R.id.tvWithdrawals);
		tvRate = (TextView) view.findViewById(R.id.tvRate);
		ll_withdraw_cash = (LinearLayout) view.findViewById(R.id.ll_withdraw_cash);

		//不需要加载更多
		cashListView.setPullLoadEnable(false);
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		cashListView.addHeaderView(view);
		getMyWalletList(pageIndex);
		adapter = new CashAdapter(this, myIncomes);
		cashListView.setAdapter(adapter);
		//21为列表底部的类型
		cashListView.setXListViewListener(this, Constant.INCOME_LIST);
	}
	
	private void getMyWalletList(final int pageIndex){
		showProgressDialog("正在加载...");
		//创建请求信息
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "money/getMyWalletList";
		requestVo.context = context;
		requestVo.jsonParser = new MyIncomeParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		//介入参数
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("type", "0");
		requestVo.requestDataMap.put("pageIndex", pageIndex + "");
		requestVo.requestDataMap.put("pageSize", "25");
		// Page 1 omits the cursor so a refresh starts again from the newest records.
		if (pageIndex != 1 && recentTime != null) {
			requestVo.requestDataMap.put("recentTime", recentTime);
		}
		// The request is sent only when validateInternet reports a connection.
		if (validateInternet()) {
			
			super.getDataFromServer(requestVo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					if (paramObject instanceof MyIncome) {
						closeProgressDialog();
						//取到的我的钱包数据
						MyIncome myIncome = (MyIncome) paramObject;
						List<Income> incomes = myIncome.getResultList();
						//如果第一页，需要刷新
						if (pageIndex == 1) {
							// Header totals and server time are updated only on page 1 and only
							// when totalIncome is present. Each amount is parsed as a float and
							// shown with two decimals, so "123.4" becomes "¥123.40".
							if (myIncome.getTotalIncome() != null) {
								//显示数据
								tvIncome.setText("¥" + String.format("%.2f", Float.parseFloat(myIncome.getTotalIncome())));
								tvWithdrawals.setText("¥" + String.format("%.2f", Float.parseFloat(myIncome.getTotalDrawedHistory())));
								tvRate.setText("¥" + String.format("%.2f", Float.parseFloat(myIncome.getRemainIncome())));
								//记录服务器时间
								withDrawTime = myIncome.getSysTime();
							}
							//删除原来的数据
							myIncomes.clear();
						}
						
						//判断如果剩余的数量少于页数的话，就停止加载
						if (incomes.size() < pageSize) {
							// Fewer rows than pageSize marks the last page. For example, 10 rows
							// turns pull-to-load off, while exactly 25 keeps it on even if the
							// next page comes back empty.
							cashListView.setPullLoadEnable(false);
						}else{
							cashListView.setPullLoadEnable(true);
						}
						//获取最近的一条钱包信息
						if (incomes.size() >= 1) {
							// The last row's modifyTime becomes the cursor for the next page; an
							// empty page keeps the previous cursor.
							recentTime = incomes.get(incomes.size() - 1).getModifyTime();
						}
						adapter.addMoreData(incomes);
						// If the shared list is still empty after the append, the list is made
						// visible and a fresh adapter and listener are bound over the same list.
						if (myIncomes.isEmpty()) {
							cashListView.setVisibility(View.VISIBLE);
							adapter = new CashAdapter(CashActivity.this, myIncomes);
							cashListView.setAdapter(adapter);
							cashListView.setXListViewListener(CashActivity.this, Constant.INCOME_LIST);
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

	@Override
	protected void processLogic() {
		tvTitle.setText("现金余额");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		ll_withdraw_cash.setOnClickListener(this);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		//跳到提现
		case R.id.ll_withdraw_cash:
			// Withdrawal depends on the weekday of the server time saved from page 1, not on the
			// device clock. On any other day, including before page 1 has loaded, the notice
			// dialog appears instead.
			if (CommUtil.getWeekDayInt(withDrawTime) == 2) {
				Intent intent_withdraw_cash = new Intent(this,WithdrawCashActivity.class);
				startActivity(intent_withdraw_cash);
			} else {
				showWithdrawDialog();
			}
			break;
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Refresh resets paging so the reload replaces both list and header; the reload runs after
		// a one-second delay on the handler.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable(){
		 
            @Override
            public void run() {
                getMyWalletList(pageIndex);
                cashListView.setRefreshTime("刚刚更新");
                cashListView.stopRefresh();
            }         
             
        }, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable(){
			 
            @Override
            public void run() {
                // The page number advances when the delayed task runs, not when the gesture fires.
                pageIndex = pageIndex + 1;
                getMyWalletList(pageIndex);
                cashListView.stopLoadMore();                
            }
        }, 1000); 
	}
	
	/**
	 * 提示星期几才能提现
	 */
	private void showWithdrawDialog() {
		// A new dialog is built only when none is showing, so repeated taps don't stack dialogs.
		if (dialog == null || (dialog != null && !dialog.isShowing())) {
			View ppLayout = LayoutInflater.from(CashActivity.this).inflate(R.layout.layout_withdraw_dialog, null);
			dialog = new Dialog(CashActivity.this, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
	        dialog.setCanceledOnTouchOutside(true);
	        dialog.show();
	        TextView sureBtn = (TextView) ppLayout.findViewById(R.id.sure);
	        sureBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						CommUtil.showToastMessage(CashActivity.this, "只能在周二才能进行提现，谢谢");
						closeLoginDialog();
					}
				}
			});
		}
	}
	
	/**
	 * 关闭提示框
	 */
	protected void closeLoginDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	class MoneyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("reflase_wallet")) {
				//从第一页重新加载，总额随之刷新
				pageIndex = 1;
				getMyWalletList(pageIndex);
			}
			
		}
		
	}
	
}
