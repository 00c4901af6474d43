/*
 * Shows MoreSign entries as rows with avatar, nickname and sign-up time, reusing rows through
 * ViewHolder tags. addMoreData appends to the same list the caller passed in, so paging also grows
 * that list.
 */
package com.alroren.trainer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.model.MoreSign;
import com.alroren.trainer.utils.DateUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Binds MoreSign items to sign-up rows (the same row layout as the sign-up list on the trainer
 * page). The list passed in is held by reference, not copied.
 */
public class MoreSignAdapter extends BaseAdapter {

    private Context mContext;
    private ImageLoader mImageLoader;
    private List<MoreSign> signs;

    public MoreSignAdapter(Context context, ArrayList<MoreSign> list) {
        this.mContext = context;
        this.signs = list;
        this.mImageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return signs.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MoreSign; callers that need the entry must index
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends in place and redraws.
     */
    public void addMoreData(List<MoreSign> beans) {
        signs.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the row's root element are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.signup_item_layout, null);
            holder = new ViewHolder();
            holder.headImg = (ImageView) convertView.findViewById(R.id.img);
            holder.nickName = (TextView) convertView.findViewById(R.id.nick_name);
            holder.signTime = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MoreSign sign = signs.get(position);
        // The image loader fetches the avatar asynchronously and fills the recycled ImageView.
        mImageLoader.displayImage(sign.getHeadImg(), holder.headImg);
        holder.nickName.setText(sign.getNickName());
        // modifyTime holds seconds as a string and is scaled to milliseconds, so "60" becomes
        // 60000 ms. A null or non-numeric value makes Long.parseLong throw.
        holder.signTime.setText(DateUtil.date2Str(new Date(Long.parseLong(sign.getModifyTime()) * 1000)));
        return convertView;
    }

    class ViewHolder {
        ImageView headImg;  //学员头像
        TextView nickName;  //学员昵称
        TextView signTime;  //报名时间
    }

}
