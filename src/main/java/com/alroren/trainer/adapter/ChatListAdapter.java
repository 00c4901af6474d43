/*
 * Renders conversation rows for a ChatListFragment: avatar, last-message time, sender or room
 * name, an escaped message preview with inline emoticon images, and an unread badge. The fragment
 * supplies the Activity used for inflating, for resources and for NoticeManager lookups, so it
 * must be attached while the adapter is built and rows are drawn. getView picks one of three row
 * forms: system accounts show only an HTML title, conversation types 1 to 3 show a room name in
 * muted colors and count unread items by conversation id, and all others show the nickname and
 * count by sender id. Emoticons are drawn through imageGetter_resource.
 */
package com.alroren.trainer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroren.trainer.Engine;
import com.alroren.trainer.R;
import com.alroren.trainer.fragment.ChatListFragment;
import com.alroren.trainer.manager.NoticeManager;
import com.alroren.trainer.model.ConversionModleChat;
import com.alroren.trainer.parser.ExpressionSchoolFellowParser;
import com.alroren.trainer.utils.JsonUtil;
import com.alroren.trainer.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Used as an empty list when the constructor gets null; otherwise replaced by the caller's
     * list, which is kept by reference.
     */
    private ArrayList<ConversionModleChat> chatList = new ArrayList<ConversionModleChat>();
    private LayoutInflater mInflater;
    private ChatListFragment mContext;
    private ImageLoader imageLoader;
    private ExpressionSchoolFellowParser expressionSchoolFellowParser;
    // 按资源 id 加载表情图片
    final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

        public Drawable getDrawable(String source) {
            // Each img source must be a decimal resource id; anything else makes parseInt throw.
            // Every emoticon is scaled to a 15dp square so it sits inline with the text.
            int rId = Integer.parseInt(source);
            Drawable drawable = mContext.getActivity().getResources().getDrawable(rId);
            drawable.setBounds(0, 0, Utils.dip2px(mContext.getActivity(), 15), Utils.dip2px(mContext.getActivity(), 15));
            return drawable;
        }
    };

    Engine engine = Engine.getInstance();

    public ChatListAdapter(ChatListFragment context,
            ArrayList<ConversionModleChat> chatList) {
        mContext = context;
        if (chatList != null) {
            this.chatList = chatList;
        }
        mInflater = (LayoutInflater) mContext.getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
        expressionSchoolFellowParser = new ExpressionSchoolFellowParser(mContext.getActivity());
    }

    // 将字符串中的空格填补位网页识别字符
    public String replaceSpaceToCode(String str) {
        // Turns spaces into &nbsp; and newlines into <br/> before Html.fromHtml, which would
        // otherwise collapse them. For example, "a  b\nc" becomes "a&nbsp;&nbsp;b<br/>c". Null is
        // returned unchanged.
        if (str != null) {
            String s = "";
            s = str.replace(" ", "&nbsp;");
            s = s.replace("\n", "<br/>");

            return s;
        }
        return str;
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
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent; the holder built here is reused for every later bind of
            // this view.
            convertView = mInflater.inflate(R.layout.layout_conversation_item, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.ivHead.setVisibility(View.VISIBLE);
            holder.tvUnreadCount = (TextView) convertView.findViewById(R.id.tvUnreadCount);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.tvChatDate = (TextView) convertView.findViewById(R.id.tvChatDate);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvContentTitle = (TextView) convertView.findViewById(R.id.tvContentTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConversionModleChat chatModel = getItem(position);

        imageLoader.displayImage(chatModel.getHeadImg(), holder.ivHead);
        //聊天时间
        String sentTime = "";
        String imMsgSendTime = "";
        if (chatModel.getChatDate() != null) {
            // 消息时间及聊天内容
            imMsgSendTime = chatModel.getChatContent();
            // The chat date is parsed with Integer.parseInt, so it must be a numeric string; the
            // time text comes from JsonUtil given the content and that number.
            sentTime = (JsonUtil.getImMessageSendTime(imMsgSendTime, Integer.parseInt(chatModel.getChatDate())));
        }
        // Set even when empty, which clears the time a recycled row showed before.
        holder.tvChatDate.setText(sentTime);

        // The order matters: decode first, then escape the sender's markup and whitespace, then
        // convert emoticon codes into HTML.
        String content = expressionSchoolFellowParser.msgConvert(replaceSpaceToCode(TextUtils.htmlEncode(Utils.decodeText(chatModel.getChatContent()))));

        int unReadCount = 0;
        // A null sender id skips the system-account check and falls to the normal branches.
        if(chatModel.getFromId()!=null && (mContext.getString(R.string.youfenqi_system_account).equals(chatModel.getFromId())
                || mContext.getString(R.string.xiaoyou_system_account).equals(chatModel.getFromId())))
        {
            holder.tvContentTitle.setVisibility(View.VISIBLE);
            holder.tvContent.setVisibility(View.GONE);
            holder.tvNickName.setVisibility(View.GONE);
            // The nickname is rendered as HTML without escaping, unlike the message content.
            holder.tvContentTitle.setText(Html.fromHtml(chatModel.getNickName(), imageGetter_resource, null));
            unReadCount = NoticeManager.getInstance(mContext.getActivity())
                    .getUnReadNoticeCountByFrom(chatModel.getFromId());
        }
        else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvNickName.setVisibility(View.VISIBLE);
            holder.tvContentTitle.setVisibility(View.GONE);
            // Conversation type is compared as a string, so only exactly "1", "2" or "3" take this
            // branch.
            if("1".equals(chatModel.getConverType()) || "2".equals(chatModel.getConverType()) || "3".equals(chatModel.getConverType())) {

                holder.tvNickName.setTextColor(Color.parseColor("#77858d"));
                holder.tvContent.setTextColor(Color.parseColor("#b2b2b2"));
                if (chatModel.getRoom_name() != null) {
                    // Names longer than 16 characters keep their first 16 plus "...": a
                    // 20-character name shows 16 characters and the ellipsis, while a 16-character
                    // name shows unchanged.
                    holder.tvNickName.setText(chatModel.getRoom_name().length() > 16 ? chatModel.getRoom_name().substring(0, 16) + "..." : chatModel
                            .getRoom_name());
                }
                unReadCount = NoticeManager.getInstance(mContext.getActivity())
                        .getUnReadNoticeCountByFrom(chatModel.getConversation_id());
            } else {

                holder.tvNickName.setTextColor(Color.parseColor("#71bb44"));
                holder.tvContent.setTextColor(Color.parseColor("#4a4a4a"));
                holder.tvNickName.setText(chatModel.getNickName());
                unReadCount = NoticeManager.getInstance(mContext.getActivity())
                        .getUnReadNoticeCountByFrom(chatModel.getFromId());
            }
            holder.tvContent.setText(Html.fromHtml(content, imageGetter_resource, null));
        }

        // Counts 1 to 99 show as the number; 100 or more show "99+", so 150 becomes "99+"; zero or
        // less hides the badge.
        if (unReadCount > 0) {
            holder.tvUnreadCount.setVisibility(View.VISIBLE);
            if (unReadCount < 100) {
                holder.tvUnreadCount.setText(String.valueOf(unReadCount));
            } else {
                holder.tvUnreadCount.setText("99+");
            }
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so the row does
            // not shift.
            holder.tvUnreadCount.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {

        ImageView ivHead;
        TextView tvChatDate;
        TextView tvNickName;
        TextView tvContent;
        TextView tvUnreadCount;
        TextView tvContentTitle;
    }

}
