/*
 * Shows the amount credited from a shared red packet. The amount arrives as the "totalCouponMoney"
 * double extra, is read in loadViewLayout and rendered with a "元" suffix in processLogic. The back
 * icon closes the page. The wallet link opens CashActivity and then finishes this page, so
 * pressing back from the wallet does not return here.
 */
package com.alroren.trainer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;

/**
 * 分享红包入账页面
 * 
 */

public class ShareResultActivity extends BaseActivity implements GlobalConstant {


	private ImageView ivBack;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private TextView tvTitle,tvTotalCouponMoney,tvToMyWallet;
	
	private double totalCouponMoney = 0;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_share_result);

		// A missing extra yields 0 and shows as "0.0元", because the double is concatenated with
		// Java's default formatting; for example, 12.5 is shown as "12.5元".
		totalCouponMoney = getIntent().getDoubleExtra("totalCouponMoney", 0.00);
	}
	@Override
	protected void findViewById() {
		ivBack = (ImageView)findViewById(R.id.back_img);
		tvTitle = (TextView)findViewById(R.id.title_tv);
		tvTotalCouponMoney = (TextView)findViewById(R.id.tvTotalCouponMoney);
		tvToMyWallet = (TextView) findViewById(R.id.tvToMyWallet);
	}

	@Override
	protected void processLogic() {
		tvTotalCouponMoney.setText(totalCouponMoney+"元");
		tvTitle.setText("分享红包已入账");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvToMyWallet.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img://返回图标
			this.finish();
			break;
		case R.id.tvToMyWallet:
			Intent intent = new Intent(this, CashActivity.class);
			
			startActivity(intent);
			
			finish();
			break;
		default:
			break;
		}
	}

}
