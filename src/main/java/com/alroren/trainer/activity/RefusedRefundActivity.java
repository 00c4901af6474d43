/*
 * Collects a refusal reason and posts it to the refund endpoint that matches the type extra, with
 * agree set to "0". A blank reason is rejected before any request is made. A progress dialog shows
 * while the request runs and is closed in both callbacks. Only a Common reply with ack "200" ends
 * the screen with resultCode 100.
 */
package com.alroren.trainer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;

import java.util.HashMap;

/**
 * 拒绝退款：教练填写拒绝原因后提交。成功后以 resultCode 100 返回，status 为 "1"（已拒绝），
 * RefundDetailActivity 据此隐藏处理按钮并重新加载退款详情
 */
public class RefusedRefundActivity extends BaseActivity {

	private EditText etReason;
	private String orderId;
	private int type;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_refused_refund);
		// Both extras are read while the layout is loaded, before any hook that uses them.
		orderId = getIntent().getStringExtra("orderId");
		// Same default as RefundDetailActivity: 0 is a license refund, 1 an hourly-training refund.
		type = getIntent().getIntExtra("type", 5);
	}

	@Override
	protected void findViewById() {
		etReason = (EditText) findViewById(R.id.et_reason);
	}

	@Override
	protected void processLogic() {
		((TextView) findViewById(R.id.title_tv)).setText("拒绝退款");
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back_img).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_submit:
			// Trimmed, so a reason made only of spaces counts as empty.
			String reason = etReason.getText().toString().trim();
			if (reason.length() == 0) {
				CommUtil.showToastMessage(context, "请填写拒绝退款原因");
			} else {
				refuseRefund(reason);
			}
			break;
		default:
			break;
		}
	}

	private void refuseRefund(String reason) {
		showProgressDialog("正在提交...");
		Engine engine = Engine.getInstance();
		RequestVo vo = new RequestVo();
		// The same endpoints as RefundDetailActivity's agree call, chosen by refund type.
		if (type == 0) {
			vo.requestUrl = "refund/refundLicenseByTrainer";
		} else if (type == 1) {
			vo.requestUrl = "refund/refundHourTrainByTrainer";
		}
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		// The request is authenticated with the user id and token stored by Engine.
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("orderId", orderId);
		// "0" marks the call as the trainer refusing; "1" is agreeing.
		vo.requestDataMap.put("agree", "0");
		vo.requestDataMap.put("refuseRefundReason", reason);
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A Common reply with any ack other than "200" shows a generic failure; any other
				// result object is shown as its own text.
				if (paramObject instanceof Common) {
					if ("200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastMessage(context, "已拒绝退款");
						Intent data = new Intent();
						data.putExtra("status", "1");
						setResult(100, data);
						finish();
					} else {
						CommUtil.showToastMessage(context, "提交失败");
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
