/*
 * Shows a list of Income records as rows with a title, the signed change in balance and a
 * formatted time. getView takes the Income at the position, builds the title from its money type,
 * content, nickname and training-type label, shows the balance after minus the balance before as
 * the amount, and turns the modify time from seconds into a date string. refreshList swaps the
 * list and addMoreData appends to it, and both then tell the attached list view to redraw. Rows
 * are reused through a ViewHolder kept as the view's tag.
 */
package com.alroren.trainer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.model.Income;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CashAdapter extends BaseAdapter {

    /**
     * Must be non-null once the adapter is attached, since getCount reads its size; addMoreData
     * adds to this same list object that the caller passed in.
     */
    private List<Income>    incomes             = null;
    private Context         mContext;

    public CashAdapter(Context context, List<Income> myIncomes) {
        this.mContext = context;
        this.incomes = myIncomes;
    }

    @Override
    public int getCount() {
        return incomes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the Income record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refreshList(ArrayList<Income> proList){
        incomes = proList;
        notifyDataSetChanged();
    }

    public void addMoreData(List<Income> beans) {
        incomes.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cash_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clears the old texts, so a recycled row whose new item has no modify time shows an
            // empty date rather than the previous row's date.
            resetHolder(holder);
        }

        Income income = incomes.get(position);
        String trainType = "";
        // Only training types 1 and 2 have a label here. Any other value leaves trainType empty.
        if(income.getTrainType() == 1){
            trainType = "C1";
        }else if(income.getTrainType() == 2){
            trainType = "C2";
        }

        // A money type equal to the first literal shows that type alone, and content equal to the
        // second literal shows the content alone; every other row gets the HTML title below.
        if(income.getMoneyType().trim().equals("提现")){
            holder.tvTitle.setText(income.getMoneyType());
        }
        else if(income.getContent().trim().equals("分享红包")){
            holder.tvTitle.setText(income.getContent());
        }
        else {
            // For example, money type "A", nickname "nick", type 1 and content "B" give "A- nick
            // C1 B", with the nickname in green.
            String txt = income.getMoneyType().trim()+ "- "
                + "<font color=\"#71bb44\">"+ income.getNickName() + "</font>" +" "
                + trainType +" "
                + income.getContent();
            holder.tvTitle.setText(Html.fromHtml(txt));
        }

        String moneyAfter = income.getMoneyAfter();
        String moneyBefore = income.getMoneyBefore();
        // parseDouble throws NumberFormatException on non-numeric text and NullPointerException on
        // null, so both balances must be numeric strings.
        Double after = Double.parseDouble(moneyAfter);
        Double before = Double.parseDouble(moneyBefore);
        Double cha = after - before;
        // A zero change counts as a gain and shows "+ ¥ 0.00".
        if(cha >= 0){
            holder.tvMoney.setText("+ ¥ "+String.format("%.2f", cha));
            holder.tvMoney.setTextColor(Color.parseColor("#F7B23A"));
        }else{
            // Drops the leading minus sign from the text form to get the absolute value: after 50
            // and before 62.5 give -12.5, then "12.5", shown as "- ¥ 12.50".
            Double dou = Double.parseDouble(String.valueOf(cha).substring(1));
            holder.tvMoney.setText("- ¥ "+String.format("%.2f", dou));
            holder.tvMoney.setTextColor(Color.parseColor("#F95F5F"));
        }

        SimpleDateFormat sdf = null;
        if (sdf == null) {
            sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
        }
        String modify = income.getModifyTime();
        if (!(modify == null || modify.isEmpty())) {

            // The stored time is in seconds and Date wants milliseconds, so "1500000000" becomes
            // 1500000000000; non-digit text makes parseLong throw.
            holder.tvDate.setText(sdf.format(new Date(Long.parseLong(modify) * 1000)));
        }
        return convertView;
    }

    public void resetHolder(ViewHolder holder) {
        holder.tvTitle.setText(null);
        holder.tvDate.setText(null);
        holder.tvMoney.setText(null);
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        TextView tvMoney;
    }

}
