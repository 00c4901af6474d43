/*
 * Lets the user pick a province and city, and optionally a district, from an expandable list built
 * from the bundled city.json asset, then hands the choice back through setResult and finishes.
 * Whether the "index" extra is present picks the mode. Without it, the hot-city header parts are
 * hidden and a city click fills the district list, and a district click returns province, city and
 * area with result code 10. With it, the GPS city and server-fetched hot cities are shown and a
 * city click returns at once. The "type" extra, read in processLogic, becomes flag, which is the
 * result code for city and GPS picks. The click listeners and both adapters share fields such as
 * all, cityName and provinceName.
 */
package com.alroren.trainer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alroren.trainer.Engine;
import com.alroren.trainer.MyApplication;
import com.alroren.trainer.R;
import com.alroren.trainer.model.City;
import com.alroren.trainer.model.HotCity;
import com.alroren.trainer.model.ProvinceItem;
import com.alroren.trainer.parser.HotCityParser;
import com.alroren.trainer.utils.CommUtil;
import com.alroren.trainer.vo.RequestVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceCityActivity extends BaseActivity {

	/**
	 * Adapter for province groups and their city children; initListView replaces it each time it
	 * runs.
	 */
	private MyAdapter adapter;
	private ExpandableListView expandableListView;
	/**
	 * Province groups parsed from city.json; backs MyAdapter and the expand lookup, and
	 * initListView appends to it without clearing it.
	 */
	private List<ProvinceItem> all = new ArrayList<ProvinceItem>();
	private LayoutInflater inflater;
	/**
	 * Result code for city and GPS picks, from the "type" extra (-1 when absent); a value of 1
	 * makes every city click return immediately.
	 */
	private int flag;
	/**
	 * Set by a city click and sent back along with a district pick.
	 */
	private String cityName;
	private  String provinceName;
	private ImageView back_img;
	private TextView title_tv;
	/**
	 * True when the "index" extra is present; city clicks then return instead of loading
	 * districts.
	 */
	private Boolean isComeMainActivity=false;
	/**
	 * Hot cities from the last successful server reply, turned into header views by
	 * initListViewHeader.
	 */
	private List<HotCity> hotCities=new ArrayList<HotCity>();
	private TextView locationCity,locationCityTitle,hotCityTitle;
	private ListView hotCityList;
	private SelectHotCityAdapter hotCityAdapter;
	/**
	 * Empty list backing hotCityAdapter; only addMoreData grows it.
	 */
	private List<HotCity> list;
	private LinearLayout hotCityLayout;
	/**
	 * List header inflated from activity_hot_city, holding the GPS city, the hot-city titles,
	 * hotCityLayout and hotCityList.
	 */
	private View hotCityView;
	private Engine engine;
	
	/**
	 * Districts of the last clicked city; districtAdapter shows this same list object, so it is
	 * refilled in place and then notified.
	 */
	private List<String> areasData = new ArrayList<String>();
	private ListView districtsList = null;
	private ArrayAdapter<String> districtAdapter = null;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_choice_city);
	}

	@Override
	protected void findViewById() {
		engine = Engine.getInstance();
		//添加热门城市头布局	
				inflater = getLayoutInflater();
				hotCityView = inflater.inflate(R.layout.activity_hot_city, null);
				hotCityLayout=(LinearLayout)hotCityView.findViewById(R.id.hot_city_layout);

		back_img = (ImageView)findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv=(TextView)findViewById(R.id.title_tv);
		locationCity=(TextView)hotCityView.findViewById(R.id.locationCity);
		locationCityTitle=(TextView)hotCityView.findViewById(R.id.locationCityTitle);
		hotCityTitle=(TextView) hotCityView.findViewById(R.id.hotCityTitle);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.choice_district);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		hotCityList=(ListView) hotCityView.findViewById(R.id.hotCityList);
		// Added before any adapter is set, since older platform versions reject addHeaderView
		// after setAdapter; in the no-index mode the header stays but its parts are hidden.
		expandableListView.addHeaderView(hotCityView);
		
		districtsList = (ListView) findViewById(R.id.list_district);
		
		
		// Only presence matters: any non-null "index" value selects the hot-city mode.
		String index = getIntent().getStringExtra("index");
		if(index == null){//二级列表，修改区域行为
			this.isComeMainActivity = false;
			locationCity.setVisibility(View.GONE);
			locationCityTitle.setVisibility(View.GONE);
			hotCityTitle.setVisibility(View.GONE);
			hotCityList.setVisibility(View.GONE);
			initListView();
			initDistrictList();
		}else{//进入首页，切换城市
			this.isComeMainActivity = true;
			locationCity.setVisibility(View.VISIBLE);
			locationCityTitle.setVisibility(View.VISIBLE);
			hotCityTitle.setVisibility(View.VISIBLE);
			hotCityList.setVisibility(View.VISIBLE);
			// Leaves the name after the label empty when no GPS city is known.
			locationCity.setText("定位城市："+(MyApplication.gpsCity != null ? MyApplication.gpsCity:""));
			locationCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Falls back to a fixed city name when no GPS city is known; the result code
					// is flag, not 10.
					intent.putExtra("cityName", MyApplication.gpsCity != null?MyApplication.gpsCity:"广州");
					setResult(flag, intent);
					finish();
				}
			});
		
			// In this mode initListView is called from the request callbacks rather than here.
			getHotCityDate();//此方法获取服务器数据，调用下面initListView();
			list=new ArrayList<HotCity>();
			hotCityAdapter = new SelectHotCityAdapter(list);
			hotCityList.setAdapter(hotCityAdapter);
		}
	}
	
	/**初始化并设置监听区列表
	 * */
	private void initDistrictList(){
		// Backed directly by areasData, so notifying after changing that list updates the rows.
		districtAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, android.R.id.text1, areasData);
		districtsList.setAdapter(districtAdapter);
		
		districtsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reuses the launching intent, so the result also carries the caller's own extras;
				// result code 10 marks a district pick.
				Intent intent = getIntent();
				intent.putExtra("province",provinceName);
				intent.putExtra("city", cityName);
				intent.putExtra("area", areasData.get(position));
				ChoiceCityActivity.this.setResult(10,intent);
				ChoiceCityActivity.this.finish();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}

	}
	
	/**
	 * Sends the user id and token from Engine with the hot-city request; both callbacks end in
	 * initListView, so the province list is built whether or not the reply carries data.
	 */
	private void getHotCityDate(){

		RequestVo requestVo=new RequestVo();
		requestVo.requestUrl = "common/getHotCityList";
		requestVo.context = context;
		requestVo.jsonParser =new HotCityParser();
		//添加请求参数
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(this)); 
		requestVo.requestDataMap.put("token", engine.getToken(this));
		super.getDataFromServer(requestVo, new DataCallback<Object>() {   
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					
					// A single HotCity object signals an error and its text is toasted; anything
					// else is cast to List<HotCity> and replaces hotCities.
					if (paramObject instanceof HotCity) {
						// 做错误处理
						CommUtil.showToastMessage(context, paramObject.toString());
					}else
					{
						hotCities.clear();
						List<HotCity> hotCity=(List<HotCity>)paramObject;
						hotCities.addAll(hotCity);
						//添加数据后，刷新界面
						initListViewHeader();
						
				}
					initListView();
				}
		
				@Override
				public void processView() {
					initListView();
				}
			});
		
	}
	/**
	 * Appends one clickable hot_city_item view per hot city to hotCityLayout and adds nothing when
	 * the list is empty; each view keeps its city name in its tag and returns it in the launching
	 * intent with result code 10.
	 */
	protected void initListViewHeader() {
		if(hotCities.size() == 0)
			return;
		for (int i = 0; i < hotCities.size(); i++) {
			final View view = getLayoutInflater().inflate(R.layout.hot_city_item, null);
			HotCity	hotCity=hotCities.get(i);
			final String cityName=hotCity.getCity();
			TextView cityNameTextView = (TextView) view.findViewById(R.id.hot_city_name);//地址名称
			cityNameTextView.setText(cityName);
			view.setTag(cityName);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getIntent();
					intent.putExtra("cityName", view.getTag().toString());
					setResult(10,intent);
					finish();
				}
				
			});
			hotCityLayout.addView(view);
		}
	
	}

	@Override
	protected void processLogic() {
		// Defaults to -1 when the caller gave no "type".
		flag=this.getIntent().getIntExtra("type",-1);
	}


	/**
	 * Sets a fresh MyAdapter, parses city.json into ProvinceItem groups, appends them to all and
	 * notifies the adapter.
	 */
	private void initListView() {

		adapter = new MyAdapter();
		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(adapter);
		// MyAdapter inflates its group and child views with this inflater.
		inflater = LayoutInflater.from(this);
		// add group item
		String path="city.json";
		String json=getJson(ChoiceCityActivity.this, path);
		List<ProvinceItem> provinceItemList=JSON.parseArray(json, ProvinceItem.class);
		all.addAll(provinceItemList);
		adapter.notifyDataSetChanged();
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				Log.d("trainer", "onGroupExpand--->"+groupPosition);
				// provinceName holds the most recently expanded group until a city is clicked,
				// which takes the province of its own group.
				provinceName=all.get(groupPosition).getName();
			}
		});
	}

	// 监听
	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);

	}
	/**
	 * Joins the asset's lines with the line breaks dropped, which JSON tolerates; on an
	 * IOException it prints the trace and returns whatever was read, possibly an empty string.
	 */
	public String getJson(Context context, String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			AssetManager assetManager = context.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringBuilder.toString();
	}

	/**
	 * Maps each ProvinceItem in all to a group and its City list to children; ids are the
	 * positions and are reported as stable.
	 */
	class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return all.get(groupPosition).getCity().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			final View view = inflater.inflate(R.layout.layout_city_child, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_city_child);
			tv_title.setText(all.get(groupPosition).getCity().get(childPosition).getName());
			// Stores the City object in the tag so the click handler can read it back.
			tv_title.setTag(getChild(groupPosition, childPosition));

			tv_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					City city = (City) v.getTag();
					cityName = city.getName();
					// Takes the province from this child's own group, overriding whatever the last
					// expand set.
					provinceName = all.get(groupPosition).getName();
					// For example, flag 1 returns at once; any other flag returns at once when
					// "index" was given, and otherwise loads the city's districts.
					if(flag == 1) {//初始化或进入页面选择城市
						Intent intent = new Intent();
						intent.putExtra("cityName", cityName);
						intent.putExtra("provinceName", provinceName);
						setResult(flag, intent);
						finish();	
					}else{//用户点击编辑页区县，加载出区列表。
						if(isComeMainActivity){
							Intent intent = new Intent();
							intent.putExtra("cityName", cityName);
							intent.putExtra("provinceName", provinceName);
							setResult(flag, intent);
							finish();
						}else{
							// Refilling the same list keeps districtAdapter bound to it; a new
							// list would not be shown.
							areasData.clear();
							areasData.addAll(city.getArea());
							districtAdapter.notifyDataSetChanged();
						}
					}
					
				}
			});
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return all.get(groupPosition).getCity().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return all.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return all.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			ProvinceItem localItem = all.get(groupPosition);
			View view = inflater.inflate(R.layout.layout_city_title,null);
			TextView tvtitle = (TextView) view.findViewById(R.id.tv_city_title);//省名称
			ImageView ivIndicate = (ImageView) view.findViewById(R.id.ivIndicate);
			tvtitle.setText(localItem.getName());
			// flagChecked records the arrow state last drawn for this province, so the 0 to 90
			// degree turn plays once on expand and the reverse once on collapse rather than on
			// every redraw; fillAfter keeps the end angle.
			if (!localItem.getFlagChecked() && isExpanded) {
				localItem.setFlagChecked(true);
				RotateAnimation animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation.setDuration(200);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				ivIndicate.startAnimation(animation);
			}else if (localItem.getFlagChecked() && !isExpanded) {
				localItem.setFlagChecked(false);
				RotateAnimation animation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				animation.setDuration(200);
				animation.setFillAfter(true);
				ivIndicate.startAnimation(animation);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report as not selectable; their clicks arrive through the TextView listener
			// set in getChildView.
			return false;
		}
	}


	/**
	 * Plain list adapter over the given HotCity list; clicking a row returns its city name through
	 * the launching intent with result code 10.
	 */
	public class SelectHotCityAdapter extends BaseAdapter {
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

		/**
		 * Appends to the list passed to the constructor and redraws the rows.
		 */
		public void addMoreData (List<HotCity> beans) {
			hotCities.addAll(beans);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotCity	hotCity=hotCities.get(position);
			final String cityName=hotCity.getCity();
			View view = LayoutInflater.from(ChoiceCityActivity.this).inflate(R.layout.hot_city_item, null);
			TextView cityNameTextView = (TextView) view.findViewById(R.id.hot_city_name);//地址名称
			cityNameTextView.setText(cityName);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = getIntent();
					intent.putExtra("cityName", cityName);
					setResult(10,intent);
					finish();
				}
			});
			return view;
		}
	}
}
