/*
 * Lists the user's withdrawal history in a pull-to-refresh list, fetching it from the server one
 * page at a time. Pulling down resets to the first page, and pulling up advances the page index;
 * each fetch runs after a one-second delay. The fetch callback clears the shared records list on
 * page one and appends to it otherwise. The modify time of the last record fetched is kept and
 * sent with later pages, and loading more is switched off once a page comes back short.
 */
package com.alroren.trainer.activity;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.adapter.WithdrawRecordAdapter;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.model.WithdrawRecord;
import com.alroren.trainer.parser.WithdrawRecordParser;
import com.alroren.trainer.view.XListView;
import com.alroren.trainer.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提现记录页面
 *
 */
public class WithdrawRecordActivity extends BaseActivity implements
		GlobalConstant, XListView.IXListViewListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private XListView recordList;
	private WithdrawRecordAdapter adapter;
	private Engine engine;
	/**
	 * Page number starting at 1, shared by refresh, load-more and the fetch call.
	 */
	private int pageIndex = 1;
	private int pageSize = 25;
	private List<WithdrawRecord> records = new ArrayList<WithdrawRecord>();
	private Handler mHandler = new Handler();
	/**
	 * Modify time of the last record on the latest non-empty page.
	 */
	private String recentTime;
	private LinearLayout ll_no_data;
	private TextView tv_no_data;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_record);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		recordList = (XListView) findViewById(R.id.recordList);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_no_data.setText("您还没有过提现");

		getUserApplyWithDrawHistory(pageIndex, pageSize);

		// The adapter wraps the same records list, so clearing records in the fetch callback also
		// empties what the list shows.
		adapter = new WithdrawRecordAdapter(this, records);
		recordList.setAdapter(adapter);
		recordList.setXListViewListener(this, 17);

	}

	private void getUserApplyWithDrawHistory(int pageIndex, int pageSize) {
		showProgressDialog("正在加载...");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "money/getUserApplyWithDrawHistory";
		vo.context = context;
		vo.jsonParser = new WithdrawRecordParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(WithdrawRecordActivity.this));
		vo.requestDataMap.put("userId", engine.getUserId(WithdrawRecordActivity.this));
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", pageSize + "");
		// The first page never carries recentTime; later pages send the value saved from the
		// previous response.
		if (pageIndex != 1 && recentTime != null) {
			vo.requestDataMap.put("recentTime", recentTime);
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A String result is ignored; only a record list updates the screen.
				if (paramObject instanceof String) {
					return;
				} else {
					closeProgressDialog();
					@SuppressWarnings("unchecked")
					List<WithdrawRecord> withdrawRecord = (List<WithdrawRecord>) paramObject;
					if (withdrawRecord != null) {
						if (pageIndex == 1) {
							records.clear();
						}
						adapter.addMoreData(withdrawRecord);
						// With pageSize 25, a page of 10 records turns load-more off, while a full
						// page of 25 leaves it on, so the next fetch may return an empty page.
						if (withdrawRecord.size() < pageSize) {
							recordList.setPullLoadEnable(false);
						} else {
							recordList.setPullLoadEnable(true);
						}
						if (withdrawRecord.size() >= 1) {
							recentTime = withdrawRecord.get(withdrawRecord.size() - 1).getModifyTime();
						}
					}
					// The empty-state view is shown only when records is still empty after this
					// update.
					if (records.isEmpty()) {
						recordList.setVisibility(View.GONE);
						ll_no_data.setVisibility(View.VISIBLE);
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
		tvTitle.setText("提现记录");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The index is reset before the delayed fetch, so the callback sees page one and clears
		// the old records.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getUserApplyWithDrawHistory(pageIndex, pageSize);
				recordList.setRefreshTime("刚刚更新");
				recordList.stopRefresh();

			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The index grows inside the delayed task, when the fetch runs rather than at the
				// gesture.
				pageIndex++;
				getUserApplyWithDrawHistory(pageIndex, pageSize);
				recordList.stopLoadMore();
			}
		}, 1000);
	}

}
