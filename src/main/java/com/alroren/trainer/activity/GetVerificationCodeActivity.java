/*
 * Runs the registration step that collects a phone number, an SMS code, a password and an invite
 * code, then passes them to RegistDetailActivity. Tapping the code button checks the number and
 * asks the server to send a code. When that request succeeds, a one-second Handler loop counts
 * down before the button can be used again. NormalBroadcast reads incoming SMS, pulls a six-digit
 * code out of a matching message and posts it through the handler to fill the code field. Three
 * TextWatchers set flags that setButtonBackGround combines to switch the submit button's
 * background.
 */
package com.alroren.trainer.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class GetVerificationCodeActivity extends BaseActivity {
	private ImageView back_img;
	private TextView title_tv;

	private EditText ed_moble_no;// 手机号码
	private EditText ed_verification_code;// 验证码

	private TextView tvAgreement;
	private Button btn_submit;// 下一部按钮
	private Button btn_verification_no;// 获取验证码按钮
	private Intent getIntent;// 获取上一界面提交过来的数据
	/**
	 * Seconds left in the resend countdown; showButtonMessage sets it and each tick lowers it by
	 * one.
	 */
	private int leftTime;
	String smsAction = "android.provider.Telephony.SMS_RECEIVED";// 系统短信接收广播
	private BroadcastReceiver smsReceiver;
	private IntentFilter filter;
	private EditText ed_pwd;// 密码
	private EditText ed_invite;// 邀请码
	private NormalBroadcast destroyLoginActivityBroadcast;
	private Engine engine;
	/**
	 * Matches a run of exactly six digits with no digit directly before or after it, so "code
	 * 123456, valid" yields 123456, while a seven-digit run such as 1234567 gives no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";// 正则规则（验证码）

	/**
	 * The TextWatchers in processLogic set the three input flags; flagLast remembers which
	 * background the submit button last got, so setButtonBackGround swaps the drawable only when
	 * the combined state changes.
	 */
	private Boolean flagCode = false;// 验证码状态
	private Boolean flagNum = false;// 手机号码状态
	private Boolean flagPwd = false;// 密码状态
	private Boolean flagLast = false;// 最终按钮状态
	/**
	 * When true, the next countdown tick forces leftTime to zero, so the tick after it restores
	 * the button.
	 */
	private Boolean booleanFinish = false;// boolean 中断

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getverification);
		getIntent = getIntent();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.regeist_str);
		btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
		ed_moble_no = (EditText) findViewById(R.id.ed_moble_no);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		tvAgreement = (TextView) findViewById(R.id.tvAgreement);

		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_invite = (EditText) findViewById(R.id.invite_code_ed);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_verification_no:
			// After trimming, the number must be non-empty, begin with 1 and be exactly 11
			// characters; for example 12345678901 passes, while a 10-digit number or one starting
			// with 2 gets a toast and no request.
			String phoneNum = ed_moble_no.getText().toString().trim();
			if (phoneNum.isEmpty() || phoneNum.equals("")) {
				CommUtil.showToastMessage(context,
						getString(R.string.please_input_phone));
				return;
			} else if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
				CommUtil.showToastMessage(context, "手机号格式不正确");
				return;
			}
			// This new filter replaces the field that held the filter built in processLogic; the
			// receiver already registered with that one keeps its registration.
			filter = new IntentFilter(smsAction);
			filter.setPriority(Integer.MAX_VALUE);
			// Each tap unregisters the receiver of an earlier tap, so the field holds the only
			// one, which onDestroy unregisters.
			if (smsReceiver != null) {
				unregisterReceiver(smsReceiver);
			}
			smsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
				}
			};
			registerReceiver(smsReceiver, filter);// 监听短信
			// The countdown starts only from the server callback in sendSmsCode, so a failed
			// request leaves the button enabled.
			sendSmsCode(phoneNum);// 发送验证码
			break;
		case R.id.btn_submit:
			// Only an empty phone field stops submission; the flags behind the button background
			// are not checked here. The four values go to RegistDetailActivity as extras under
			// phoneNum, pwd, smsCode and inviteCode.
			String phone = ed_moble_no.getText().toString();
			if (phone == null || phone.equals("")) {
				return;
			}
			String smsCode = ed_verification_code.getText().toString().trim();
			String pwd = ed_pwd.getText().toString().trim();
			String inviteCode = ed_invite.getText().toString().trim();
			Intent detail = new Intent(this, RegistDetailActivity.class);
			detail.putExtra("phoneNum", phone);
			detail.putExtra("pwd", pwd);
			detail.putExtra("smsCode", smsCode);
			detail.putExtra("inviteCode", inviteCode);
			startActivity(detail);
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		if (destroyLoginActivityBroadcast == null) {
			destroyLoginActivityBroadcast = new NormalBroadcast();
		}
		// One receiver serves both actions: the SMS broadcast fills the code field, and
		// destroy_login_activity closes this screen. It stays registered until onDestroy.
		filter = new IntentFilter();
		filter.addAction("destroy_login_activity");
		filter.addAction(smsAction);
		registerReceiver(destroyLoginActivityBroadcast, filter);

		ed_moble_no.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				// Only the length is checked here, 11 characters; the rule that the number starts
				// with 1 is applied when the code button is tapped.
				if (str != null && !str.equals("") && str.length() == 11) {
					flagNum = true;
				} else {
					flagNum = false;
				}
				setButtonBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ed_verification_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The code counts as complete at exactly six characters after trimming, the same
				// length patternCoder pulls out of an SMS.
				if (s != null && s != "" && s.toString().trim().length() == 6) {
					flagCode = true;
				} else {
					flagCode = false;
				}
				setButtonBackGround();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ed_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The password is accepted at 6 to 16 characters after trimming, both ends
				// included; for example 5 characters clears the flag and 16 sets it.
				if (s != null && s.toString().trim().length() >= 6
						&& s.toString().trim().length() <= 16) {
					flagPwd = true;
				} else {
					flagPwd = false;
				}
				setButtonBackGround();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The last eight characters of text are the agreement title. The range len - 8 to len gets
		// a red foreground and a clickable span that opens RegLicenseActivity, and
		// LinkMovementMethod is what lets the span receive taps.
		String text = "点击[下一步]即代表你已经阅读并同意嘟嘟教练使用协议";
		int len = text.length();
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(text);
		ssBuilder.clearSpans();
		MyClickableSpan clickableSpan = new MyClickableSpan(this, "软店用户使用协议");
		BackgroundColorSpan spanBlue = new BackgroundColorSpan(0);
		ForegroundColorSpan spanRed = new ForegroundColorSpan(0xFFFF0000);
		ssBuilder.setSpan(spanRed, len - 8, len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssBuilder.setSpan(clickableSpan, len - 8, len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreement.setText(ssBuilder);
		tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Applies bg_btn_login once all three flags hold and bg_btn_login_pressed when any of them
	 * drops, touching the button only when the state changes. Because flagLast starts false,
	 * nothing is applied until all three first hold.
	 */
	private void setButtonBackGround() {
		if (flagCode && flagNum && flagPwd) {
			if (!flagLast) {
				btn_submit.setBackground(getResources().getDrawable(
						R.drawable.bg_btn_login));
				flagLast = true;
			}
		} else {
			if (flagLast) {
				btn_submit.setBackground(getResources().getDrawable(
						R.drawable.bg_btn_login_pressed));
				flagLast = false;
			}
		}
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_verification_no.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Each call stores time and schedules one tick a second later. A tick with leftTime of at
	 * least 1 shows it, decrements it and reschedules, so showButtonMessage(60) shows 60 down to
	 * 1. On the following tick, about 61 seconds in, it re-enables the button with the yz_ok
	 * background.
	 */
	private void showButtonMessage(int time) {
		leftTime = time;
		btn_verification_no.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (leftTime >= 1) {
					btn_verification_no.setText(leftTime + "秒后可重发");
					leftTime--;
					if (booleanFinish) {
						leftTime = 0;
					}
					showButtonMessage(leftTime);
				} else {
					btn_verification_no.setEnabled(true);
					btn_verification_no
							.setText(getString(R.string.get_verification_no));
					btn_verification_no.setBackgroundResource(R.drawable.yz_ok);
				}
			}
		}, 1000);
	}

	/**
	 * Bound to the looper of the thread that constructs the activity. It handles what == 1 by
	 * putting the Bundle's messagecode into the code field, and it also carries the countdown
	 * runnables, which is why onDestroy clears all its callbacks and messages.
	 */
	private Handler handler = new Handler() {// 短信监听结果更新

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String codeMsg = msg.getData().getString("messagecode");
				ed_verification_code.setText(codeMsg);
				break;
			}
		}
	};

	/**
	 * Returns null for empty text or when nothing matches; otherwise only the first match, so a
	 * message with two six-digit runs yields the earlier one.
	 */
	private String patternCode(String patternContent) {// 验证码正则判断已经是6位的
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher m = p.matcher(patternContent);
		if (m.find()) {
			return m.group();
		}
		return null;
	}

	/**
	 * 处理事件
	 * 
	 */
	class NormalBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For the SMS action the PDUs are read from the pdus extra, and any missing piece ends
			// the handling quietly.
			if (smsAction.equals(intent.getAction())) {
				Object[] objs = null;
				if (intent == null) {
					return;
				}
				Bundle bundle = intent.getExtras();

				if (bundle == null || !bundle.containsKey("pdus")) {
					return;
				}

				objs = (Object[]) bundle.get("pdus");

				if (objs == null) {
					return;
				}
				// Each PDU becomes an SmsMessage. The first body without the keyword ends the
				// whole loop, and a code is taken only when the sender address is non-empty. Found
				// codes go to the handler as what = 1 instead of touching the view here.
				for (Object obj : objs) {
					byte[] pdu = (byte[]) obj;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					String message = sms.getMessageBody();
					if (!message.contains("校柚")) {
						return;
					}
					String from = sms.getOriginatingAddress();
					if (!TextUtils.isEmpty(from)) {
						String code = patternCode(message);
						if (!TextUtils.isEmpty(code)) {
							Message msg = new Message();
							msg.what = 1;
							Bundle bundleb = new Bundle();
							bundleb.putString("messagecode", code);
							msg.setData(bundleb);
							handler.sendMessage(msg);
						}
					}
				}
			}
			// Checked apart from the SMS branch, so this action finishes the activity.
			if ("destroy_login_activity".equals(intent.getAction())) {
				finish();
			}
		}
	}

	/**
	 * Posts phoneNum to common/sendSmsCode, parsed by CommonParser. A Common result counts as
	 * success and starts the 60-second countdown with the yz_no background; any other result is
	 * shown as a toast through its toString.
	 */
	private void sendSmsCode(String phoneNum) {// 发送验证码
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "common/sendSmsCode";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("phoneNum", phoneNum);

		super.getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (!(paramObject instanceof Common)) {
					CommUtil.showToastMessage(context, paramObject.toString());
				} else {
					showButtonMessage(60);
					btn_verification_no.setBackgroundResource(R.drawable.yz_no);
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks and code messages so none reach the views after
		// destruction, then unregisters the receivers that were registered.
		handler.removeCallbacksAndMessages(null);
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		if (destroyLoginActivityBroadcast != null) {
			unregisterReceiver(destroyLoginActivityBroadcast);
		}
	}

	/** 自定义点击事件 */
	private class MyClickableSpan extends ClickableSpan {
		private String str;
		private Context context;

		public MyClickableSpan(Context context, String str) {
			this.str = str;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(GetVerificationCodeActivity.this,
					RegLicenseActivity.class);
			startActivity(intent);
		}

		/**
		 * Removes the underline a ClickableSpan draws by default and sets the colour used when the
		 * span is drawn.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);// 去掉下划线
			ds.setColor(Color.parseColor("#FC7B7B"));
		}
	}
}
