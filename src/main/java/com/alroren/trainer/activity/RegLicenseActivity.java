/*
 * Agreement screen whose text lives in the layout, so only the title, the back button and its
 * finish-on-click are set up.
 */
package com.alroren.trainer.activity;

import android.view.View;
import android.widget.TextView;

import com.alroren.trainer.R;

/**
 * 用户使用协议：标题、可滚动的协议正文、返回
 */
public class RegLicenseActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_license);
	}

	/**
	 * No views are kept in fields; processLogic looks up the two it needs directly.
	 */
	@Override
	protected void findViewById() {
	}

	@Override
	protected void processLogic() {
		((TextView) findViewById(R.id.title_tv)).setText("用户使用协议");
		findViewById(R.id.back_img).setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back_img).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}
}
