/*
 * Lists MoreComment entries as rows with an avatar, a star bar, the commenter's nickname, the
 * comment text and a formatted time. getView reads the comment at the position and fills a
 * ViewHolder cached as the row's tag, loading the avatar through the shared ImageLoader.
 * refreshList replaces the list and addMoreData appends to it, and both then ask the list view to
 * redraw.
 */
package com.alroren.trainer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alroren.trainer.R;
import com.alroren.trainer.model.MoreComment;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MoreCommentAdapter extends BaseAdapter {

    private Context         mContext;
    private ImageLoader mImageLoader;
    private List<MoreComment>  comments;
    /**
     * Overwritten on every getView call, so it only points at the row being bound during that
     * call.
     */
    ViewHolder holder;

    public MoreCommentAdapter(Context context, ArrayList<MoreComment> list) {
        this.mContext = context;
        this.comments = list;
        this.mImageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refreshList(ArrayList<MoreComment> serviceComments){
        this.comments = serviceComments;
        notifyDataSetChanged();
    }

    public void addMoreData(List<MoreComment> beans) {
        comments.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // This fresh holder is dropped and replaced by the cached one when a recycled view is
        // passed in.
        holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_layout, null);

            holder.head_img = (CircularImage) convertView.findViewById(R.id.img);
            holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            holder.commentName = (TextView) convertView.findViewById(R.id.nick_name);
            holder.commentTxt = (TextView) convertView.findViewById(R.id.comment_tv);
            holder.commentTime = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MoreComment comment = comments.get(position);
        mImageLoader.displayImage(comment.getHeadImg(), holder.head_img);
        // The star-count string is parsed with Integer.valueOf and sets how many stars the bar
        // draws; non-numeric text throws.
        holder.ratingbar.setNumStars(Integer.valueOf(comment.getStarGive()));
        holder.commentName.setText(comment.getCommentNickName());
        holder.commentTxt.setText(comment.getComment());
        // Modify time is stored in seconds and multiplied by 1000 for Date; a null or non-numeric
        // value makes parseLong throw.
        String date = DateUtil.date2Str(new Date(Long.parseLong(comment.getModifyTime()) * 1000));
        holder.commentTime.setText(date);

        return convertView;
    }


    class ViewHolder {
        CircularImage head_img;
        RatingBar ratingbar ;
        TextView commentName; //评论人昵称
        TextView commentTime; //评论时间
        TextView commentTxt;  //评论内容
    }

}
