/*
 * Static guide page for coaches joining: it shows the activity_settled layout under a fixed title
 * with a visible back icon, and tapping that icon finishes the activity.
 */
package com.alroren.trainer.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;

/**
 * 教练入驻页面 
 * @Description: 教练入驻指南
 * 
 */

public class SettledActivity extends BaseActivity implements GlobalConstant {


	private ImageView ivBack;
	private TextView tvTitle;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_settled);
	}
	@Override
	protected void findViewById() {
		ivBack = (ImageView)findViewById(R.id.back_img);
		tvTitle = (TextView)findViewById(R.id.title_tv);
	}

	@Override
	protected void processLogic() {
		tvTitle.setText("教练入驻指南");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		// The back icon is the only view wired to onClick, so only the back_img case can ever run.
		ivBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img://返回图标
			this.finish();
			break;
		default:
			break;
		}
	}

}
