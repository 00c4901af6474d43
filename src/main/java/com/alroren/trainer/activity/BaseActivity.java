/*
 * Template for every screen. onCreate calls the four abstract hooks in a fixed order, so a
 * subclass can rely on its layout being set before findViewById and on its views existing before
 * processLogic and setListener. Server calls go through the static request, which runs
 * NetUtil.post on a new thread and hands the result back on the main thread. The progress dialog
 * is created on first use and reused after that.
 */
package com.alroren.trainer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.utils.NetUtil;
import com.alroren.trainer.vo.RequestVo;

/**
 * 所有界面的基类：onCreate 中依次调用 loadViewLayout、findViewById、processLogic、setListener，
 * 网络请求在后台线程执行，结果回到主线程交给 DataCallback
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		loadViewLayout();
		findViewById();
		processLogic();
		setListener();
	}

	/** 加载布局 */
	protected abstract void loadViewLayout();

	/** 查找控件 */
	protected abstract void findViewById();

	/** 处理数据 */
	protected abstract void processLogic();

	/** 设置监听 */
	protected abstract void setListener();

	/** 网络不可用时提示并返回 false */
	protected boolean validateInternet() {
		if (!NetUtil.hasNetwork(context)) {
			CommUtil.showToastMessage(context, "网络不可用，请检查网络设置");
			return false;
		}
		return true;
	}

	protected void showProgressDialog(String message) {
		// A finishing activity no longer has a window to attach a dialog to, so nothing is shown.
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void getDataFromServer(RequestVo vo, DataCallback<Object> callBack) {
		request(vo, callBack);
	}

	/**
	 * 后台线程发送请求，主线程回调：有结果时 processData，请求失败（结果为 null）时 processView
	 */
	public static void request(final RequestVo vo, final DataCallback<Object> callBack) {
		// Bound to the main looper rather than the caller's, so callbacks land on the UI thread
		// whichever thread calls request.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = NetUtil.post(vo);
				main.post(new Runnable() {
					@Override
					public void run() {
						// A null result is treated as a failed request; processData always
						// receives true as its flag.
						if (result != null) {
							callBack.processData(result, true);
						} else {
							callBack.processView();
						}
					}
				});
			}
		}).start();
	}

	public interface DataCallback<T> {
		void processData(T paramObject, boolean paramBoolean);

		void processView();
	}
}
