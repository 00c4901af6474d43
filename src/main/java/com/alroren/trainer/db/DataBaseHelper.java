/*
 * Builds and migrates the app's SQLite schema on top of SDCardSQLiteOpenHelper. onCreate makes the
 * message history, notice, conversation and group chat tables in one pass. onUpgrade brings a
 * version 1 or version 2 database to version 3, and onOpen only defers to the base class.
 */
package com.alroren.trainer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alroren.trainer.constant.Constant;

public class DataBaseHelper extends SDCardSQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each table takes an INTEGER PRIMARY KEY AUTOINCREMENT _id, so SQLite assigns row ids
		// itself and does not reuse them after deletes.
		db.execSQL("CREATE TABLE [im_msg_his] (" + "[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " + "[content] NVARCHAR, " + "[msg_from] NVARCHAR, " + "[msg_time] TEXT, "
				+ "[msg_type] INTEGER, " + "[msg_status] NVARCHAR,  " + "[is_read] INTEGER" + ");");

		// noticetype is already part of a fresh table, matching the column that the version 1
		// upgrade adds, so new and upgraded databases have the same im_notice layout.
		db.execSQL("CREATE TABLE [im_notice]  (" + "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, " + "[title] NVARCHAR, " + "[content] NVARCHAR, " + "[notice_from] NVARCHAR, "
				+ "[notice_to] NVARCHAR, " + "[notice_time] TEXT, " + "[status] INTEGER," + "[noticetype] INTEGER" + ");");

		db.execSQL(Constant.CREATE_CONVERSATION_TABLE);
		// The same DDL is repeated in both upgrade branches; all three copies must stay identical
		// or the two kinds of database will differ.
		db.execSQL("CREATE TABLE mul_chat_table (_id INTEGER NOT NULL  primary key AUTOINCREMENT, msg_type INTEGER, msg_status INTEGER, is_read INTEGER, notice_status INTEGER, is_anonymous INTEGER, is_harmast INTEGER, msg_time NVARCHAR, msg_from_jid NVARCHAR, msg_from_nickname NVARCHAR, msg_to_jid NVARCHAR, content TEXT, head_img TEXT ); ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact pairs 1→3 and 2→3 run statements; any other pair, such as 1→2 or 3→4,
		// leaves the schema as it is.
		if (oldVersion == 1 && newVersion == 3) {
			// A version 1 database has no mul_chat_table yet, so it is created here before the
			// notice and conversation columns are added.
			db.execSQL("CREATE TABLE mul_chat_table (_id INTEGER NOT NULL  primary key AUTOINCREMENT, msg_type INTEGER, msg_status INTEGER, is_read INTEGER, notice_status INTEGER, is_anonymous INTEGER, is_harmast INTEGER, msg_time NVARCHAR, msg_from_jid NVARCHAR, msg_from_nickname NVARCHAR, msg_to_jid NVARCHAR, content TEXT, head_img TEXT ); ");
			String sql = " ALTER TABLE im_notice ADD COLUMN noticetype INTEGER ";
			db.execSQL(sql);

			sql = " ALTER TABLE im_conversation ADD COLUMN  conver_type NVARCHAR ";
			db.execSQL(sql);

			sql = " ALTER TABLE im_conversation ADD COLUMN  room_name NVARCHAR ";
			db.execSQL(sql);
		} else if (oldVersion == 2 && newVersion == 3) {
			// A version 2 database already has mul_chat_table in an older layout; dropping it
			// discards its rows before the current layout is created.
			String sql = " DROP TABLE mul_chat_table  ";
			db.execSQL(sql);
			db.execSQL("CREATE TABLE mul_chat_table (_id INTEGER NOT NULL  primary key AUTOINCREMENT, msg_type INTEGER, msg_status INTEGER, is_read INTEGER, notice_status INTEGER, is_anonymous INTEGER, is_harmast INTEGER, msg_time NVARCHAR, msg_from_jid NVARCHAR, msg_from_nickname NVARCHAR, msg_to_jid NVARCHAR, content TEXT, head_img TEXT ); ");
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

		// Keeps the base class's open handling; no extra setup runs here.
		super.onOpen(db);
		// 数据库打开后被调用
	}
}
