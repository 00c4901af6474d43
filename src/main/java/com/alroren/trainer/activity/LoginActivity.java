/*
 * Signs a user in with account and password, stores the returned profile, and opens the next
 * screen. loadViewLayout, findViewById, setListener and processLogic are overrides that set up the
 * layout, views, click handling and the shared context and engine. A login click calls login,
 * which posts an MD5-hashed password to the server. On success the callback writes the profile
 * into the "user_info" preferences and the Engine, then opens MainActivity or FullyInfoActivity.
 * Any broadcast with the DESTROY_LOGINA_ACTIVTY action closes this screen; the receiver is
 * registered in loadViewLayout and unregistered in onDestroy.
 */
package com.alroren.trainer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.manager.ConversationManager;
import com.alroren.trainer.parser.UserParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.MD5Util;
import com.alroren.trainer.utils.PreferenceUtil;
import com.alroren.trainer.vo.RequestVo;
import com.alroren.trainer.vo.User;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements GlobalConstant
{

	// 注册按钮
	TextView btn_register;
	// 登录按钮
	Button btn_login;
	// 手机号
	EditText login_edit_account;
	// 密码
	EditText login_edit_pwd;

	private ImageView iv_clear_account;
	private ImageView iv_clear_pwd;

	private LinearLayout login_bg;

	private ImageView settled;

	Engine engine;
	TextView tv_to_regist;
	/**
	 * Public static and shared by every instance.
	 */
	public static int actionFrom = 1;
	TextView tv_to_resetpwd;
	private Dialog dialogRegist;
	/**
	 * Created and registered in loadViewLayout; the null check in onDestroy guards the unregister
	 * call if that never ran.
	 */
	private DestroyLoginActivityBroadcast destroyLoginActivityBroadcast;
	/**
	 * Action string matched by the receiver's filter; sending a broadcast with this action from
	 * anywhere in the app finishes this screen.
	 */
	public static String DESTROY_LOGINA_ACTIVTY = "destroy_login_activity";

	/**
	 * ShareSDK is started here and stopped in onDestroy, so the two calls stay paired over the
	 * activity's life.
	 */
	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.activity_login);
		ShareSDK.initSDK(this);
		getIntent().getAction();
		
		destroyLoginActivityBroadcast = new DestroyLoginActivityBroadcast();
		IntentFilter intentFilter = new IntentFilter(DESTROY_LOGINA_ACTIVTY);
		registerReceiver(destroyLoginActivityBroadcast, intentFilter);
		
	}

	private void setBackGround()
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bm = BitmapFactory.decodeStream(
				getResources().openRawResource(R.drawable.bg_login_01), null,
				opt);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		login_bg.setBackgroundDrawable(bd);

	}

	/**
	 * Clicks on the clear icons and the reset link are wired here, while setListener wires the
	 * register, login and settled views; both feed the one onClick.
	 */
	@Override
	protected void findViewById()
	{
		tv_to_regist = (TextView) findViewById(R.id.tv_to_regist);
		login_bg = (LinearLayout) findViewById(R.id.login_bg);
		login_edit_account = (EditText) findViewById(R.id.ed_account);
		login_edit_pwd = (EditText) findViewById(R.id.ed_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);

		iv_clear_account = (ImageView) findViewById(R.id.iv_clear_account);

		settled = (ImageView) findViewById(R.id.settled);

		iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);

		tv_to_resetpwd = (TextView) findViewById(R.id.tv_to_resetpwd);
		
		iv_clear_account.setOnClickListener(this);
		iv_clear_pwd.setOnClickListener(this);
		tv_to_resetpwd.setOnClickListener(this);

		// Touching a field shows only that field's clear icon and hides the other one; returning
		// false lets the EditText still handle the touch for focus and cursor.
		login_edit_account.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				iv_clear_account.setVisibility(View.VISIBLE);
				iv_clear_pwd.setVisibility(View.GONE);
				return false;
			}
		});

		login_edit_pwd.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				iv_clear_account.setVisibility(View.GONE);
				iv_clear_pwd.setVisibility(View.VISIBLE);
				return false;
			}
		});

	}

	@Override
	protected void setListener()
	{

		tv_to_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		settled.setOnClickListener(this);

	}

	/**
	 * The soft keyboard is hidden first, for every click, before dispatch by view id.
	 */
	@Override
	public void onClick(View v)
	{
		CommUtil.hideSoftKeybord(LoginActivity.this);
		switch (v.getId())
		{

			case R.id.iv_clear_account:
				login_edit_account.setText("");
				break;
			case R.id.iv_clear_pwd:
				login_edit_pwd.setText("");
				break;
			case R.id.btn_login:
				// Both inputs are trimmed, so a password made only of spaces counts as empty in
				// login.
				String account = login_edit_account.getText().toString().trim();
				String password = login_edit_pwd.getText().toString().trim();
				login(account, password);
				break;
			case R.id.tv_to_resetpwd:
				Intent intentResetPwd = new Intent(LoginActivity.this,
						ResetPwdActivity.class);
				startActivity(intentResetPwd);
				break;
			case R.id.tv_to_regist:
				Intent intentRes = new Intent(LoginActivity.this,
						GetVerificationCodeActivity.class);
				startActivity(intentRes);
				break;
			case R.id.settled:
				Intent intent = new Intent(LoginActivity.this, SettledActivity.class);
				startActivity(intent);
				break;
							

		}

	}

	/**
	 * Sets context and engine, which onResume and the login callback both read.
	 */
	@Override
	protected void processLogic()
	{
		context = LoginActivity.this;
		engine = Engine.getInstance();
	}

	/**
	 * Refills the account field each time the screen returns, from the "user_account" value that a
	 * successful login writes; with nothing saved the default is null.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		String account = PreferenceUtil.getPrefString(context, "user_info",
				Context.MODE_PRIVATE, "user_account", null);
		login_edit_account.setText(account);
	}

	/**
	 * Sends a request only when both fields are non-empty and validateInternet returns true; empty
	 * input shows a toast instead. The server gets the MD5 digest from MD5Util, not the raw
	 * password.
	 */
	private void login(final String account, final String password)
	{
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password))
		{

			PreferenceUtil.getPrefInt(context, "user_info",
					Context.MODE_PRIVATE, account, -1);

			RequestVo vo = new RequestVo();
			vo.requestUrl = "common/userLogin";
			vo.context = context;
			vo.jsonParser = new UserParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("account", account);
			vo.requestDataMap.put("password", MD5Util.getMD5(password));

			//登录
			if (validateInternet())
			{
				showProgressDialog("正在登录...");
				super.getDataFromServer(vo, new DataCallback<Object>()
				{
					@Override
					public void processData(Object paramObject, boolean paramBoolean)
					{
						// The dialog is closed here and in processView, so it is dismissed on
						// either callback path.
						closeProgressDialog();

						// Only a User counts as success; any other result is treated as a message,
						// compared by its toString.
						if (paramObject instanceof User)
						{
							User userinfo = (User) paramObject;

							PreferenceUtil.setPrefString(context, "user_info",
									Context.MODE_PRIVATE, "user_pwd",
									password);
							if (userinfo.getUserType() == 2)
							{
								PreferenceUtil.setPrefString(context, "user_info",
										Context.MODE_PRIVATE, "user_name",
										userinfo.getNickName());
							}
							else
							{
								PreferenceUtil.setPrefString(context, "user_info",
										Context.MODE_PRIVATE, "user_name",
										userinfo.getNickName());
							}

							// The account string itself is the preference key for that account's
							// inited flag.
							PreferenceUtil.setPrefString(context, "user_info",
									Context.MODE_PRIVATE, "user_account",
									account);
							PreferenceUtil.setPrefInt(context, "user_info",
									Context.MODE_PRIVATE, account,
									userinfo.getInited());
							PreferenceUtil.setPrefString(context, "user_info",
									Context.MODE_PRIVATE, "user_headimg",
									userinfo.getHeadImg());
							PreferenceUtil.setPrefInt(context, "user_info",
									Context.MODE_PRIVATE, "user_type",
									userinfo.getUserType());
							PreferenceUtil.setPrefString(context, "user_info",
									Context.MODE_PRIVATE, "user_theme",
									userinfo.getBackGroupImg());

							PreferenceUtil.setPrefString(context, "user_info",
									Context.MODE_PRIVATE, "user_school_name",
									userinfo.getSchoolName());
							
							// The Engine keeps its own copy of the identity, token with expiry,
							// warned flag and auto-login, alongside the preference values above.
							engine.setUserName(context, userinfo.getNickName());
							// 保存用户ID
							engine.setUserId(context, userinfo.getUserId());
							engine.setUserType(context, userinfo.getUserType());
							engine.setLoginToken(context, userinfo.getToken(),
									userinfo.getTokenExpires());
							engine.setWarned(context, userinfo.getWarned());
							engine.setAutoLogin(context, true);
							engine.setInit(userinfo.getInited());
							// Clearing the static manager makes it be built again for the account
							// that just signed in.
							ConversationManager.conversationManager = null;
							// An existing MainActivity is finished so the one started below is the
							// only instance.
							if (MainActivity.getInstance() != null)
							{
								MainActivity.getInstance().finish();
							}

							Intent intent = null;
							// An inited value of 1 opens the main screen and passes the
							// first-login flag as the "share" extra; any other value opens the
							// profile completion screen.
							if (userinfo.getInited() == 1)
							{
								intent = new Intent(context, MainActivity.class);
								intent.putExtra("share", userinfo.getIsFirstLogin());
							}
							else 
							{
								intent = new Intent(context, FullyInfoActivity.class);
							}

							startActivity(intent);
							sendBroadcast(new Intent("refresh_all_list"));
							PreferenceUtil.setPrefString(context, "user_info",
									Context.MODE_PRIVATE, "is_login", "");
							// Removing the Weibo account and clearing cookies on authorize means a
							// later Weibo share asks for authorization again.
							Platform weibo = ShareSDK.getPlatform(
									SinaWeibo.NAME);
							weibo.removeAccount();
							ShareSDK.removeCookieOnAuthorize(true);
							// finish runs last, after the next screen has been started, so the
							// user does not come back to this screen.
							finish();
						}
						else if ("教练资料不合法，请联系客服".equals(paramObject.toString()))
						{
							CommUtil.showToastMessage(context,
									"请等待教练资料审核成功后，再登录!");
						}
						else if ("教练资料认证中，请耐心等待".equals(paramObject.toString()))
						{
							CommUtil.showToastMessage(context,
									"正在审核中，请耐心等待!");
						}
						else if("密码错误".equals(paramObject.toString()))
						{
							CommUtil.showToastMessage(context,
									"密码错误！");
						}
						else if ("帐号错误".equals(paramObject.toString()))
						{
							CommUtil.showToastMessage(context,
									"帐号错误！");
						}
						else 
						{
							CommUtil.showToastMessage(context,
									paramObject.toString());
						}
					}

					@Override
					public void processView()
					{
						closeProgressDialog();
					}
				});
			}
		}
		else
		{
			CommUtil.showToastMessage(context,
					"手机号或者密码不能为空");
		}
	}

	/**
	 * Stops ShareSDK and unregisters the receiver.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ShareSDK.stopSDK(this);
		if(destroyLoginActivityBroadcast != null)
		{
			unregisterReceiver(destroyLoginActivityBroadcast);
		}
	}
	
	/**
	 * Inner class, so finish() closes the LoginActivity that registered it; the broadcast's
	 * content is ignored.
	 */
	class DestroyLoginActivityBroadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}

	}
	
}
