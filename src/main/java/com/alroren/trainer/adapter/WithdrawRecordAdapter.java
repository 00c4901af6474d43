/*
 * Fills a list with one row per withdrawal record: bank name and card, amount after a yuan sign, a
 * status word and the modification time. Each row's four text views are looked up once and kept in
 * a holder stored in the row's tag, so recycled rows skip the lookups. addMoreData adds records to
 * the same list the caller passed in, so both sides see the change.
 */
package com.alroren.trainer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.model.WithdrawRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds withdrawal records to withdraw_record_item rows. The list passed in is held by reference,
 * not copied.
 */
public class WithdrawRecordAdapter extends BaseAdapter {

    private List<WithdrawRecord> records;
    private Context mContext;
    /**
     * Formats as a two-digit year, month and day, then 24-hour hours and minutes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");

    public WithdrawRecordAdapter(Context context, List<WithdrawRecord> list) {
        this.mContext = context;
        this.records = list;
    }

    @Override
    public int getCount() {
        // The constructor's list must not be null; an empty list gives an empty view.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends in place and redraws.
     */
    public void addMoreData(List<WithdrawRecord> beans) {
        records.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Runs only for a new row; recycled rows reach the else branch and take the cached
            // holder from the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.withdraw_record_item, null);
            holder = new ViewHolder();
            holder.tvBank = (TextView) convertView.findViewById(R.id.tvBank);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WithdrawRecord record = records.get(position);
        holder.tvBank.setText(record.getBankName() + " " + record.getBankCard());
        // The amount is shown as getMoney returns it, so any rounding or formatting comes from the
        // model.
        holder.tvMoney.setText("¥ " + record.getMoney());
        // 0 审核中，1 已到账，2 失败
        if (record.getStatus() == 1) {
            holder.tvStatus.setText("已到账");
        } else if (record.getStatus() == 2) {
            holder.tvStatus.setText("失败");
        } else {
            // Any status other than 1 or 2, including codes not listed above, shows as under
            // review.
            holder.tvStatus.setText("审核中");
        }
        // The modify time is text holding seconds since the epoch. It is multiplied by 1000
        // because Date takes milliseconds, so "1500" becomes 1500000 ms.
        String modify = record.getModifyTime();
        if (modify == null || modify.isEmpty()) {
            // The text is cleared explicitly because a recycled row would otherwise keep the
            // previous record's date.
            holder.tvDate.setText(null);
        } else {
            // Text that is not a whole number makes Long.parseLong throw NumberFormatException out
            // of getView.
            holder.tvDate.setText(sdf.format(new Date(Long.parseLong(modify) * 1000)));
        }
        return convertView;
    }

    /**
     * A non-static inner class, created once per inflated row and reached later through the row's
     * tag.
     */
    class ViewHolder {
        TextView tvBank;    //银行及卡号
        TextView tvDate;    //提现时间
        TextView tvMoney;   //提现金额
        TextView tvStatus;  //处理状态
    }

}
