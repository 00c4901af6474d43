/*
 * Shows why the wallet is frozen, plus a tip, both taken from the launching intent's reason and
 * lockedTips extras, and lets the user dial the support number or go back.
 */
package com.alroren.trainer.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;

/**
 * 原因详细
 */
public class LockInfoDetailActivity extends BaseActivity implements
		GlobalConstant {

	private ImageView ivBack;
	private TextView tvTitle;

	private String reason;
	private String lockedTips;

	private TextView tvReason;
	private TextView tvLockedTips;

	private Button btn_call;//联系客服

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_lockinfodetail);
		reason = getIntent().getStringExtra("reason");
		lockedTips = getIntent().getStringExtra("lockedTips");
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvReason = (TextView) findViewById(R.id.tvReason);
		tvLockedTips = (TextView) findViewById(R.id.tvLockedTips);
		btn_call = (Button)findViewById(R.id.btn_call);

		// The reason is set as a hint after a fixed prefix, so it shows only while tvReason has no
		// text; a null or empty reason leaves just the prefix.
		if (reason != null && !reason.equals("")) {
			tvReason.setHint("冻结钱包的原因：" + reason);
		} else {
			tvReason.setHint("冻结钱包的原因：");
		}
		
		// A missing lockedTips extra gives null, which TextView shows as empty text.
		tvLockedTips.setText(lockedTips);
	}

	@Override
	protected void processLogic() {
		tvTitle.setText("详情");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		btn_call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call://联系客服
			String uri = "4000000000";
			// ACTION_DIAL opens the dialer with the number (ACTION_CALL needs the call permission,
			// which the app does not have).
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uri));
			startActivity(intent);
			break;
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

}
