/*
 * Runs single SQLite operations on the database a DBManager hands out. Each method opens through
 * the manager, performs one insert, replace, update, delete or raw query, and releases its cursor
 * in a finally block. Unless built with isTransaction, it also closes again there, which keeps the
 * manager's open count balanced even when the operation throws. Query results come back as a row
 * count, the first cell, or a list built by a RowMapper.
 */
package com.alroren.trainer.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板：每次操作从 DBManager 打开数据库，非事务方式时操作完即关闭。条件值都以 ? 参数传入。
 */
public class SQLiteTemplate {

	private DBManager dBManager;
	/** 为 true 时操作后不关闭数据库，由调用方关闭 */
	private boolean isTransaction;

	private SQLiteTemplate(DBManager dBManager, boolean isTransaction) {
		this.dBManager = dBManager;
		this.isTransaction = isTransaction;
	}

	/**
	 * Creates a new template on every call; nothing is shared between callers except the
	 * DBManager.
	 */
	public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager, isTransaction);
	}

	/** 把一行结果转成对象 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	private SQLiteDatabase open() {
		return dBManager.openDatabase();
	}

	/**
	 * With isTransaction the count raised by each open() is never lowered here, so the caller must
	 * call closeDatabase on the manager once for every operation it ran.
	 */
	private void close() {
		if (!isTransaction) {
			dBManager.closeDatabase();
		}
	}

	/** 插入一行，返回新行的 _id，失败返回 -1 */
	public long insert(String table, ContentValues content) {
		SQLiteDatabase db = open();
		try {
			return db.insert(table, null, content);
		} finally {
			close();
		}
	}

	/** 批量插入时逐行调用，同 insert */
	public long insertMore(String table, ContentValues content) {
		return insert(table, content);
	}

	/** 主键相同的行先删后插 */
	public long replace(String table, ContentValues content) {
		SQLiteDatabase db = open();
		try {
			return db.replace(table, null, content);
		} finally {
			close();
		}
	}

	/** 返回更新的行数 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = open();
		try {
			return db.update(table, values, whereClause, whereArgs);
		} finally {
			close();
		}
	}

	/** 按 _id 更新，id 为 null 时不更新 */
	public int updateById(String table, String id, ContentValues values) {
		if (id == null) {
			return 0;
		}
		// The id is bound as a parameter, so its text is matched as a value and never read as SQL.
		return update(table, values, "_id=?", new String[] { id });
	}

	/** 返回删除的行数 */
	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = open();
		try {
			return db.delete(table, whereClause, whereArgs);
		} finally {
			close();
		}
	}

	/** 删除字段 field 等于 value 的行 */
	public int deleteByField(String table, String field, String value) {
		// Only the value is bound; the field name is joined into the clause as given. For example,
		// deleteByField(t, "_id", "5") deletes with the clause _id=? and the argument "5".
		return deleteByCondition(table, field + "=?", new String[] { value });
	}

	/** 按 _id 删除，id 为 null 时不删除 */
	public int deleteById(String table, String id) {
		if (id == null) {
			return 0;
		}
		return deleteByField(table, "_id", id);
	}

	/** 查询结果第一行第一列，没有结果返回 null */
	public String getPrimaryKeyByCondition(String sql, String[] args) {
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			// Reads column 0 as text whatever its stored type. An empty result gives null, and the
			// cursor is closed before the database.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/** 查询结果的行数 */
	public int getCount(String sql, String[] args) {
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			// A query that matches nothing gives 0.
			return cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/** 查询并把每一行用 rowMapper 转成对象 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		SQLiteDatabase db = open();
		Cursor cursor = null;
		// The list is created before the query, so an empty result returns an empty list rather
		// than null.
		List<T> list = new ArrayList<T>();
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				// The index passed is the cursor's 0-based row position, so the first row is
				// mapped with index 0.
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return list;
	}
}
