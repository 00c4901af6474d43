/*
 * Shows the confirmation screen after a withdrawal, filling in the bank and amount from the
 * launching intent, and right away pops a share prompt over it. From that prompt the user opens a
 * bottom sheet that shares to WeChat Moments through ShareSDK, or is sent to the WeChat download
 * page when the client is missing. The share listener reports back by posting message codes to the
 * handler. On success the handler asks the server for the share reward, opens the result screen,
 * broadcasts a wallet refresh and closes this screen. Both dialogs are kept in fields, so each
 * show method can skip a dialog that is already visible and each close method dismisses only a
 * visible one.
 */
package com.alroren.trainer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.parser.ShareParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.vo.RequestVo;

import java.util.HashMap;

/**
 * 提现成功页面
 *
 */
public class WithdrawCommitActivity extends BaseActivity implements GlobalConstant {

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvBank;
	private TextView tvMoney;
	private Button btn_submit;
	private Engine engine;
	/**
	 * These three extras are read in loadViewLayout and must be set before findViewById joins them
	 * into text; string concatenation turns a missing extra into the text "null".
	 */
	private String banknum;
	private String bankname;
	private String money;
	private Dialog dialog;
	private Dialog shareDialog;
	private static String imagePath = null;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_withdrawcommit);
		engine = Engine.getInstance();
		banknum = getIntent().getStringExtra("bankNum");
		bankname = getIntent().getStringExtra("bankName");
		money = getIntent().getStringExtra("money");
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvBank = (TextView) findViewById(R.id.tvBank);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		tvBank.setText(bankname+" "+banknum);
		tvMoney.setText("¥"+money);
	}

	@Override
	protected void processLogic() {
		tvTitle.setText("提现");
		ivBack.setVisibility(View.VISIBLE);
		btn_submit.setVisibility(View.VISIBLE);
		// The share prompt opens as soon as the screen's logic runs, with no user action.
		showShareDialog();
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_submit:
			//返回钱包主页
			sendBroadcast(new Intent("reflase_wallet"));
			// The same broadcast is sent after a successful share in the handler, so both exits
			// notify receivers of the same action.
			finish();
			break;
		default:
			break;
		}
	}

	private void showShareDialog() {
		// This guard keeps a second prompt from stacking on a visible one; a dismissed prompt is
		// replaced by a freshly inflated layout and a new Dialog.
		if(shareDialog == null || !shareDialog.isShowing()) {
			View ppLayout = LayoutInflater.from(this).inflate(
					R.layout.layout_share_dialog_bg, null);
			shareDialog = new Dialog(this, R.style.Custom_Progress);
			shareDialog.setContentView(ppLayout);
			// Touches outside are ignored, so the prompt is closed through its close icon or
			// through the share flow.
			shareDialog.setCanceledOnTouchOutside(false);
			shareDialog.show();
			
			ImageView closeShare = (ImageView) ppLayout.findViewById(R.id.closeShare);
			closeShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(shareDialog != null) {
						shareDialog.dismiss();
					}
				}
			});
			
			Button shareBtn = (Button) ppLayout.findViewById(R.id.shareBtn);
			shareBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(shareDialog != null) {
						// Opens the bottom share sheet on top, leaving this prompt showing until a
						// share target is chosen.
						showShareFriendDialog();
					}
				}
			});
		} 
	}
	
	protected void closeShareDialog() {
		if(shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

	private void showShareFriendDialog() {
		if (dialog == null || !dialog.isShowing()) {
			View ppLayout = LayoutInflater.from(this).inflate(
					R.layout.layout_share_dialog, null);
			dialog = new Dialog(this, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(false);
			// Anchors the sheet to the bottom edge at full width, with its height wrapping the
			// content.
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			dialog.show();

			// 分享朋友dialog相关事件
			ImageView iv_close = (ImageView) ppLayout
					.findViewById(R.id.iv_close);
			iv_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			// The platform is fetched once per sheet and captured by the click listener for the
			// install check.
			final Platform wechat = ShareSDK.getPlatform(context,
					Wechat.NAME);
			LinearLayout layout_pengyouquan = (LinearLayout) ppLayout
					.findViewById(R.id.layout_pengyouquan);
			layout_pengyouquan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						if (!wechat.isClientValid()) {// 判断是否已安装微信客户端
							CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
							Uri uri = Uri
									.parse("http://weixin.qq.com/m");
							Intent intent = new Intent(
									Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
						} else {
							showWechatComment();
						}
						// Both dialogs close whichever branch ran, so the confirmation screen is
						// left visible underneath.
						closeShareFriendDialog();
						closeShareDialog();
					}
				}
			});

		}
	}

	protected void closeShareFriendDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	private void showWechatComment() {
		// The share goes to the Moments platform by name, which is a different platform from the
		// Wechat one used for the install check.
		Platform weChatComment = ShareSDK
				.getPlatform("WechatMoments");
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("兄弟们，今天我正式成了嘟嘟驾到学车平台的入驻教练，自己做老板了...");
		sp.setUrl("www.coachapp.example");
		sp.setShareType(1);
		sp.setShareType(4);
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.imagehost.example/imgs/share.png");
		// The callbacks post codes to the handler instead of changing views directly; cancelling
		// only logs, so the screen stays open.
		weChatComment.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Log.i("Result", "onError" + throwable.toString());
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);

			}

			@Override
			public void onCancel(Platform platform, int i) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int i,
					HashMap<String, Object> hashmap) {
				Log.i("Result", "onComplete");
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		});
		weChatComment.share(sp);
		weChatComment.removeAccount();
	}
	
	/**
	 * Code 1 is posted when a share completes and code 2 when it fails; any other code does
	 * nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				CommUtil.showToastMessage(WithdrawCommitActivity.this, "分享失败！");
				break;
			case 1:
				// The reward request starts before finish(), and its callback opens the result
				// screen once the server replies.
				getShareReceiveMoney();
				//返回钱包主页
				sendBroadcast(new Intent("reflase_wallet"));
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 调用老板分享以后获得余额接口，查询此次分享所得拼车券数量
	 */
	private void getShareReceiveMoney() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/shareReceiveMoney";
		vo.context = context;
		vo.jsonParser = new ShareParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("userId",
				engine.getUserId(this));
		vo.requestDataMap.put("type", "1");
		vo.requestDataMap.put("LocateCity",
				engine.getLocationCity(this));
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The parser yields a Double for the reward total, for example 5.0, which is
				// passed on as the totalCouponMoney extra; any other object is shown as a toast of
				// its toString() text.
				if(paramObject instanceof Double) {
					double totalCouponMoney = (Double) paramObject;
					Log.d("Result", "totalCouponMoney:"+totalCouponMoney);
					Intent intent = new Intent(WithdrawCommitActivity.this, ShareResultActivity.class);
					intent.putExtra("totalCouponMoney", totalCouponMoney);
					startActivity(intent);
				} else {
					CommUtil.showToastMessage(WithdrawCommitActivity.this, paramObject.toString());
				}
			}
			@Override
			public void processView() {
			}
		});
	}
}
