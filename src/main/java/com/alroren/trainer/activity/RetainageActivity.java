/*
 * Shows the user's pending receivables in a pull-to-refresh list whose header holds the total
 * amount. Each page request sends token, user id, page index and size, and for pages after the
 * first also the modify time of the last item received. The parser turns the reply into a
 * Retainage holding the page's items and the total. Page 1 resets the header and the shared tips
 * list, later pages are appended through the adapter, and load-more stays on only while full pages
 * keep arriving.
 */
package com.alroren.trainer.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.adapter.RetainageAdapter;
import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.model.Retainage;
import com.alroren.trainer.model.Tips;
import com.alroren.trainer.parser.RetainageParser;
import com.alroren.trainer.view.XListView;
import com.alroren.trainer.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 待收款
 * @ClassName: RetainageActivity
 */
public class RetainageActivity extends BaseActivity implements GlobalConstant, XListView.IXListViewListener {
    
    private RetainageAdapter adapter;
    private Engine engine;
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Modify time of the last item of the latest page, sent as recentTime with every page after
     * the first.
     */
    private String recentTime;
    /** 待收款列表 数据源*/
    private List<Tips> tips;
    private XListView retainageList;
    // 为了实现上拉加载更多，下拉刷新数据的 变量
    private int pageIndex = 1;
    /**
     * Page size 25; any page returning fewer items turns load-more off.
     */
    private int pageSize = 25;
    private Handler mHandler = new Handler();
    private TextView totalWaitRecMoney;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_retainage);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		retainageList = (XListView) findViewById(R.id.retainageList);
		View header = LayoutInflater.from(this).inflate(R.layout.activity_retainage_header, null);
		totalWaitRecMoney = (TextView) header.findViewById(R.id.totalWaitRecMoney);
		// Load-more starts disabled and is turned on only once a full page arrives.
		retainageList.setPullLoadEnable(false);
		retainageList.addHeaderView(header);
		
		getMyWaitRecMoneyList(pageIndex, pageSize);
		tips = new ArrayList<Tips>();
		adapter = new RetainageAdapter(RetainageActivity.this, tips);
		retainageList.setAdapter(adapter);
		retainageList.setXListViewListener(this,Constant.RETAINAGE_LIST);
	}
	
	/**
	 * 获取待收款
	 */
	private void getMyWaitRecMoneyList(int pageIndex, int pageSize) {
		showProgressDialog("正在加载...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "money/getMyWaitRecMoneyList";
		vo.context = context;
		vo.jsonParser = new RetainageParser();

		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		vo.requestDataMap.put("type", "0");
		// Page 1 never sends recentTime, so a refresh starts again from the beginning of the list.
		if (pageIndex != 1 && recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime + "");
		}

		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Retainage) {
					closeProgressDialog();
					Retainage retainage = (Retainage)paramObject;

					List<Tips> tipsList = retainage.getTipsList();
					// This pageIndex is the method parameter captured by the callback, not the
					// field, so the branch follows the page that was requested.
					if(pageIndex == 1) {
						if (retainage.getTotalWaitRecMoney() != null) {
							totalWaitRecMoney.setText("¥" + retainage.getTotalWaitRecMoney());
						}
						tips.clear();
					}

					// With pageSize 25, a 25-item page enables load-more and a 12-item page
					// disables it.
					if(tipsList.size() < pageSize) {
						retainageList.setPullLoadEnable(false);
					} else {
						retainageList.setPullLoadEnable(true);
					}
					if(tipsList.size() >= 1) {
						recentTime = tipsList.get(tipsList.size() - 1).getModifyTime();
					}
					adapter.addMoreData(tipsList);
					// On an empty page a new adapter over the same tips list is attached and the
					// list listener is set again.
					if (tipsList.isEmpty()) {
						retainageList.setVisibility(View.VISIBLE);
						adapter = new RetainageAdapter(RetainageActivity.this, tips);
						retainageList.setAdapter(adapter);
						retainageList.setXListViewListener(RetainageActivity.this, Constant.RETAINAGE_LIST);
					}
				}
			}

			@Override
			public void processView() {

			}
		});
	}

	@Override
	protected void processLogic() {
		tvTitle.setText("待收款");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:	// 返回
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the next response replace the list contents and the total.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyWaitRecMoneyList(pageIndex, pageSize);
				retainageList.setRefreshTime("刚刚更新");
				// stopRefresh runs right after the request is issued, not when its response
				// arrives.
				retainageList.stopRefresh();
			}
		}, 1000L);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number advances only when the delayed runnable runs, one second after
				// the load-more gesture.
				pageIndex ++;
				getMyWaitRecMoneyList(pageIndex, pageSize);
				retainageList.stopLoadMore();
			}
		}, 1000L);
	}
}
