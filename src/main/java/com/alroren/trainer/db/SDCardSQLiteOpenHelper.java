/*
 * Lets a subclass create or migrate a database file kept in the app's external files directory
 * while storage is mounted, and in internal storage otherwise. getWritableDatabase opens the file
 * once and caches it. Before caching, it runs onCreate or onUpgrade in one transaction whenever
 * the stored version differs from the constructor's, then onOpen. close drops the cache so the
 * next call opens the file again.
 */
package com.alroren.trainer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.os.Environment;

import java.io.File;

/**
 * 与 SQLiteOpenHelper 用法相同，但数据库文件放在 SD 卡上应用自己的文件目录下（SD 卡不可用时放在应用的数据库目录下）。
 * 按版本号调用 onCreate / onUpgrade，打开后调用 onOpen。
 */
public abstract class SDCardSQLiteOpenHelper {

	private final Context mContext;
	private final String mName;
	private final CursorFactory mFactory;
	private final int mNewVersion;

	private SQLiteDatabase mDatabase = null;

	public SDCardSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		mContext = context;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	/** 数据库文件：SD 卡上的 Android/data/包名/files/databases/ 下，否则在应用的数据库目录下 */
	private File getDatabaseFile() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File filesDir = mContext.getExternalFilesDir(null);
			if (filesDir != null) {
				dir = new File(filesDir, "databases");
			}
		}
		// mkdirs makes sure the parent directory exists before SQLite opens the file there, and
		// does nothing if it already exists.
		File file = dir != null ? new File(dir, mName) : mContext.getDatabasePath(mName);
		file.getParentFile().mkdirs();
		return file;
	}

	/** 打开（必要时创建或升级）数据库，已打开时直接返回 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(), mFactory);
		int version = db.getVersion();
		// A stored version of 0 means a new file and goes to onCreate. Any other mismatch goes to
		// onUpgrade, even a stored version higher than mNewVersion. For example, a file at 1 with
		// constructor version 3 calls onUpgrade(db, 1, 3).
		if (version != mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				// The version is written inside the same transaction. If onCreate or onUpgrade
				// throws, neither the schema changes nor the new version are committed, and the
				// next open tries again.
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		// Runs on each fresh open after any migration, but not when the cached open database is
		// returned above.
		onOpen(db);
		mDatabase = db;
		return db;
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		// Cleared even if the database was already closed, so the next getWritableDatabase opens
		// the file again instead of returning a stale object.
		mDatabase = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}
}
