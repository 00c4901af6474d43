/*
 * Settings screen: loadViewLayout sets the layout, findViewById binds the rows and decides whether
 * the logout row shows, processLogic fills in the version name, title and sound switch, and
 * setListener sends row taps to onClick and switch changes to onCheckedChanged. onClick is the
 * single dispatcher for every row, and also for the two buttons of the exit dialog, which it wires
 * to itself when it builds that dialog. The switch and its saved flag share the "checked_notice"
 * key in the "switch" preferences, which defaults to true.
 */
package com.alroren.trainer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.MyApplication;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.DialogUtils;
import com.alroren.trainer.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SetActivity extends BaseActivity implements GlobalConstant,
		CompoundButton.OnCheckedChangeListener {

	private RelativeLayout rl_msg_notice, rl_clear_cache,
			rl_comment_us, rl_convention, rl_aboutus;
	private TextView tv_version; // 版本号
	private ImageView badge_new_version; // 是否有新版本
	private ImageView ivBack;
	private TextView tvTitle;
	private CheckBox cbSound;
	private TextView tvAbout;
	private RelativeLayout rlModifyPwd;
	private RelativeLayout rlExit;
	/**
	 * Kept as a field because the exit dialog is built in one onClick call and dismissed in a
	 * later one, when one of its buttons is pressed; it stays null until the exit row is first
	 * tapped, hence the null checks below.
	 */
	Dialog dialogExit;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_set);

	}

	@Override
	protected void findViewById() {
		// These lookups expect loadViewLayout to have set the layout already; otherwise every one
		// of them returns null.
		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_comment_us = (RelativeLayout) findViewById(R.id.rl_comment_us);
		rl_convention = (RelativeLayout) findViewById(R.id.rl_convention);
		tv_version = (TextView) findViewById(R.id.tv_version);
		ivBack = (ImageView)findViewById(R.id.back_img);
		tvTitle = (TextView)findViewById(R.id.title_tv);
		tvAbout = (TextView)findViewById(R.id.tvAbout);
		rlExit = (RelativeLayout)findViewById(R.id.rl_exit);
		rlModifyPwd = (RelativeLayout)findViewById(R.id.rl_modify_pwd);
		rl_aboutus = (RelativeLayout)findViewById(R.id.rl_aboutus);
		badge_new_version = (ImageView) findViewById(R.id.badge_new_version);
		cbSound = (CheckBox)findViewById(R.id.switch_sound);
		// The about label gets the test-version suffix only when MyApplication.test is exactly
		// "1"; equals is called on the field, so it has to be non-null here.
		if(MyApplication.test.equals("1")){
			tvAbout.setText("关于我们(测试版)");
		}else{
			tvAbout.setText("关于我们");
		}
		// The logout row is shown only when both a user id and a token are stored; if either is
		// missing the row is GONE and cannot be tapped, so the exit dialog is only reachable while
		// signed in.
		if(Engine.getInstance().getUserId(this) == null||Engine.getInstance().getToken(this) == null){
			rlExit.setVisibility(View.GONE);
		}else{
			rlExit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		
		// Hands the store page address to whichever app handles ACTION_VIEW for it.
		case R.id.rl_comment_us:
			String url = "http://android.myapp.com/myapp/detail.htm?apkName=net.ruandian";
			Uri uri = Uri.parse(url);
			it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;


		case R.id.rl_aboutus:
			Intent intentAbout = new Intent(this,AboutUsActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.rl_convention:
			it = new Intent(SetActivity.this, RegLicenseActivity.class);
			startActivity(it);
			break;
		case R.id.rl_modify_pwd:
			Intent myInent = new Intent(this,ModifyPasswdActivity.class);
			startActivity(myInent);
			break;
		// Clearing asks for confirmation first: doSure wipes only the ImageLoader disk cache and
		// shows a toast, while doDismiss closes this settings screen.
		case R.id.rl_clear_cache:{
			DialogUtils believeDialog = new DialogUtils();  
	        believeDialog.showDialog(this, "提示", "确认清理存吗？", new DialogUtils.DialogCallback() {  
	              public void doSure() {  
	            	  ImageLoader loader = ImageLoader.getInstance();
	            	  loader.clearDiscCache();
	            	  CommUtil.showToastMessage(SetActivity.this, "缓存已清理");
	              }  
	              public void doDismiss() {  
	                  
	                  finish();  
	              }  
	        });  
			}
			break;
		case R.id.rl_exit:
			// The exit dialog uses the custom style and is pinned to the bottom of the window;
			// both of its buttons call back into this onClick and land in the btnCancle or btnExit
			// case.
			dialogExit = new Dialog(this, R.style.Custom_Progress);
			View viewDialog = LayoutInflater.from(this).inflate(R.layout.layout_pp_exit, null);
			dialogExit.setContentView(viewDialog);
			
			Button btnSure = (Button) viewDialog.findViewById(R.id.btnExit);
			Button btnCancle = (Button) viewDialog.findViewById(R.id.btnCancle);
			btnSure.setOnClickListener(this);
			btnCancle.setOnClickListener(this);
			dialogExit.getWindow().setGravity(Gravity.BOTTOM);
			dialogExit.show();
			break;
		case R.id.btnCancle:
			if(dialogExit != null){
				dialogExit.dismiss();
			}
			break;
		// Logout order: dismiss the dialog, ask a running MainActivity to tear itself down, start
		// a fresh MainActivity, broadcast "flash_main", relaunch the package's launch intent with
		// FLAG_ACTIVITY_CLEAR_TOP to clear activities above it, then finish this screen.
		case R.id.btnExit:
			if(dialogExit != null){
				dialogExit.dismiss();
			}
			if(MainActivity.getInstance() != null){
				MainActivity.getInstance().destorySelf(false,this);
			}
			startActivity(new Intent(this, MainActivity.class));
			this.sendBroadcast(new Intent("flash_main"));
			Intent i = this.getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(this.getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			finish();

			break;
		default:
			
			break;
		}
	}

	@Override
	protected void processLogic() {
		// Shows this package's versionName as the version label; if the package lookup fails, the
		// label keeps its layout text.
		String pkName = this.getPackageName();
		PackageManager pm = this.getPackageManager();
		try {
			String strVName = pm.getPackageInfo(pkName, 0).versionName;
			int versionCode = pm.getPackageInfo(pkName, 0).versionCode;
			tv_version.setText(strVName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvTitle.setText(getResources().getText(R.string.set));
		ivBack.setVisibility(View.VISIBLE);
		// Restores the saved switch state; when nothing has been saved yet the switch starts
		// checked.
		boolean sPNotice = PreferenceUtil.getPrefBoolean(context, "switch", MODE_PRIVATE,
				"checked_notice", true);
		cbSound.setChecked(sPNotice);
	}

	@Override
	protected void setListener() {
		rl_clear_cache.setOnClickListener(this);
		rl_convention.setOnClickListener(this);
		rl_comment_us.setOnClickListener(this);
		rlModifyPwd.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rlExit.setOnClickListener(this);
		rl_aboutus.setOnClickListener(this);
		cbSound.setOnCheckedChangeListener(this);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.switch_sound:
			// Writes isChecked straight through to "checked_notice", so the next time processLogic
			// runs the switch shows the same state.
			if (isChecked) {
				PreferenceUtil.setPrefBoolean(context, "switch", MODE_PRIVATE,
						"checked_notice", true);
			} else {
				PreferenceUtil.setPrefBoolean(context, "switch", MODE_PRIVATE,
						"checked_notice", false);
			}
			break;
		default:
			break;
		}
	}
}
