/*
 * Stores and edits chat messages in two tables of one database: im_msg_his for one-to-one history
 * and mul_chat_table for group chats. Access goes through a lazily built singleton like
 * ConversationManager's. Messages are saved with their status, type, time and read flag, and read
 * back a page at a time by sender. Edits find a row either by _id or by the pair of sender and
 * time. For the pair, getPrimaryKeyByCondition first resolves it to an _id and the edit then acts
 * on that row.
 */
package com.alroren.trainer.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alroren.trainer.db.DBManager;
import com.alroren.trainer.db.SQLiteTemplate;
import com.alroren.trainer.model.IMMessage;
import com.alroren.trainer.utils.StringUtil;

import java.util.List;

public class MessageManager {
	
	public static MessageManager messageManager = null;
	private static DBManager manager = null;
	
	private MessageManager(Context mContext){
		String name = DBManager.getDbName(mContext);
		manager = DBManager.getInstance(mContext,name);
	}
	
	public static MessageManager getInstance(Context mContext){
		if(messageManager == null){
			messageManager = new MessageManager(mContext);
		}
		return messageManager;
	}
	
	/**
	 * Returns the row id from SQLiteTemplate.insert for the new im_msg_his row. Content and sender
	 * are written only when non-empty, while status, type, time and read flag are always written.
	 */
	public long saveIMMessage(final IMMessage msg){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		if(StringUtil.isNotEmpty(msg.getContent())){
			contentValues.put("content", StringUtil.doEmpty(msg.getContent()));
		}
		if(StringUtil.isNotEmpty(msg.getFrom())){
			contentValues.put("msg_from", StringUtil.doEmpty(msg.getFrom()));
		}
		contentValues.put("msg_status", msg.getStatus());
		contentValues.put("msg_type", msg.getMsgType());
		contentValues.put("msg_time", msg.getTime());
		contentValues.put("is_read", msg.getIsRead());
		long id = st.insert("im_msg_his", contentValues);
		return id;
	}
	public List<IMMessage> getMessageListByFrom(final String from,int pageNum,int pageSize){
		List<IMMessage> list;
		// An empty sender returns null rather than an empty list, so callers must check for null.
		if ( StringUtil.isEmpty( from ) )
			return null;
		// Pages start at 1. pageNum 3 with pageSize 20 gives offset 40, so rows 41 to 60 of the
		// newest-first order are returned.
		int fromIndex = ( pageNum - 1 ) * pageSize;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		list = st.queryForList(new SQLiteTemplate.RowMapper<IMMessage>(){

			@Override
			public IMMessage mapRow(Cursor cursor, int index) {
				
				IMMessage msg = new IMMessage();
				
				int idIndex = cursor.getColumnIndex("_id");
				String id = cursor.getString(idIndex);
				msg.setId(Integer.valueOf(id));
				
				int j = cursor.getColumnIndex("content");
				msg.setContent(cursor.getString(j));
				
				int k = cursor.getColumnIndex("msg_from");
				msg.setFrom(cursor.getString(k));
				
				int t = cursor.getColumnIndex("msg_type");
				msg.setMsgType(cursor.getInt(t));
				
				int p = cursor.getColumnIndex("msg_time");
				msg.setTime(cursor.getString(p));
				
				int q = cursor.getColumnIndex("msg_status");
				msg.setStatus(cursor.getInt(q));
				
				int u = cursor.getColumnIndex("is_read");
				msg.setIsRead(cursor.getInt(u));
				return msg;	
			}
			
		},
		"select _id, content, msg_from, msg_type, msg_time, msg_status, is_read from im_msg_his where msg_from like ? order by msg_time desc limit ? , ? "
						 , new String[] { from , fromIndex + "" , pageSize + "" } );
					 			
		return list;
	}
	
	/**
	 * Deletes every im_msg_his row whose msg_from equals fromUser and returns the count, or 0 when
	 * fromUser is empty.
	 */
	public int delChatHisWithSb(final String fromUser) {
		int len = 0;
		if ( !StringUtil.isEmpty(fromUser) ) {				
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			len = st.deleteByCondition( "im_msg_his",
					"msg_from=?",
					new String[] { fromUser } );
		}
		return len;
	}
	/**
	 * Group counterpart, which matches mul_chat_table rows on msg_to_jid instead of a sender
	 * column.
	 */
	public int delMulChatHisWithSb(final String fromUser) {
		int len = 0;
		if ( !StringUtil.isEmpty(fromUser) ) {				
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			len = st.deleteByCondition( "mul_chat_table",
					"msg_to_jid=?",
					new String[] { fromUser } );
		}
		return len;
	}
	
	/**
	 * The row is picked by its primary key id alone, and its msg_status is set to laststatus.
	 */
	public void updateFinishStatus(int id,String from,String time,int laststatus){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("msg_status", laststatus);
		st.updateById("im_msg_his", id+"", contentValues);		
	}

	public void updateMulFinishStatus(int id,int laststatus){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("msg_status", laststatus);
		st.updateById("mul_chat_table", id+"", contentValues);
	}
	/**
	 * 删除聊天记录中的一条消息
	 * 
	 * */
	public void delMsg(String from,String time){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		String id = st.getPrimaryKeyByCondition(
				"select _id from im_msg_his where msg_from = ? and msg_time = ? " , 
				 new String[] { from, time });
		int i = st.deleteById("im_msg_his", id);
		i++;
	}
	/**
	 * Same lookup against mul_chat_table, with msg_from_jid as the sender column.
	 */
	public void delMulMsg(String from,String time){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		String id = st.getPrimaryKeyByCondition(
				"select _id from mul_chat_table where msg_from_jid = ? and msg_time = ? " , 
				 new String[] { from, time });
		int i = st.deleteById("mul_chat_table", id);
		i++;
	}

	/**
	 * True only when a row with exactly this sender and content yields a non-blank _id.
	 */
	public boolean isexistim_msg_his(String from,String content){
		Boolean isexistim_msg_his = false;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		String id = st.getPrimaryKeyByCondition(
				"select _id from im_msg_his where msg_from = ? and content = ? " , 
				 new String[] { from, content });
		if(id!=null&&id.trim().length()>0){
			isexistim_msg_his=true;
		}
		return isexistim_msg_his;
	}
	/**
	 * 根据来源和时间更新消息内容
	 * */
	public void updateJsonContent(String from,String time,String content){
		// Finds the row by sender and time as delMsg does and overwrites only its content column.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		String id = st.getPrimaryKeyByCondition(
				"select _id from im_msg_his where msg_from = ? and msg_time = ? " , 
				 new String[] { from, time });
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", content);
		st.updateById("im_msg_his", id,contentValues);		
	}
	/**
	 * 根据id 更新状态
	 * 
	 * */
	public void updateStatus(String id,Integer status){
		// Sets msg_status on the im_msg_his row whose _id is given as a string.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("msg_status", status);
		st.updateById("im_msg_his", id,contentValues);
	}
	
	public void updateStatusRead(String id,Integer status){
		// Same as updateStatus, but the value goes into is_read.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_read", status);
		st.updateById("im_msg_his", id,contentValues);
	}

}
