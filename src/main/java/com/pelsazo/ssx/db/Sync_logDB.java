/*
 * Writes and reads sync_log rows for each owner through one writable handle opened in the
 * constructor. save stores a full run record, while updateByls_stamp appends a row holding only
 * owner and last sync stamp. selectLast_stamp returns an owner's rows with the largest stamp
 * first, so the caller's first row holds the latest stamp.
 */
package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Sync_log;

/**
 * @ClassName: Sync_logDB 
 *
 * @Description: 数据同步记录表的数据库操作对象
 * 
 */

public class Sync_logDB {

	private SQLiteDatabase db;
	private static DBHelper dbHelper;

	public Sync_logDB(Context context) {
		dbHelper = DBHelper.getInstence(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * @Title: save 
	 *
	 * @Description: 插入记录到Sync_log数据表
	 * 
	 * @param log
	 * 
	 * @return void
	 */
	public void save(Sync_log log) {

		// Writes through the field handle and leaves it open; the values follow the column list
		// order.
		db.execSQL(
				"insert into sync_log( owner,sync_task,Start_stamp,Start_time,End_stamp,End_time,Last_sync_stamp, Err_msg) values(?,?,?,?,?,?,?,?)",
				new Object[] { log.getOwner(), log.getSync_task(),
						log.getStart_stamp(), log.getStart_time(),
						log.getEnd_stamp(), log.getEnd_time(),
						log.getLast_sync_stamp(), log.getErr_msg() });
	}

	/**
	 * @Title: selectLast_stamp 
	 *
	 * @Description: 查询最后一次同步的时间戳
	 * 
	 * @param owner
	 * 
	 * @return Cursor
	 */
	public Cursor selectLast_stamp(String owner) {
		Cursor cur = null;
		try {
			// Sorted by last_sync_stamp descending so that moving to the first row gives the most
			// recent stamp. The result is null on failure, and the caller closes the cursor.
			cur = db.rawQuery(
					"select * from sync_log where owner = ? order by last_sync_stamp desc",
					new String[] { owner });
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return cur;
	}
	/*
	 * 插入一条新的同步时间记录
	 */
	public void updateByls_stamp(long last_sync_stamp, String owner) {
		// Each call adds a new row and changes no existing one. Columns other than owner and the
		// stamp are left to the table's defaults, and the stamp is bound as text.
		db.execSQL("insert into sync_log( owner,Last_sync_stamp) values(?,?)",
				new String[] { owner, last_sync_stamp + "" });
	}

}
