/*
 * Hosts a single TransmitRecContFragment for forwarding one message. It reads the MessageModel
 * from the "messageInfo" extra and the conversation type from the "ConverType" extra. The fragment
 * gets a reference to this activity and reads those values through getMessageInfo and
 * getConverType. A static reference is set in onResume and cleared in onDestroy, so getInstance
 * returns null before the first resume and after destruction.
 */
package com.alroren.trainer.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.fragment.TransmitRecContFragment;
import com.alroren.trainer.model.MessageModel;

/**
 * @Description: 消息转发的页面
 * 
 */
public class TransmitActivity extends FragmentActivity implements GlobalConstant ,View.OnClickListener{
	
	private static TransmitActivity instance = null;
	private TextView cancel_tv, title_tv;
	
	private MessageModel messageinfo = null; // 接收的实体类
	String ConverType = "";		// 会话类型
	
	private FragmentManager mFragmentManager; // 管理fragment

	private TransmitRecContFragment mTransmitMainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved fragments are not restored: a restored TransmitRecContFragment would lack this
		// activity (setTransmitActivity) and the message. init adds the one fragment each time.
		super.onCreate(null);
		setContentView(R.layout.transmitactivity_main);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so the most recently resumed TransmitActivity wins.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public static TransmitActivity getInstance() {
		return instance;
	}
	

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_tv:
			finish();
			break;
		default:
			break;
		}
	}

	private void init() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		cancel_tv = (TextView) findViewById(R.id.cancle_tv);
		cancel_tv.setOnClickListener(this);
		
		messageinfo = (MessageModel) getIntent().getSerializableExtra("messageInfo");
		// String.valueOf turns a missing extra into the text "null", not a null reference.
		ConverType = String.valueOf(getIntent().getSerializableExtra("ConverType"));
		mFragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (mTransmitMainFragment == null) {
			mTransmitMainFragment = new TransmitRecContFragment();
			// The fragment needs this activity to read the message and type passed in the intent.
			mTransmitMainFragment.setTransmitActivity(this);
			transaction.add(R.id.center_layout, mTransmitMainFragment);
		} else {
			transaction.show(mTransmitMainFragment);
		}
		// Commits even if the activity state was already saved, so the transaction is not rejected
		// after onSaveInstanceState.
		transaction.commitAllowingStateLoss();

	}
	
	/**
	 * @Description:返回发送消息
	 */
	public MessageModel getMessageInfo() {
		return messageinfo;
	}

	/**
	 * @Description:返回会话类型
	 */
	public String getConverType() {
		return ConverType;
	}
	


}
