/*
 * Launch screen. processLogic picks the background: the cached remote image when the "start_url"
 * preference is set and the image is cached, otherwise the bundled app_splash drawable, in which
 * case a background thread downloads the remote image. loadViewLayout fades the view in over two
 * seconds, and the end of that animation calls startTask. startTask refreshes the home-screen
 * shortcut after a version change, routes to MainActivity or LoginActivity based on saved
 * preferences, and finishes. onDestroy recycles the cached background held in img.
 */
package com.alroren.trainer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.utils.ImageCache;
import com.alroren.trainer.utils.PreferenceUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 欢迎界面
 * 
 */
public class SplashActivity extends BaseActivity implements GlobalConstant {
	/** APP启动界面视图 **/
	private LinearLayout appStartView;
	/**
	 * Holds the cached background so that onDestroy can recycle it; it stays null whenever only
	 * the bundled drawable was used.
	 */
	private Bitmap img;

	/**
	 * Assigned in processLogic and dereferenced in startTask, so it must be set before the fade
	 * animation ends.
	 */
	Engine engine;
	
	@Override
	protected void loadViewLayout() {
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);

		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		// Alpha rises from 0.5 to 1.0 over 2000 ms; navigation is tied to onAnimationEnd, so the
		// splash lasts exactly as long as this fade.
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startTask();
			}
		});
	}


	
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void findViewById() {
		appStartView = (LinearLayout) findViewById(R.id.app_start_view);
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		
		// 获取开始界面背景图地址
		String startUrl = PreferenceUtil.getPrefString(getApplicationContext(), 
				"user_info", Context.MODE_PRIVATE, "start_url", null);

		// 当有背景图数据时加载背景图
		if (startUrl != null && !startUrl.equals("")) {
			ImageCache.getCachePath(this);
			final ImageCache cache = new ImageCache(startUrl);
			img = cache.getImage();
			if (img != null) {
				appStartView.setBackgroundDrawable(new BitmapDrawable(img));
			} else {
				// 在后台线程下载背景图
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						cache.downloadImage();
					}
				});
				thread.start();
				// 如果缓存中不存在背景图，就设置为默认背景图
				try {
					// Decodes the raw app_splash resource with default options and closes the
					// stream before using the bitmap; the else branch below does the same.
					InputStream is = context.getResources().openRawResource(R.drawable.app_splash);
					BitmapFactory.Options ops = new BitmapFactory.Options();
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, ops);
					is.close();
					appStartView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} else {
			// 没有背景图地址时，设置为默认背景图
			try {
				InputStream is = context.getResources().openRawResource(R.drawable.app_splash);
				BitmapFactory.Options ops = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, ops);
				is.close();
				appStartView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setListener() {

	}

	/** 跳转到相应界面 */
	protected void startTask(){
    	//获取是否是新安装的
    	PreferenceUtil.getPrefBoolean(context, "new_install", Context.MODE_PRIVATE, "new_install", true);
        String pkName = this.getPackageName();    
        PackageManager pm = this.getPackageManager();    
        String strVName = null;    
        try {    
            strVName = pm.getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {    
            e.printStackTrace();    
        }    
        // The shortcut is refreshed only when the desk-created flag is false and both the
        // installed and stored version names are known and differ. For example, stored "1.0" with
        // installed "1.1" triggers it; the stored version is then updated and the flag set, so
        // later launches skip it while the flag stays true.
        String curVName = engine.getCurrentVersion(this);
        //如果版本号改变了，还没有创建快捷图标，那就删除原来的快捷图标，创建新的快捷图标
        if(!engine.isDeskCreated(this)&&strVName!=null&&curVName!=null&&!curVName.equals(strVName)){
        	delShortcut();
        	addShortcut();
        	engine.setCurrentVersion(this, strVName);
        	engine.setDeskCreated(this, true);
        }
		String account = PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE,
				"user_account", null);
		// The login marker is an int stored under the saved account name as its key; a value of 1
		// leads to MainActivity, and anything else, including the default 0, leads to
		// LoginActivity.
		int init = PreferenceUtil.getPrefInt(context, "user_info", Context.MODE_PRIVATE, account, 0);
		// Both inner branches open MainActivity; they differ only in whether "is_login" is
		// written.
		if (init == 1) {
			// 已登陆过，
			if (engine.isLogined(SplashActivity.this)) {
				// 已成功登陆
				startActivity(new Intent(context, MainActivity.class));
				
			} else {
				// 登陆过，但登陆不成功,跳转至主页面
				
				startActivity(new Intent(context, MainActivity.class));
				
				//标记已登陆
				PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "is_login", "is_login");
			}
		} else {
			// 未登陆过
			//进入登录界面
			startActivity(new Intent(context, LoginActivity.class));
			//标记已登陆
			PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "is_login", "is_login");
		}
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}
    /**
     * 创建快捷方式的方法
     */    
    private void addShortcut(){    
        /*    
         * 新建一个intent对象，action为INSTALL_SHORTCUT,    
         * Intent就是我们发送的一个广播用来创建快捷方式    
         */    
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");    
            
        //不允许重复创建   
        shortcutIntent.putExtra("duplicate", false);    
            
        //设置快捷方式名称，Intent.EXTRA_SHORTCUT_NAME设置快捷方式的标题    
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));    
            
        //设置快捷方式的图标    
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);    
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);    
           
        //点击快捷方式的操作（直接跳到SplashActivity）    
        final Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);    
        mainIntent.setAction(Intent.ACTION_MAIN);    
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);    
            
        //设置快捷方式对应的Intent    
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);    
        // Asks launchers listening for INSTALL_SHORTCUT to add an icon with the app name; the icon
        // reopens SplashActivity as a MAIN/LAUNCHER intent, and the "duplicate" extra set to false
        // asks the launcher not to add a second copy.
        sendBroadcast(shortcutIntent);    
    }
    
    /** 
     * 删除程序的快捷方式 
     */  
    private void delShortcut() {  
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");  
        // 快捷方式名称  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
        // The uninstall broadcast names its target by the app name plus a MAIN intent for the
        // component built from the package name and this activity's local class name.
        String appClass = this.getPackageName() + "." + this.getLocalClassName();  
        ComponentName comp = new ComponentName(this.getPackageName(), appClass);  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));  
  
        sendBroadcast(shortcut);  
    } 
	
    @Override 
    protected void onDestroy() {
        super.onDestroy();
        // Only the cached image is recycled here; the bundled default bitmap decoded in
        // processLogic is not kept in a field.
        if (img != null) {
            img.recycle();
            img = null;
        }
    }
}
