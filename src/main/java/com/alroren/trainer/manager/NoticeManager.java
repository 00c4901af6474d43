/*
 * Stores, counts and updates im_notice rows through SQLiteTemplate, and each call opens and closes
 * the shared database. The DBManager is chosen from the current user's database name when the
 * singleton is first built, and kept afterwards. saveNotice stores whatever status the Notice
 * carries, and unread counts match status 1.
 */
package com.alroren.trainer.manager;

import android.content.ContentValues;
import android.content.Context;

import com.alroren.trainer.db.DBManager;
import com.alroren.trainer.db.SQLiteTemplate;
import com.alroren.trainer.model.Notice;

/**
 * Process-wide singleton over the im_notice table. A notice is saved with status 1 (unread); opening
 * the conversation sets the status of its notices to 0.
 */
public class NoticeManager {

	public static NoticeManager noticeManager = null;
	private static DBManager manager = null;

	private NoticeManager(Context mContext) {
		String name = DBManager.getDbName(mContext);
		manager = DBManager.getInstance(mContext, name);
	}

	public static NoticeManager getInstance(Context mContext) {
		// The first caller's context fixes the database name; contexts passed in later calls are
		// ignored.
		if (noticeManager == null) {
			noticeManager = new NoticeManager(mContext);
		}
		return noticeManager;
	}

	/**
	 * 保存通知，返回新行的 id
	 */
	public long saveNotice(Notice notice) {
		// false means the template closes the database right after the insert.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", notice.getTitle());
		contentValues.put("content", notice.getContent());
		contentValues.put("notice_from", notice.getFrom());
		contentValues.put("notice_time", notice.getNoticeTime());
		contentValues.put("status", notice.getStatus());
		return st.insert("im_notice", contentValues);
	}

	/**
	 * 未读通知总数
	 */
	public int getUnReadNoticeCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.getCount("select _id from im_notice where status=?", new String[] { "1" });
	}

	/**
	 * 某个来源的未读通知数
	 */
	public Integer getUnReadNoticeCountByFrom(String from) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.getCount("select _id from im_notice where status=? and notice_from=?", new String[] { "1", from });
	}

	/**
	 * 把某个来源的全部通知改为给定状态
	 */
	public void updateStatusByFrom(String from, int status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("status", status);
		// Changes every row from this sender, whether read or not; for example, passing status 0
		// marks them all read.
		st.update("im_notice", contentValues, "notice_from=?", new String[] { from });
	}

	/**
	 * 是否已有同一来源、同样内容的通知
	 */
	public boolean isexistinim_notice(String from, String content) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Requires an exact text match on both the sender and the content.
		return st.getCount("select _id from im_notice where notice_from=? and content=?", new String[] { from, content }) > 0;
	}
}
