/*
 * Withdrawal screen. It loads the bound bank card and the remaining income from
 * "money/getBankCardInfo" and shows the bank name, the card's last four digits and the maximum
 * amount as a hint. Submitting checks that an amount was entered and that it does not exceed the
 * loaded balance, then posts it with the card id to "money/applyWithDrawBank". A Common reply
 * opens WithdrawCommitActivity. The fields myAccountInfo, cardId, bankCard and bankname are filled
 * by the load and read by the submit. A "reflase_wallet" broadcast closes the screen.
 */
package com.alroren.trainer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.model.AccountInfo;
import com.alroren.trainer.model.MyAccountInfo;
import com.alroren.trainer.parser.CommonParser;
import com.alroren.trainer.parser.MyAccountParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.vo.Common;
import com.alroren.trainer.vo.RequestVo;

import java.text.DecimalFormat;
import java.util.HashMap;

public class WithdrawCashActivity extends BaseActivity{
	private Engine engine;
	private MoneyReceiver receiver;
	
	private ImageView back_img;
	private TextView title_tv,tvTitleRight,tvLastNum;
	private RelativeLayout rl_add_card;
	private TextView tvBankName;
	private EditText etMaxMoney;
	private Button btn_submit;
	private TextView tv_cs_tel;
	private MyAccountInfo myAccountInfo;
	private AccountInfo accountInfo;
	private String cardId;
	private String bankCard,bankname;
	/**
	 * Length of the loaded card number, used to cut its last four characters.
	 */
	private int len; 

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_withdraw_cash);
		engine=Engine.getInstance();
		receiver=new MoneyReceiver();
		IntentFilter filter=new IntentFilter("reflase_wallet");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void findViewById() {
		back_img=(ImageView)findViewById(R.id.back_img);
		title_tv=(TextView)findViewById(R.id.title_tv);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		tvTitleRight.setText("提现记录");
		tvTitleRight.setTextSize(14);
		tvTitleRight.setVisibility(View.VISIBLE);
		rl_add_card = (RelativeLayout) findViewById(R.id.rl_add_card);
		tvBankName = (TextView) findViewById(R.id.tvBankName);
		tvLastNum = (TextView) findViewById(R.id.tvLastNum);
		etMaxMoney = (EditText) findViewById(R.id.etMaxMoney);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		tv_cs_tel = (TextView) findViewById(R.id.tv_cs_tel);
		tv_cs_tel.setText(getResources().getString(R.string.cs_tel_hint)+getResources().getString(R.string.cs_tel));
		

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			applyWithDrawBank();
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:

			Intent intentRecord=new Intent(this,WithdrawRecordActivity.class);
			startActivity(intentRecord);
			break;
		}
	}
	@Override
	protected void processLogic() {
		getBankCardInfo();
	}
	/**
	 * 获取银行卡信息
	 */
	private void getBankCardInfo(){
		RequestVo vo=new RequestVo();
		vo.requestUrl="money/getBankCardInfo";
		vo.context=context;
		vo.jsonParser=new MyAccountParser();
		vo.requestDataMap=new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		// When validateInternet fails, no request is sent and the views keep their old text.
		if(validateInternet()){
			showProgressDialog("正在请求...");
			super.getDataFromServer(vo, new BaseActivity.DataCallback<Object>(){

				@Override
				public void processData(Object paramObject,
						boolean paramBoolean) {
					closeProgressDialog();
					if(paramObject instanceof MyAccountInfo){
						myAccountInfo=(MyAccountInfo)paramObject;
						accountInfo=myAccountInfo.getAccountInfo();
						// A null account means no card is bound; cardId and bankCard then keep any
						// values from an earlier load.
						if(accountInfo==null){//没绑定
							tvBankName.setText("您还未绑定银行卡");
							tvLastNum.setText("立即去绑定");
						}else{
							bankCard=accountInfo.getBankCard();
							cardId=accountInfo.getCardId();
							len=bankCard.length();
							bankname=accountInfo.getBankName();
							tvBankName.setText(accountInfo.getBankName());
							// Expects a card number of at least four characters, e.g. length 10
							// gives substring(6, 10), the last four digits.
							tvLastNum.setText("尾号为："+bankCard.substring(len-4, len));
							String remainIncome=myAccountInfo.getRemainIncome();

							// Adds thousands separators and keeps at most two decimals, dropping
							// trailing zeros; the steps below add them back.
							DecimalFormat df=new DecimalFormat("###,###,###.##");
							Double amount = Double.parseDouble(remainIncome);
							String remainIncome1 = df.format(amount);
							
							// Pads to two decimals, e.g. "1,234.5" becomes "1,234.50" and "1,000"
							// becomes "1,000.00".
							if(remainIncome1.contains(".")){
								int indexPoint=remainIncome1.indexOf(".");
								int lenIncome=remainIncome1.length();
								// A difference of 2 means one digit after the point, e.g. "12.5":
								// the point is at index 2 and the length is 4.
								if(lenIncome-indexPoint==2){
									remainIncome1+="0";
								}
							}else{
								remainIncome1+=".00";
							}
							
							etMaxMoney.setHint("本次最多提现"+remainIncome1);

						}
					}
					else{
						CommUtil.showToastMessage(context, paramObject.toString());
					}
				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
				
			});
		}
		
	}
	
	
	private void applyWithDrawBank(){
		String money=etMaxMoney.getText().toString().trim();
		if(money.isEmpty()){
			CommUtil.showToastMessage(WithdrawCashActivity.this, "请输入提现金额");
		}else{
			//判断金额是否超了余额
			if(myAccountInfo!=null){
				String reMainIncome=myAccountInfo.getRemainIncome();
				// Compares both values as doubles; text that is not a number makes parseDouble
				// throw NumberFormatException.
				if(Double.parseDouble(reMainIncome) < Double.parseDouble(money)){
					CommUtil.showToastMessage(WithdrawCashActivity.this, "不能超过余额");
					return;
				}
			}
			
			
			RequestVo vo=new RequestVo();
			vo.requestUrl="money/applyWithDrawBank";
			vo.context=context;
			vo.jsonParser=new CommonParser();
			vo.requestDataMap=new HashMap<String, String>();
			vo.requestDataMap.put("token", engine.getToken(this));
			vo.requestDataMap.put("userId", engine.getUserId(this));
			// cardId is null if no bound card has been loaded.
			vo.requestDataMap.put("cardId", cardId);
			vo.requestDataMap.put("money", money);
			if(validateInternet()){
				showProgressDialog("正在提交...");
				super.getDataFromServer(vo, new BaseActivity.DataCallback<Object>(){

					@Override
					public void processData(Object paramObject,
							boolean paramBoolean) {
						closeProgressDialog();
						if(paramObject instanceof Common){
							
							Intent intent=new Intent(WithdrawCashActivity.this,WithdrawCommitActivity.class);
							if(bankname != null){
								intent.putExtra("bankName", bankname);
							}
							// The amount is read from the field again when the reply arrives,
							// without trimming.
							intent.putExtra("money", etMaxMoney.getText().toString());
							// Uses the card number from the latest getBankCardInfo reply and needs
							// at least four characters.
							int lenbank=bankCard.length();
							intent.putExtra("bankNum", bankCard.substring(lenbank-4, lenbank));
							startActivity(intent);
							
						}else{
							CommUtil.showToastMessage(context, paramObject.toString());
						}
					}

					@Override
					public void processView() {
						closeProgressDialog();
					}
					
				});
			}
			
		}
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("提现");
		title_tv.setVisibility(View.VISIBLE);
		rl_add_card.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the card and balance every time the screen returns to the foreground.
		getBankCardInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	class MoneyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "reflase_wallet" action closes the screen, the same action the filter was
			// registered for.
			if(intent.getAction().equals("reflase_wallet")){
				finish();
			}
			
		}
		
	}
	
	
	
	
	

}
