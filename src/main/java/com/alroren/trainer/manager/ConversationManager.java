/*
 * Maintains the conversation list in the im_conversation table of the app database. A lazily built
 * singleton opens the DBManager named for the context. Each method takes a SQLiteTemplate over it,
 * builds ContentValues from a message or list entry, and inserts, replaces, updates or deletes
 * rows. The two saveConversion methods store the chat date as whole seconds since the epoch, and
 * getConversionList sorts on that column newest first. Deletes and room-name updates address rows
 * by conversation_id.
 */
package com.alroren.trainer.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alroren.trainer.constant.Constant;
import com.alroren.trainer.db.DBManager;
import com.alroren.trainer.db.SQLiteTemplate;
import com.alroren.trainer.model.ConversionModleChat;
import com.alroren.trainer.model.IMMessage;
import com.alroren.trainer.utils.DateUtil;
import com.alroren.trainer.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationManager {

	/**
	 * Created on the first getInstance call and reused afterwards, so contexts passed to later
	 * calls are ignored.
	 */
	public static ConversationManager conversationManager = null;
	/**
	 * Static and assigned in the constructor, then passed by every method to
	 * SQLiteTemplate.getInstance.
	 */
	private static DBManager manager = null;
	
	private ConversationManager(Context mContext){
		String name = DBManager.getDbName(mContext);
		manager = DBManager.getInstance(mContext,name);
	}
	
	
	public static ConversationManager getInstance(Context mContext){
		if(conversationManager == null){
			conversationManager = new ConversationManager(mContext);
		}
		return conversationManager;
	}
	
	
	/**
	 * Inserts one row per list entry with no conversation_id. It writes only the head image,
	 * nickname, content and date values that are non-empty, and an empty list writes nothing.
	 */
	public void saveConversionList(final List<ConversionModleChat> chatList){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		for(int i = 0 ; i < chatList.size(); ++i){
			final ConversionModleChat cChat = chatList.get(i);
			ContentValues contentValues = new ContentValues();
			if(StringUtil.isNotEmpty(cChat.getHeadImg())){
				contentValues.put("conversation_headimg", StringUtil.doEmpty(cChat.getHeadImg()));
			}
			if(StringUtil.isNotEmpty(cChat.getNickName())){
				contentValues.put("conversation_nickname", StringUtil.doEmpty(cChat.getNickName()));	
			}
			if(StringUtil.isNotEmpty(cChat.getChatContent())){
				contentValues.put("conversation_chatcontent", StringUtil.doEmpty(cChat.getChatContent()));	
			}
			if(StringUtil.isNotEmpty(cChat.getChatDate())){
				contentValues.put("conversation_chatdate", StringUtil.doEmpty(cChat.getChatDate()));	
			}
			st.insertMore("im_conversation", contentValues);
		}
	}
	
	/**
	 * Handles one-to-one messages. Both the conversation id and the sender id are the part of the
	 * sender JID before "@", so "alice@host" stores "alice", and a sender without "@" is stored
	 * whole.
	 */
	public void saveConversion(IMMessage message){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		if(StringUtil.isNotEmpty(message.getFrom())){
			contentValues.put("conversation_id", StringUtil.doEmpty(message.getFrom().split("@")[0]));
		}
		if(StringUtil.isNotEmpty(message.getFrom())){
			contentValues.put("conversation_from_userId", StringUtil.doEmpty(message.getFrom().split("@")[0]));
		}
		if(StringUtil.isNotEmpty(message.getHeadImg())){
			contentValues.put("conversation_headimg", StringUtil.doEmpty(message.getHeadImg()));
		}
		if(StringUtil.isNotEmpty(message.getNickName())){
			contentValues.put("conversation_nickname", StringUtil.doEmpty(message.getNickName()));	
		}
		if(StringUtil.isNotEmpty(message.getContent())){
			contentValues.put("conversation_chatcontent", StringUtil.doEmpty(message.getContent()));	
		}
		// The parsed message time in milliseconds is cut to whole seconds, so 1700000000123
		// becomes "1700000000". With no time the current clock is used, so the row always gets a
		// date.
		String time = "";
		if( message.getTime() != null ){
			Date date = DateUtil.str2Date( message.getTime(),
					"yyyy-MM-dd HH:mm:ss" );
			time = String.valueOf( date.getTime() / 1000 );
		}else{
			time = String.valueOf( System.currentTimeMillis() / 1000 );
		}
		contentValues.put("conversation_chatdate", time);
		st.replace("im_conversation", contentValues);

	}
	/**
	 * Handles group messages. The conversation id is the caller's userId and the sender column
	 * keeps the full JID from getFromAllJid. The type is always written, even when null.
	 */
	public void saveConversion(IMMessage mulMsg,String userId,String type){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		if(!StringUtil.isEmpty(userId)){
			contentValues.put("conversation_id", StringUtil.doEmpty(userId));
		}
		if(StringUtil.isNotEmpty(mulMsg.getFrom())){
			String JidId = mulMsg.getFrom().split("@")[0];
			contentValues.put("conversation_from_userId", StringUtil.doEmpty(mulMsg.getFromAllJid()));
		}
		// The room URL is preferred as the head image. Otherwise the message's own head image is
		// written through doEmpty, even if it is blank.
		if(!StringUtil.isEmpty(mulMsg.getRoomUrl())){
			contentValues.put("conversation_headimg", StringUtil.doEmpty(mulMsg.getRoomUrl()));
		}else{
			contentValues.put("conversation_headimg", StringUtil.doEmpty(mulMsg.getHeadImg()));
		}
		if(!StringUtil.isEmpty(mulMsg.getFromNickname())){
			contentValues.put("conversation_nickname", StringUtil.doEmpty(mulMsg.getFromNickname()));	
		}
		if(StringUtil.isNotEmpty(mulMsg.getContent())){
			contentValues.put("conversation_chatcontent", StringUtil.doEmpty(mulMsg.getContent()));	
		}
		String time = "";
		if( mulMsg.getTime() != null ){
			Date date = DateUtil.str2Date( mulMsg.getTime(),
					"yyyy-MM-dd HH:mm:ss" );
			time = String.valueOf( date.getTime() / 1000 );
		}else{
			time = String.valueOf( System.currentTimeMillis() / 1000 );
		}
		contentValues.put("conversation_chatdate", time);
		if(!StringUtil.isEmpty(mulMsg.getRoomName())){			
			contentValues.put(Constant.Conversation_roomName, StringUtil.doEmpty(mulMsg.getRoomName()));
		}
		contentValues.put(Constant.Conversation_type,type);
		st.replace("im_conversation", contentValues);
	}

	
	/**
	 * Maps every column by name for each row. Rows come back sorted descending on
	 * conversation_chatdate, the second count written by saveConversion.
	 */
	public List<ConversionModleChat> getConversionList(){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<ConversionModleChat> list = new ArrayList<ConversionModleChat>();
		list = st.queryForList(new SQLiteTemplate.RowMapper<ConversionModleChat>(){

			@Override
			public ConversionModleChat mapRow(Cursor cursor, int index) {
				ConversionModleChat cmChat = new ConversionModleChat();
				
				int i = cursor.getColumnIndex("conversation_id");
				cmChat.setConversation_id(cursor.getString(i));
				
				int k = cursor.getColumnIndex("conversation_from_userId");
				cmChat.setFromId(cursor.getString(k));
				
				int j = cursor.getColumnIndex("conversation_headimg");
				cmChat.setHeadImg(cursor.getString(j));
				
				int m = cursor.getColumnIndex("conversation_nickname");
				cmChat.setNickName(cursor.getString(m));
				
				int n = cursor.getColumnIndex("conversation_chatcontent");
				cmChat.setChatContent(cursor.getString(n));
				
				int t = cursor.getColumnIndex("conversation_chatdate");
				cmChat.setChatDate(cursor.getString(t));	
				
				int s = cursor.getColumnIndex(Constant.Conversation_type);
				cmChat.setConverType(cursor.getString(s));	
				
				int u = cursor.getColumnIndex(Constant.Conversation_roomName);
				cmChat.setRoom_name(cursor.getString(u));
				return cmChat;
			}
			
		},
		"select * from im_conversation order by conversation_chatdate desc ",
		null);
		return list;
	}
	/**
	 * 删除
	 */
	public int deleteConversationByFrom(final String from) {
		int len = 0;
		if ( !StringUtil.isEmpty(from) ) {				
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			len = st.deleteByField("im_conversation", "conversation_id", from);
		}
		return len;
	}
	
	/**
	 * 
	 * 通过id修改群名称
	 */
	public void UpdateConversationByid(String id ,String groupname){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put(Constant.Conversation_roomName, groupname);
		st.update("im_conversation", contentValues, " conversation_id=?",
				new String[] { String.valueOf(id) });
	}
	/**
	 * Here from only guards the call. The rows deleted are those whose conversation_id equals
	 * conversationid.
	 */
	public int deleteConversationByFrom(final String from,String conversationid) {
		int len = 0;
		if ( !StringUtil.isEmpty(from) ) {				
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			len = st.deleteByField("im_conversation", "conversation_id",conversationid);
		}
		return len;
	}

}
