/*
 * Lists Tips records as rows with an HTML title, a pending amount and a time, and opens
 * MyLearnCarActivity for a tip's order when its row is tapped. The title combines the student's
 * nickname in green, a training-type label and the money type. The amount is the tip's pending
 * money formatted to two decimals, and the modify time is turned from seconds into a date string.
 * refreshList replaces the list and addMoreData appends to it, each followed by
 * notifyDataSetChanged.
 */
package com.alroren.trainer.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.activity.MyLearnCarActivity;
import com.alroren.trainer.model.Tips;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RetainageAdapter extends BaseAdapter {

    private Context         mContext;
    /**
     * Must be non-null once the adapter is attached, since getCount reads its size; addMoreData
     * adds to this same list object.
     */
    private List<Tips>    tips             = null;

    public RetainageAdapter(Context context, List<Tips> tips) {
        this.mContext = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refreshList(ArrayList<Tips> proList){
        tips = proList;
        notifyDataSetChanged();
    }

    public void addMoreData(List<Tips> beans) {
        tips.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.retainage_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Tips tip = tips.get(position);
        // Types other than 1 or 2 leave this null, and string concatenation then puts the text
        // "null" into the title.
        String trainType = null;
        if(tip.getTrainType() == 1){
            trainType = "C1";
        }else if(tip.getTrainType() == 2){
            trainType = "C2";
        }

        // For example, nickname "nick", type 2 and money type "M" give the fixed prefix followed
        // by "nick C2 M", with the nickname in green.
        String txt = "待收 - "
                +"<font color=\"#71bb44\">"+ tip.getStudyNickName() + "</font>" +" "
                + trainType +" "
                + tip.getMoneyType();
        holder.tvTitle.setText(Html.fromHtml(txt));

        String money = tip.getWaitRecMoney();
        Double cha = Double.parseDouble(money);
        // Always two decimals: "12.5" shows as "¥12.50"; a non-numeric amount makes parseDouble
        // throw.
        holder.tvMoney.setText("¥"+String.format("%.2f", cha));


        SimpleDateFormat sdf = null;
        if (sdf == null) {
            sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
        }
        String modify = tip.getModifyTime();
        if (!(modify == null || modify.isEmpty())) {

            // Seconds are multiplied by 1000 to get the milliseconds Date expects.
            holder.tvDate.setText(sdf.format(new Date(Long.parseLong(modify) * 1000)));
        }
        holder.iv_icon.setVisibility(View.VISIBLE);
        // The listener is set on every bind, so a recycled row opens the order of the tip now
        // shown in it, captured through the final tip variable.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext ,MyLearnCarActivity.class);
                // The order id is handed to the opened screen under the extra key "orderId".
                intent.putExtra("orderId", tip.getOrderId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        TextView tvMoney;
        ImageView iv_icon;
    }

}
