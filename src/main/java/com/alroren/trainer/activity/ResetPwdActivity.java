/*
 * Lets a user reset a forgotten password by phone number. The code button asks the server for an
 * SMS code. A dynamically registered SMS receiver pulls a six-digit code out of incoming messages
 * and posts it through the shared handler into the code field. The submit button sends the phone
 * number, the code and the MD5-hashed new password. Three text watchers keep per-field flags whose
 * conjunction decides whether submit acts and how it is drawn, while the same handler drives the
 * once-per-second resend countdown and is cleared in onDestroy together with unregistering the
 * receiver.
 */
package com.alroren.trainer.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.MD5Util;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 忘记密码 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

	private Engine engine;

	private TextView title_tv;
	private ImageView back;
	/**
	 * Matches exactly six digits that touch no other digit: in "code 123456, valid" it finds
	 * 123456, while a run like 1234567 yields no match.
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";// 提取六位连续数字的正则表达式
	private BroadcastReceiver smsReceiver;
	private boolean hasGetCode = false;
	private Dialog dlalog;
	private Button btn_submit;
	private EditText ed_verification_code, ed_pwd;
	private EditText ed_moble_no;// 手机号
	private Button btn_verification_no;
	/**
	 * Per-field readiness flags written by the text watchers; the submit button acts only when all
	 * three are true.
	 */
	private Boolean mobileFilled = false;
	private Boolean codeFilled = false;
	private Boolean pwdFilled = false;
	private Boolean booleanCanClick = false;
	/**
	 * Seconds remaining in the resend countdown, shared between showButtonMessage and the runnable
	 * it posts.
	 */
	private int leftTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initView();
		toRegistBoradCast();

		// Eleven characters after trimming counts as a filled phone number; the leading-1 format
		// rule is checked only when a button is clicked.
		ed_moble_no.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.toString().trim().length() == 11) {
					mobileFilled = true;
				} else {
					mobileFilled = false;
				}
				showBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Setting the code from the SMS handler also fires this watcher, so an auto-filled code
		// updates codeFilled as well.
		ed_verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.toString().trim().length() == 6) {
					codeFilled = true;
				} else {
					codeFilled = false;
				}
				showBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Only a minimum of six trimmed characters is required here; the 16-character upper bound
		// is enforced at submit time.
		ed_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.toString().trim().length() >= 6) {
					pwdFilled = true;
				} else {
					pwdFilled = false;
				}
				showBackGround();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	public void doBack(View v) {
		finish();
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title_tv);
		ed_verification_code = (EditText) findViewById(R.id.ed_verification_code);// 验证码
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);// 密码
		btn_verification_no = (Button) findViewById(R.id.btn_verification_no);
		title_tv.setText(R.string.reset_pwd);
		back = (ImageView) findViewById(R.id.back_img);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		ed_moble_no = (EditText) findViewById(R.id.ed_moble_no);// 手机号
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		btn_verification_no.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Last state applied to the submit button's background, so the drawable is swapped only on a
	 * change; since it starts false, no background is set until all fields first become filled.
	 */
	boolean flagLast = false;

	void showBackGround() {
		booleanCanClick = mobileFilled && codeFilled && pwdFilled;
		if (flagLast != booleanCanClick) {
			if (booleanCanClick) {
				btn_submit.setBackground(getResources().getDrawable(R.drawable.common_sure_login_bg));
			} else {
				btn_submit.setBackground(getResources().getDrawable(R.drawable.bg_btn_login_pressed));
			}
			flagLast = booleanCanClick;
		}
	}

	/**
	 * Left empty because this screen builds its views and listeners directly in onCreate.
	 */
	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

	}

	// 收到短信验证码后填入输入框
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message what 1 is posted only by the SMS receiver, carrying the extracted code under
			// the messagecode key; the same handler also runs the countdown runnables.
			switch (msg.what) {
				case 1:
					hasGetCode = true;
					String codeMsg = msg.getData().getString("messagecode");
					ed_verification_code.setText(codeMsg);
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;

			// 获取验证码
			case R.id.btn_verification_no:
				// Empty input gets its own prompt; otherwise the number must start with 1 and be
				// exactly 11 characters, so a 10-digit number or one starting with 2 is rejected
				// before any request.
				String phoneNum = ed_moble_no.getText().toString().trim();
				if (phoneNum.isEmpty() || phoneNum.equals("")) {
					CommUtil.showToastMessage(context, getString(R.string.please_input_phone));
				} else if (phoneNum.startsWith("1") == false || phoneNum.length() != 11) {
					CommUtil.showToastMessage(context, "手机号格式不正确");
				} else {
					sendSmsCodeForRetrievePass(phoneNum);
				}
				break;
			// 确认重置
			case R.id.btn_submit:
				// Clicks do nothing unless the watchers marked all fields filled; the checks below
				// repeat the emptiness tests and add the 6 to 16 password length rule, so a
				// 17-character password is refused with a toast.
				if (booleanCanClick) {
					// 手机号
					String strMobleNo = ed_moble_no.getText().toString().trim();
					if (strMobleNo == null || strMobleNo.equals("")) {
						CommUtil.showToastMessage(this, getString(R.string.mobleno));
						return;
					}
					// 验证码
					String strVerificationCode = ed_verification_code.getText().toString().trim();
					if (strVerificationCode == null || strVerificationCode.equals("")) {
						CommUtil.showToastMessage(this, getString(R.string.verification_code));
						return;
					}
					// 密码
					String strPwd = ed_pwd.getText().toString().trim();
					if (strPwd == null || strPwd.equals("")) {
						CommUtil.showToastMessage(this, "密码不能为空");
						return;
					}
					// 密码长度
					int lenPwd = strPwd.length();
					if (lenPwd < 6 || lenPwd > 16) {
						CommUtil.showToastMessage(this, "密码长度不正确");
						return;
					}
					retrievePasswd(strMobleNo, strPwd, strVerificationCode);
				}
				break;

			default:
				break;
		}
	}

	/*
	 * 从短信内容中提取验证码
	 */
	private String patternCode(String patternContent) {
		// Returns null for empty content or when no six-digit run is found; only the first match
		// is used.
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find())
				patternCode = matcher.group();
		}
		return patternCode;
	}

	/*
	 * 动态注册广播用来监听验证码的动态监听的代码
	 */
	void toRegistBoradCast() {
		final String smsAction = "android.provider.Telephony.SMS_RECEIVED";
		IntentFilter filter = new IntentFilter();
		filter.addAction(smsAction);
		// Requests the highest possible priority for this receiver among those handling the SMS
		// broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null != intent) {
					Object[] pdus = null;
					Bundle bundleMsg = intent.getExtras();
					if (bundleMsg != null) {
						if (bundleMsg.containsKey("pdus")) {
							pdus = (Object[]) bundleMsg.get("pdus");
							if (pdus != null) {
								// Each PDU is one SMS part; if any part lacks the fixed keyword
								// the rest of the broadcast is abandoned by the return, while a
								// part with no sender is only skipped.
								for (Object pdu : pdus) {
									SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
									String msg = sms.getMessageBody();
									if (!msg.contains("软店")) {
										return;
									}
									String sender = sms.getOriginatingAddress();
									if (TextUtils.isEmpty(sender)) {
										continue;
									}
									String codeMsg = patternCode(msg);
									if (!TextUtils.isEmpty(codeMsg)) {
										// The code is passed to the handler as a message instead
										// of being written to the view here, so the field is set
										// from the handler's queue.
										Message msg2 = new Message();
										msg2.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("messagecode", codeMsg);
										msg2.setData(bundle);
										handler.sendMessage(msg2);
									}
								}
							}
						}
					}
				}
			}
		};
		// Registered in onCreate and unregistered in onDestroy, so codes are captured only while
		// this screen exists.
		registerReceiver(smsReceiver, filter);
	}

	// 获取验证码
	private void sendSmsCodeForRetrievePass(String phoneNum) {

		// Only the phone number is sent with this request.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/sendSmsCodeForRetrievePass";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", phoneNum);

		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A Common result means success and starts the 60-second resend lock; any other
				// object is shown as error text via toString.
				if (!(paramObject instanceof Common)) {
					CommUtil.showToastMessage(context, paramObject.toString());
				} else {
					btn_verification_no.setBackground(getResources().getDrawable(R.drawable.yz_no));
					showButtonMessage(60);
				}
			}

			@Override
			public void processView() {

			}
		});

	}

	/*
	 * 重置密码
	 */
	private void retrievePasswd(String MoblePhone, String password, String iphoneCode) {
		// Repeats the phone format rule from the code-request path, because this method takes its
		// arguments directly.
		if (TextUtils.isEmpty(MoblePhone)) {
			CommUtil.showToastMessage(context, "手机号不能为空");
			return;
		}
		if (MoblePhone.startsWith("1") == false || MoblePhone.length() != 11) {
			CommUtil.showToastMessage(context, "手机号不正确");
			return;
		}
		// Stops before any dialog or request when validateInternet reports no connectivity.
		if (!validateInternet()) {
			return;
		}

		// The progress dialog is closed in both callbacks, so it is dismissed whether data or only
		// a view update arrives.
		showProgressDialog("正在重置密码....");

		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/retrievePasswd";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", MoblePhone);
		// The new password is sent as its MD5 hash, not as typed.
		vo.requestDataMap.put("newPass", MD5Util.getMD5(password));
		vo.requestDataMap.put("phoneCode", iphoneCode);

		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					// Success and failure both go through the result dialog: success with a fixed
					// string, failure with the returned object's text.
					dialogModifyPwd(getString(R.string.reset_success), true);
				} else {
					dialogModifyPwd(paramObject.toString(), false);
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/*
	 * 重置密码弹窗
	 */
	private void dialogModifyPwd(final String resultMsg, final boolean isResetCussess) {
		// A new dialog is created for each result and kept in dlalog, which the button listener
		// dismisses.
		dlalog = new Dialog(this, R.style.MyDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_modify_pwd, null);
		dlalog.setContentView(view);

		Button btn_finish = (Button) view.findViewById(R.id.btn_finish);
		btn_finish.setText(resultMsg);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dlalog != null) {
					// Only a successful reset closes the screen; on failure just the dialog
					// closes, and the user can edit and submit again.
					if (isResetCussess) {
						dlalog.dismiss();
						finish();
					} else {
						dlalog.dismiss();
					}
				}
			}
		});
		dlalog.show();
	}

	/*
	 * 显示获取验证码秒数的的提示
	 */
	private void showButtonMessage(int time) {
		// Called again once per second: starting at 60, the first tick shows 60 seconds and stores
		// 59, and so on until the tick that sees 0, about 61 seconds after the start, which
		// re-enables the button and restores its text and background.
		leftTime = time;
		btn_verification_no.setEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (leftTime >= 1) {
					btn_verification_no.setText(leftTime + "秒后可重发");
					leftTime -= 1;
					showButtonMessage(leftTime);
				} else {
					btn_verification_no.setEnabled(true);
					btn_verification_no.setText(getString(R.string.get_verification_no));
					btn_verification_no.setBackground(getResources().getDrawable(R.drawable.yz_ok));
				}
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks and undelivered code messages, so no runnable touches
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
		if (smsReceiver != null)
			unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

}
