/*
 * Stores and reads group-chat messages in the mul_chat_table SQLite table. getInstance creates one
 * instance lazily. Its constructor resolves a DBManager for the context's database name and keeps
 * it in a static field that every method passes to SQLiteTemplate.getInstance. saveIMMessage turns
 * an IMMessage into a row, and getMessageListByRoomJid reads one page of a room's rows back into
 * IMMessage objects. delRoomMsg removes a room's rows using the same match.
 */
package com.alroren.trainer.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alroren.trainer.db.DBManager;
import com.alroren.trainer.db.SQLiteTemplate;
import com.alroren.trainer.model.IMMessage;
import com.alroren.trainer.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MulChatManager {
    /**
     * Created by the first getInstance call and reused afterwards; nothing in this class resets
     * it.
     */
    public static MulChatManager mulChatManager = null;
    /**
     * Set from the first Context passed to getInstance, so later calls with other contexts still
     * use that database.
     */
    private static DBManager manager = null;

    private MulChatManager(Context context) {
        String dbName = DBManager.getDbName(context);
        manager = DBManager.getInstance(context, dbName);
    }

    public static MulChatManager getInstance(Context context) {
        if (mulChatManager == null)
            mulChatManager = new MulChatManager(context);
        return mulChatManager;
    }

    public long saveIMMessage(IMMessage imMessage) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        ContentValues contentValues = new ContentValues();
        // Content is only written when non-empty, so a null or empty body leaves the column out of
        // this insert.
        if (StringUtil.isNotEmpty(imMessage.getContent()))
            contentValues.put("content", StringUtil.doEmpty(imMessage.getContent()));
        contentValues.put("msg_type", imMessage.getMsgType());
        // The IMMessage status value is stored as msg_status; loading copies msg_status back into
        // both msgStatus and status.
        contentValues.put("msg_status", imMessage.getStatus());
        contentValues.put("is_read", imMessage.getIsRead());
        contentValues.put("notice_status", imMessage.getNoticeStatus());
        contentValues.put("is_anonymous", imMessage.getIsAnonymous());
        contentValues.put("is_harmast", imMessage.getIsHarmast());
        contentValues.put("msg_from_jid", imMessage.getFromAllJid());
        contentValues.put("msg_to_jid", imMessage.getToJid());
        contentValues.put("msg_from_nickname", imMessage.getFromNickname());
        contentValues.put("msg_time", imMessage.getMsgTime());
        contentValues.put("head_img", imMessage.getHeadImg());
        return st.insert("mul_chat_table", contentValues);
    }

    public boolean isExist(String packetId) {
        SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
        // The given id is compared with the _id column, so it must be the row id as a string.
        String sql = "select * from mul_chat_table where _id=?";
        int count = st.getCount(sql, new String[]{packetId});
        return count > 0;
    }

    /**
     * 群消息分页加载
     */
    public List<IMMessage> getMessageListByRoomJid(String roomJid, int pageNum, int pageSize) {
        List<IMMessage> iMMessages = null;
        // An empty room id makes this return null rather than an empty list, so callers must check
        // for null.
        if (StringUtil.isEmpty(roomJid))
            iMMessages = null;
        else {
            // pageNum counts from 1: pageNum 3 with pageSize 20 gives offset 40, so the query
            // skips the 40 newest rows and returns the next 20.
            int fromIndex = (pageNum - 1) * pageSize;
            SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
            iMMessages = st.queryForList(new SQLiteTemplate.RowMapper<IMMessage>() {
                @Override
                public IMMessage mapRow(Cursor cursor, int index) {
                    IMMessage imMessage = new IMMessage();
                    imMessage.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    imMessage.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    imMessage.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                    imMessage.setStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
                    imMessage.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
                    imMessage.setNoticeStatus(cursor.getInt(cursor.getColumnIndex("notice_status")));
                    imMessage.setIsAnonymous(cursor.getInt(cursor.getColumnIndex("is_anonymous")));
                    imMessage.setIsHarmast(cursor.getInt(cursor.getColumnIndex("is_harmast")));
                    imMessage.setMsgTime(cursor.getString(cursor.getColumnIndex("msg_time")));
                    // msg_time likewise fills both msgTime and time.
                    imMessage.setTime(cursor.getString(cursor.getColumnIndex("msg_time")));
                    imMessage.setFromAllJid(cursor.getString(cursor.getColumnIndex("msg_from_jid")));
                    imMessage.setFromNickname(cursor.getString(cursor.getColumnIndex("msg_from_nickname")));
                    imMessage.setToJid(cursor.getString(cursor.getColumnIndex("msg_to_jid")));
                    imMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    imMessage.setHeadImg(cursor.getString(cursor.getColumnIndex("head_img")));
                    return imMessage;
                }
            }, "select _id, msg_type, msg_status, is_read, notice_status, is_anonymous, is_harmast, msg_time, msg_from_jid, msg_from_nickname, msg_to_jid, content, head_img from mul_chat_table where msg_from_jid=? or msg_from_jid glob ? or msg_to_jid=? order by msg_time desc limit ?,?", new String[]{roomJid, roomJid + "/*", roomJid, fromIndex + "", pageSize + ""});
            // The page was fetched newest first; re-sorting it with IMMessage's own compareTo sets
            // the order callers see, and a null result becomes an empty list.
            if (iMMessages != null)
                Collections.sort(iMMessages);
            else
                iMMessages = new ArrayList<>();
        }
        return iMMessages;
    }

    /**
     * Uses the same match as the paging query: sent to the room, or from it (the room id alone or
     * followed by "/" and the sender's nick), never from another room whose id contains this one.
     * Returns the number of rows deleted, or 0 when the room id is empty.
     */
    public int delRoomMsg(String roomJid) {
        int i = 0;
        if (!StringUtil.isEmpty(roomJid)) {
            SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
            // The three arguments fill the placeholders in order: exact sender, sender glob,
            // recipient.
            i = st.deleteByCondition("mul_chat_table", "msg_from_jid=? or msg_from_jid glob ? or msg_to_jid=?", new String[]{roomJid, roomJid + "/*", roomJid});
        }
        return i;
    }
}
