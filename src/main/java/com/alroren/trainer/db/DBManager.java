/*
 * Wraps one DataBaseHelper for one database file, named per user by getDbName, and hands out its
 * writable database under a lock. The static instance is replaced when a different name is asked
 * for. Each openDatabase must be matched by exactly one closeDatabase, because only the balance
 * between the two decides when the helper really closes.
 */
package com.alroren.trainer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alroren.trainer.Engine;

/**
 * 数据库管理：每个登录用户一个数据库文件，按打开次数计数，最后一次关闭时才真正关闭数据库
 */
public class DBManager {

	/** 数据库版本，DataBaseHelper 处理 1、2 到 3 的升级 */
	private static final int VERSION = 3;
	private static DBManager dbManager = null;

	private String dbName;
	private DataBaseHelper dataBaseHelper;
	/**
	 * For example, two callers open and the count is 2. The first closes, the count drops to 1 and
	 * the database stays open. The second closes, the count reaches 0 and the helper closes.
	 */
	private int openCount = 0;

	private DBManager(Context context, String name) {
		dbName = name;
		dataBaseHelper = new DataBaseHelper(context.getApplicationContext(), name, null, VERSION);
	}

	/** 同一数据库名共用一个实例，换了用户（库名不同）时换新实例 */
	public static synchronized DBManager getInstance(Context context, String name) {
		if (dbManager == null || !dbManager.dbName.equals(name)) {
			dbManager = new DBManager(context, name);
		}
		return dbManager;
	}

	/** 当前用户的数据库文件名 */
	public static String getDbName(Context context) {
		return "trainer_" + Engine.getInstance().getUserId(context) + ".db";
	}

	public synchronized SQLiteDatabase openDatabase() {
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		openCount++;
		return db;
	}

	public synchronized void closeDatabase() {
		openCount--;
		if (openCount == 0) {
			dataBaseHelper.close();
		}
	}
}
