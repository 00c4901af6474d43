/*
 * Lets the user pick a city and returns it to the caller with result code 10 and the name in the
 * cityName extra. The screen shows the located city from MyApplication.gpsCity and a list fetched
 * from common/getUsingCityList using the token, user id and located city; the response replaces
 * the adapter's list. Tapping the located-city label or any list row sets the result and finishes.
 */
package com.alroren.trainer.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.MyApplication;
import com.alroren.trainer.R;
import com.alroren.trainer.constant.GlobalConstant;
import com.alroren.trainer.model.HotCity;
import com.alroren.trainer.parser.HotCityParser;
import com.alroren.trainer.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择城市的界面
 */
public class HotCityActivity extends BaseActivity implements GlobalConstant {

	private ImageView ivBack;
	private TextView tvTitle;

	private TextView loctionCity;// 定位城市
	private ListView cityList;// 城市列表
	private SelectHotCityAdapter adapter;
	private List<HotCity> list;
	private Engine engine;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_city);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		loctionCity = (TextView) findViewById(R.id.loctionCity);
		cityList = (ListView) findViewById(R.id.cityList);
		loctionCity.setText("定位城市："
				+ (MyApplication.gpsCity != null ? MyApplication.gpsCity : ""));

		loctionCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// With no located city the result falls back to the fixed name 广州, while the label
				// above shows an empty name.
				String detailedAddress = MyApplication.gpsCity != null ? MyApplication.gpsCity
						: "广州";
				data.putExtra("cityName", detailedAddress);
				setResult(10, data);
				finish();
			}
		});

		// The callback writes to list and adapter, which are assigned on the lines below.
		getUsingCityList();

		list = new ArrayList<HotCity>();
		adapter = new SelectHotCityAdapter(list);
		cityList.setAdapter(adapter);
	 
	}
	private void getUsingCityList(){
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "common/getUsingCityList";
		requestVo.context = context;
		requestVo.jsonParser = new HotCityParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		super.getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// Any result other than a single HotCity is cast to List<HotCity>. Clearing list
				// also empties the adapter, which holds the same list object, so a response of
				// three cities after five shows just three.
				if(!(paramObject instanceof HotCity)){
					list.clear();
					adapter.addMoreData((List<HotCity>)paramObject);
				}
			}

			@Override
			public void processView() {
			}
		});
	}
	@Override
	protected void processLogic() {
		tvTitle.setText("选择城市");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}
	public class SelectHotCityAdapter extends BaseAdapter {

		/**
		 * The same list object the activity holds as list, so a change made through either is seen
		 * by both.
		 */
		private List<HotCity> hotCities;

		public SelectHotCityAdapter(List<HotCity> hotCities) {
			this.hotCities = hotCities;
		}

		@Override
		public int getCount() {
			return hotCities.size();
		}

		@Override
		public Object getItem(int position) {
			return hotCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 添加更多数据 */
		public void addMoreData(List<HotCity> list) {
			this.hotCities.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call without reusing convertView; its click returns
			// that row's city name.
			HotCity info = this.hotCities.get(position);

			final String cityName = info.getCity();
			View itemView = LayoutInflater.from(HotCityActivity.this).inflate(
					R.layout.hot_city_item, null);

			TextView hot_city_name = (TextView) itemView
					.findViewById(R.id.hot_city_name);
			hot_city_name.setText(cityName);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The name is put on the intent that started this activity and sent back with
					// it under code 10, the same code the located-city label uses.
					Intent intent = getIntent();
					intent.putExtra("cityName", cityName);
					setResult(10, intent);
					finish();

				}
			});
			return itemView;
		}

	}
}
