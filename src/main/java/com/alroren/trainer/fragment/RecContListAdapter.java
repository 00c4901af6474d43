/*
 * Turns a list of ConversionModleChat entries into list rows for a TransmitRecContFragment, each
 * row showing a head image through the shared ImageLoader and the entry's nickname. A row view is
 * inflated once and reused later, with its child views kept in a ViewHolder stored as the view's
 * tag. The list passed to the constructor is held by this adapter itself, not copied.
 */
package com.alroren.trainer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.model.ConversionModleChat;
import com.alroren.trainer.parser.ExpressionParser;
import com.alroren.trainer.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

class RecContListAdapter extends BaseAdapter {

	// 按资源id获取图片，并指定显示大小为 15dp
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// The source string must be a decimal resource id, or Integer.parseInt throws
			// NumberFormatException.
			int rId = Integer.parseInt(source);
			Drawable d = mContext.getActivity().getResources()
					.getDrawable(rId);
			// A drawable's bounds start empty, so without this call the image would be drawn at
			// zero size.
			d.setBounds(0, 0,
					Utils.dip2px(mContext.getActivity(), 15),
					Utils.dip2px(mContext.getActivity(), 15));
			return d;
		}
	};

	private TransmitRecContFragment mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list so getCount and getItem still work when the constructor receives
	 * null.
	 */
	private ArrayList<ConversionModleChat> chatList = new ArrayList<ConversionModleChat>();
	private ImageLoader imageLoader;
	private ExpressionParser expressionParser;
	
	Engine engine = Engine.getInstance();
	/**
	 * 将空格换成 &nbsp;，\n 换成 <br/>
	 */
	public String replaceSpaceToCode(String str) {
		// A null string is returned unchanged; for example "a b\nc" becomes "a&nbsp;b<br/>c".
		if (str != null) {
			return str.replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return str;
	}

	public RecContListAdapter(TransmitRecContFragment context,
			ArrayList<ConversionModleChat> chatList) {
		this.mContext = context;
		if(chatList != null){
			this.chatList = chatList;
		}
		// The fragment must already be attached to an activity, because getActivity() returns null
		// before that.
		mInflater = (LayoutInflater) mContext.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		expressionParser = new ExpressionParser(mContext.getActivity());
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public ConversionModleChat getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow rows by place, not by content.
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The tag is set only on newly inflated rows, so any reused convertView is expected to
		// carry a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.layout__transmitconversation_item, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConversionModleChat chatModel = getItem(position);
		// Both fields are set on every call, so a reused row never keeps the image or name of its
		// previous position.
		imageLoader.displayImage(chatModel.getHeadImg(), holder.ivHead);
		holder.tvNickName.setText(chatModel.getNickName());
		NoticeManager.getInstance(mContext.getActivity()).getUnReadNoticeCountByFrom(chatModel.getFromId()).intValue();
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvUnreadCount;
		TextView tvNickName;
	}

}
