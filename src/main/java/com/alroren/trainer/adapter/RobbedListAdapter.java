/*
 * Binds a list of WaitOrderList orders to rows of the wait_list_item layout for an Android list
 * view. The constructor and refreshList keep the caller's list by reference, addMoreData appends
 * to whichever list is currently held, and both then notify the view so that it calls getCount and
 * getView again. getView reuses recycled rows through a ViewHolder stored as the row's tag. It
 * then fills in the avatar, name, training type, district, message, start time, distance, status
 * buttons and service labels from the order at that position. Timestamps on an order are strings
 * of seconds since the epoch, which are converted to milliseconds before formatting.
 */
package com.alroren.trainer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.view.CircularImage;
import com.alroren.trainer.vo.WaitOrderList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RobbedListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Process-wide image loader singleton; displayImage has it fetch the student's avatar into the
	 * row's CircularImage.
	 */
	private ImageLoader mImageLoader = null;
	/**
	 * Held by reference, not copied: the list given to the constructor or refreshList is the one
	 * that addMoreData grows, so the caller's list grows too. It must be non-null before the view
	 * calls getCount.
	 */
	private List<WaitOrderList> waitOrderLists = null;
	private Engine engine ;
	
	public RobbedListAdapter(Context mContext, ArrayList<WaitOrderList> waitOrderLists) {
		super();
		this.mContext = mContext;
		this.waitOrderLists = waitOrderLists;
		mImageLoader = ImageLoader.getInstance();
		engine = Engine.getInstance();
	}

	@Override
	public int getCount() {
		return waitOrderLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer; code that needs the order reads
		// waitOrderLists directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Swaps in the new list without copying and redraws; an empty list yields zero rows.
	 */
	public void refreshList(ArrayList<WaitOrderList> proList) {
		this.waitOrderLists = proList;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends in place for paging. The held list is always an ArrayList, because both entry points
	 * accept only that type, so addAll is supported.
	 */
	public void addMoreData(List<WaitOrderList> beans) {
		this.waitOrderLists.addAll(beans);
		notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no recycled row. The row is inflated once, every child
		// lookup is cached in a ViewHolder and the holder is kept as the tag; recycled rows read
		// the holder back instead of searching the view tree again.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the list does not supply layout params for the row's
			// root.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wait_list_item, null);
			holder.headImg = (CircularImage) convertView.findViewById(R.id.headImg);
			holder.tvWaitName = (TextView) convertView.findViewById(R.id.tvWaitName);
			holder.driverWay = (TextView) convertView.findViewById(R.id.driverWay);
			holder.serverWay = (TextView) convertView.findViewById(R.id.serverWay);
			holder.tvClass = (TextView) convertView.findViewById(R.id.tvClass);
			holder.tvDurtion = (TextView) convertView.findViewById(R.id.tvDurtion);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
			holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			holder.tvDistants = (TextView) convertView.findViewById(R.id.tvDistants);
			holder.trainerType = (TextView) convertView.findViewById(R.id.trainerType);
			holder.grabBtn = (TextView) convertView.findViewById(R.id.grabBtn);
			holder.robbedBtn = (TextView) convertView.findViewById(R.id.robbedBtn);
			holder.durtionTime = (LinearLayout) convertView.findViewById(R.id.durtionTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so every view set below keeps the previous order's state unless this
		// call sets it again; that is why visibility is set in both branches of each check.
		final WaitOrderList waitOrderList = waitOrderLists.get(position);
		mImageLoader.displayImage(waitOrderList.getStudyInfo().getHeadImg(), holder.headImg);
		holder.tvWaitName.setText(waitOrderList.getStudyInfo().getNickName());
		// Training type 1 and type 2 each set the badge and the gear label together from fixed
		// text.
		if (waitOrderList.getTrainType() == 1) {
			holder.trainerType.setText("C1");
			holder.driverWay.setText("C1手动档");
		}else if (waitOrderList.getTrainType() == 2) {
			holder.trainerType.setText("C2");
			holder.driverWay.setText("C2自动档");
		}
		holder.tvAddress.setText(waitOrderList.getDistrict());
		holder.tvMsg.setText(waitOrderList.getStudyMessage());
		// dateLine holds seconds as a string, so "60" becomes 60000 ms before DateUtil formats it.
		// A non-numeric string makes Long.parseLong throw from getView.
		String time = DateUtil.getMindFormatDate(new Date(Long.parseLong(waitOrderList.getDateLine())*1000));
		holder.tvStartTime.setText(time);
		// A distance of -1 hides the label; any other distance shows it again.
		if (waitOrderList.getDistance()==-1) {
			holder.tvDistants.setVisibility(View.GONE);
		}else {
			holder.tvDistants.setVisibility(View.VISIBLE);
			// From 1000 upward the row shows the distance divided by 1000 with a KM suffix; below
			// 1000 it shows the raw value with an M suffix.
			if (waitOrderList.getDistance()>=1000) {
				holder.tvDistants.setText("距您"+waitOrderList.getDistance()/1000+"KM");
			}else {
				holder.tvDistants.setText("距您"+waitOrderList.getDistance()+"M");
			}
		}
		// Each status shows its own button and hides the other.
		if (waitOrderList.getStatus()==0) {
			holder.grabBtn.setVisibility(View.VISIBLE);
			holder.robbedBtn.setVisibility(View.GONE);
		}else if (waitOrderList.getStatus()==1) {
			holder.robbedBtn.setVisibility(View.VISIBLE);
			holder.grabBtn.setVisibility(View.GONE);
		}
		//判断订单的课程
		if (waitOrderList.getServiceType()==0) {
			holder.serverWay.setText("自学直考");
			holder.tvClass.setText("普通班");
			holder.durtionTime.setVisibility(View.GONE);
		}else if ((waitOrderList.getServiceType()==100)) {
			holder.serverWay.setText("自学直考");
			holder.tvClass.setText("VIP班");
			holder.durtionTime.setVisibility(View.GONE);
		}else if ((waitOrderList.getServiceType()==200)) {
			holder.serverWay.setText("全包");
			holder.tvClass.setText("本地普通班");
			holder.durtionTime.setVisibility(View.GONE);
		}else if ((waitOrderList.getServiceType()==300)) {
			holder.serverWay.setText("全包");
			holder.tvClass.setText("本地VIP班");
			holder.durtionTime.setVisibility(View.GONE);
		}else if ((waitOrderList.getServiceType()==400)) {
			holder.serverWay.setText("全包");
			holder.tvClass.setText("外地普通班");
			holder.durtionTime.setVisibility(View.GONE);
		}else if ((waitOrderList.getServiceType()==500)) {
			holder.serverWay.setText("全包");
			holder.tvClass.setText("外地VIP班");
			holder.durtionTime.setVisibility(View.GONE);
		}else if ((waitOrderList.getServiceType()==600)) {
			holder.serverWay.setText("小时班");
			holder.tvClass.setText("科目二");
			holder.durtionTime.setVisibility(View.VISIBLE);
			// With no learn times the row shows no slots and returns early.
			if (waitOrderList.getLearnTimeList()==null||waitOrderList.getLearnTimeList().toString().equals("[]")) {
				// Clearing the text matters because a recycled row may still hold another order's
				// slots. The early return skips nothing else, since this block is the last step.
				holder.tvDurtion.setText("");
				return convertView;
			}
			List<String> tempTimes = new ArrayList<String>();
			// Each slot lasts one hour. The start in seconds times 1000 gives the start instant,
			// and adding 3,600,000 ms gives the end; both are formatted as HH:mm in the device's
			// default time zone, so a 09:00 start gives "09:00~10:00".
			for (int i = 0; i < waitOrderList.getLearnTimeList().size(); i++) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String startTimeValue = sdf.format(new Date(Long.parseLong(waitOrderList.getLearnTimeList().get(i).getStartTime())*1000));
				String endTimeValue = sdf.format(new Date(Long.parseLong(waitOrderList.getLearnTimeList().get(i).getStartTime())*1000+60*60*1000));
				String tempTime = startTimeValue+"~"+endTimeValue;
				tempTimes.add(tempTime);
			}
			// Only the first slot's date is shown, so every slot appears under that one date.
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy/MM/dd");
			String date = sdf.format(new Date(Long.parseLong(waitOrderList.getLearnTimeList().get(0).getStartTime())*1000));
			// List.toString renders "[09:00~10:00, 14:00~15:00]". Taking from index 1 up to the
			// last "]" strips the brackets and leaves the slots comma-separated after the date and
			// a tab.
			holder.tvDurtion.setText(date + "\t" + tempTimes.toString().substring(1,tempTimes.toString().lastIndexOf("]")));
		}else if (waitOrderList.getServiceType()==700) {
			holder.serverWay.setText("小时班");
			holder.tvClass.setText("科目三");
			holder.durtionTime.setVisibility(View.VISIBLE);
			if (waitOrderList.getLearnTimeList()==null||waitOrderList.getLearnTimeList().toString().equals("[]")) {
				holder.tvDurtion.setText("");
				return convertView;
			}
			List<String> tempTimes = new ArrayList<String>();
			for (int i = 0; i < waitOrderList.getLearnTimeList().size(); i++) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String startTimeValue = sdf.format(new Date(Long.parseLong(waitOrderList.getLearnTimeList().get(i).getStartTime())*1000));
				String endTimeValue = sdf.format(new Date(Long.parseLong(waitOrderList.getLearnTimeList().get(i).getStartTime())*1000+60*60*1000));
				String tempTime = startTimeValue+"~"+endTimeValue;
				tempTimes.add(tempTime);
			}
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy/MM/dd");
			String date = sdf.format(new Date(Long.parseLong(waitOrderList.getLearnTimeList().get(0).getStartTime())*1000));
			holder.tvDurtion.setText(date + "\t" + tempTimes.toString().substring(1,tempTimes.toString().lastIndexOf("]")));
		}
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one inflated row so that getView looks each one up only once per
	 * row; each instance lives as its row's tag.
	 */
	class ViewHolder {
		CircularImage headImg;
		TextView tvWaitName;
		TextView driverWay;
		TextView serverWay;
		TextView tvClass;
		TextView tvDurtion;
		TextView tvAddress;
		TextView tvMsg;
		TextView tvStartTime;
		TextView tvDistants;
		TextView trainerType;
		TextView grabBtn;
		TextView robbedBtn;
		LinearLayout durtionTime;
	}

}
