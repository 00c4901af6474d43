/*
 * Shows the installed app version and checks it against the server. getAppMsg reads the installed
 * versionCode into cVersionCode, then getVersionInfo asks "common/getVersionInfo" for the latest
 * version, the minimum version and the download details. The callback compares the three codes,
 * sets action to a forced-update or an optional-update tag, and updates the status text. Taps on
 * the update row then branch on action. The forced case opens showUpdateOrExitDialog, which can
 * start the update service or quit the app, and the optional case hands off to FileUtil's dialog.
 */
package com.alroren.trainer.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.model.App;
import com.alroren.trainer.parser.AppParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.FileUtil;
import com.alroren.trainer.vo.RequestVo;

import java.util.HashMap;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener, GlobalConstant {
	
	//更新or退出状态
	private String UPDATE_OR_EXIT = "update_or_exit";
	public static final String ACTION_EIXT_APP = "action_exit_ap";
	//更新or取消更新状态
	private String UPDATE_OR_UNDO = "update_or_undo";
	//当前显示的版本名字
	private TextView versionName;
	Engine engine; 
	//返回键
	private ImageView ivBack;
	//标题内容 
	private TextView title_tv;
	//版本提示
	private TextView tvToast;
	//更新栏
	private RelativeLayout rlUpdata;
	
	/**
	 * Update notes from the version response, shown as the body of the update dialog.
	 */
	private String log;
	//当前的程序版本号
	private int cVersionCode;
	
	//下载地址
	private String downloadUrl;
	//警告框
	private Dialog dialogUpdata;
	/**
	 * Null until the version response arrives, and stays null when no update applies; in that case
	 * tapping the update row opens no dialog.
	 */
	private String action;
	private TextView tvLicense;
	private ImageView badge_toast;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about_us);
		engine = Engine.getInstance();
		initView();
		//显示版本新信息的Dot
		if (MainActivity.hasNewPublish) {
			badge_toast.setVisibility(View.VISIBLE);
		}
		// getAppMsg runs first so cVersionCode is filled before the request is sent and the
		// callback compares against the installed code; if the package lookup fails the code stays
		// 0.
		getAppMsg();
		getVersionInfo();
	}
	
	/**
	 * 获取版本号和版本信息
	 */
	private void getVersionInfo() {
		// 从服务器获取新版本的信息
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "common/getVersionInfo";
		requestVo.context = AboutUsActivity.this;
		requestVo.jsonParser = new AppParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("type", "0");
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof App) {
					App app = (App) paramObject;
					//日志显示
					log = app.getLog();
					//服务器的版本号
					int versionCode = Integer.parseInt(app.getVersionCode().trim());
					//最小能忍受的版本号
					int minVersionCode = Integer.parseInt(app.getMinVersionCode().trim());
					//下载地址
					downloadUrl = app.getDownLoadUrl();
					//当前的版本号小于最小接受版本号，需要强制更新
					if (cVersionCode < minVersionCode) {
						// The forced case is checked first. For example, installed 2 with minimum
						// 3 lands here whatever the latest code is.
						action = UPDATE_OR_EXIT;
						tvToast.setText(R.string.has_new_publish);
						rlUpdata.setOnClickListener(AboutUsActivity.this);
						
					//服务器版本号大于当前版本号，并且当前版本号大于等于最小版本号
					} else if (versionCode > cVersionCode 
							&& cVersionCode >= minVersionCode) {
						// Optional case, for example installed 5, minimum 3, latest 7; an
						// installed code equal to the latest (7 and 7) falls to the else branch.
						action = UPDATE_OR_UNDO;
						tvToast.setText(R.string.has_new_publish);
						rlUpdata.setOnClickListener(AboutUsActivity.this);
					} else {
						tvToast.setText(R.string.last_publish);
					}
					
				} else {
					// Any result other than an App is shown as a toast using its text.
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}
	
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
	}

	/**
	 * 
	 * description:初始化控件
	 */
	private void initView() {
		versionName = (TextView) findViewById(R.id.tv_version_name);
		tvToast = (TextView) findViewById(R.id.tvToast);
		rlUpdata = (RelativeLayout) findViewById(R.id.rl_update);
		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.about_us);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		tvLicense = (TextView) findViewById(R.id.tvLicense);
		tvLicense.setOnClickListener(this);
		badge_toast = (ImageView) findViewById(R.id.badge_toast);
		// The row listener is set here regardless of version state; onClick then relies on action
		// to decide whether a dialog opens.
		rlUpdata.setOnClickListener(this);
	}
	
	/**
	 * 从manifest文件里获取当前软件的版本信息
	 */
	public void getAppMsg() {
		String pkName = getPackageName();
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		try {
			// 0代表是获取版本信息
			String strVName = packageManager.getPackageInfo(pkName, 0).versionName;
			//获取当前设备里的版本号
			cVersionCode = packageManager.getPackageInfo(pkName, 0).versionCode;
			//设置标题的内容：嘟嘟驾到 版本号
			versionName.setText("嘟嘟驾到 " + strVName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_update:
			// A tap before the response arrives, or when the app is current, finds action empty
			// and opens no dialog.
			if (action != null && !action.equals("")) {
				if (action.equals(UPDATE_OR_EXIT)) {
					showUpdateOrExitDialog(log, downloadUrl);
					
				} else if (action.equals(UPDATE_OR_UNDO)) {
					new FileUtil().showUpdateDialog(this, log, downloadUrl);
				}
			}
			CommUtil.showToastMessage(AboutUsActivity.this, "华为 10000006");
			break;
		case R.id.tvLicense:
			startActivity(new Intent(AboutUsActivity.this, RegLicenseActivity.class));
			break;
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击更新的弹出警告框
	 * 
	 * @param log
	 * @param loadUrl
	 */
	public Dialog showUpdateOrExitDialog(final String log, String loadUrl) {
		this.downloadUrl = loadUrl;
		// The download needs mounted external storage; without it only a toast is shown and null
		// is returned instead of a dialog.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
			
		} else {
			View Layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_appupdate, null);
			//定制dialog
			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			// Outside touches can't dismiss the dialog, so the user has to choose update or exit.
			dialogUpdata.setCanceledOnTouchOutside(false);
			dialogUpdata.show();
			
			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			btnMakeSure.setText(context.getResources().getString(R.string.update_app));
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
			btnCancle.setText(context.getResources().getString(R.string.eixt_app));
			
			TextView tv = (TextView) Layout.findViewById(R.id.tvToast);
			tv.setText(log);
			btnMakeSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//打开service，进行升级
					String actionStr = "com.alroren.trainer.service.updateApp";
					// setPackage ties the implicit action to this app, which Android 5.0 and later
					// require before startService accepts it. The downloadUrl field, set above
					// from loadUrl, travels as the "appUrl" extra.
					Intent itent = new Intent(actionStr);
					itent.setPackage(context.getPackageName());
					itent.putExtra("appUrl", downloadUrl);
					context.startService(itent);
					dialogUpdata.dismiss();
				}
			});
			//退出app
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
					//通知主界面退出app
					if (MainActivity.getInstance() != null) {
						// MainActivity, when its instance exists, is asked to shut itself down
						// before this screen finishes.
						MainActivity.getInstance().destorySelf(true, AboutUsActivity.this);
					}
					finish();
					if (dialogUpdata != null) {
						dialogUpdata.dismiss();
					}
					
				}
			});
			
			
			return dialogUpdata;
		}
		return null;
	}
}
