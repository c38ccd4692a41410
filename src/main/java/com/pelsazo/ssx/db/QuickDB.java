/*
 * Reads and writes rows of the quick_record table as Quick objects through the shared DBHelper.
 * Most write methods get the helper's writable database, run one statement and close it. Reads go
 * through openDb, which reopens the field handle when an earlier close has shut it. Apart from the
 * hard delete by file name, deletion sets dflag to 1, and the listing queries keep only rows with
 * dflag 0. Rows are found by file_name, title, create_time, id or tabid, and methods that return a
 * Cursor leave closing it to the caller.
 */
package com.pelsazo.ssx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Quick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuickDB {
	/**
	 * Handle used by the read methods. The write methods close the helper's connection, which can
	 * leave this field closed, so reads reach it through openDb.
	 */
	private SQLiteDatabase db;
	/**
	 * Static, so it is shared by every instance; each constructor overwrites it with the instance
	 * from DBHelper.getInstence.
	 */
	private static DBHelper dbHelper;
	private Quick quick = new Quick();

	public QuickDB(Context context) {
		dbHelper = DBHelper.getInstence(context);
		db = dbHelper.getReadableDatabase();
	}

	public void close() {
		db.close();
	}

	/**
	 * Reopens the field handle when a write method has closed it, so a read issued after a save or
	 * update does not run on a closed database.
	 */
	private SQLiteDatabase openDb() {
		if (!db.isOpen()) {
			db = dbHelper.getReadableDatabase();
		}
		return db;
	}

	/**
	 * Inserts one row. The values array must follow the column list order exactly, and id is not
	 * in the list.
	 */
	public void save(Quick i_quick) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"insert into quick_record(create_time,last_modify,owner,sync_status,aflag,dflag,type,title,rec_second,file_name,file_size,data,category,com_name,tabname,tabid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { i_quick.getCreate_time(),
						i_quick.getLast_Modify(), i_quick.getOwner(),
						i_quick.getSync_status(), i_quick.getAflag(),
						i_quick.getDflag(), i_quick.getType(),
						i_quick.getTitle(), i_quick.getRecSecond(),
						i_quick.getFileName(), i_quick.getFileSize(),
						i_quick.getData(), i_quick.getCategory(),
						i_quick.getComName(), i_quick.getTabName(),
						i_quick.getTabId() });
		// Closing here is why later reads must go through openDb rather than use the field
		// directly.
		db.close();
	}

	/**
	 * Matches on the id column. The int is joined into the where clause and the args array is not
	 * passed, and this connection is left open.
	 */
	public void update(int id, String fileName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = new String[1];
		args[0] = Integer.toString(id);
		ContentValues cv = new ContentValues();
		cv.put("file_name", fileName);
		// 将值更新入数据库
		db.update("quick_record", cv, "id=" + id, null);
	}

	// 更改 sync_status 和 aflag 字段值
	public void updateAflag(String fileName, int aFlag, int sync_status) {
		// Changes every row with this file name; both ints are bound as text.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("UPDATE quick_record SET  sync_status=?,aflag=? WHERE file_name=?",
				new String[] { sync_status + "", aFlag + "", fileName });
		db.close();
	}

	// 查找对应语音的创建时间
	public Cursor selectCreateTime(String fileName) { // 通过文件名称选择创建时间
		// Returns a cursor with zero rows when nothing matches; the caller must close it.
		Cursor c = openDb().rawQuery("SELECT create_time FROM quick_record WHERE file_name=?",
				new String[] { fileName });
		return c;
	}

	// 删除对应语音
	public void deledeRedio(String fileName) { // 通过文件名称移除
		// Removes the row outright, unlike updateDeleteFile, which only flags it.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from quick_record where file_name=?",
				new String[] { fileName });
		db.close();
	}

	// 将对应语音的删除标志设置为1(标识删除)，并更新修改时间
	public void updateDeleteFile(String fileName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Marks the row deleted with dflag 1 and stamps last_modify with the current epoch
		// milliseconds, written as text.
		db.execSQL("UPDATE quick_record SET dflag=?,last_modify=? WHERE file_name=?",
				new String[] { "1", (new Date().getTime()) + "", fileName });
		db.close();
	}

	// 更改对应文件的文件名
	public void updateFileName(String newFileName, String oldFileName) { // 通过文件名称修改名称
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Sets title and com_name to the new name without its last four characters, for example
		// "abcd.xyz" becomes "abcd". A name shorter than four characters makes substring throw.
		db.execSQL("UPDATE quick_record SET last_modify=?,file_name=?,title=?,com_name=? WHERE file_name=?",
				new String[] {
				(new Date().getTime()) + "", newFileName,
				newFileName
						.substring(0, newFileName.length() - 4),
				newFileName.substring(0, newFileName.length() - 4),
				oldFileName });
		db.close();
	}

	// 查询方法
	public Quick select(String fileName) { // 通过文件名称选择
		// A fresh Quick is returned even when no row matches, so the caller gets default values
		// rather than null.
		Quick quick = new Quick();
		Cursor c = openDb().rawQuery("SELECT * FROM quick_record WHERE file_name=?",
				new String[] { fileName });
		if (c != null && c.getCount() > 0) {
			// Only the first matching row is read; any others are ignored.
			c.moveToNext();
			quick.setId(c.getInt(c.getColumnIndex("id")));
			quick.setCreate_time(c.getString(c
					.getColumnIndex("create_time")));
			// last_modify is read as a string and parsed, so a null or non-numeric value throws
			// NumberFormatException here.
			quick.setLast_Modify(Long.parseLong(c.getString(c
					.getColumnIndex("last_modify"))));
			quick.setSync_status(c.getInt(c
					.getColumnIndex("sync_status")));
			quick.setOwner(c.getString(c.getColumnIndex("owner")));
			quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
			quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
			quick.setType(c.getInt(c.getColumnIndex("type")));
			quick.setTitle(c.getString(c.getColumnIndex("title")));
			quick.setComName(c.getString(c
					.getColumnIndex("com_name")));
			quick.setRecSecond(c.getInt(c
					.getColumnIndex("rec_second")));
			quick.setFileName(c.getString(c
					.getColumnIndex("file_name")));
			quick.setFileSize(c.getInt(c
					.getColumnIndex("file_size")));
		}
		c.close();
		return quick;
	}

	// 根据文件名和创建时间找对应的语音对象
	public Quick select(String fileName, String createtime) {
		// Same mapping as the single-argument select, but both file_name and create_time must
		// match.
		Quick quick = new Quick();
		Cursor c = openDb().rawQuery("SELECT * FROM quick_record WHERE file_name=? AND create_time=?",
				new String[] { fileName, createtime });
		if (c != null && c.getCount() > 0) {
			c.moveToNext();
			quick.setId(c.getInt(c.getColumnIndex("id")));
			quick.setCreate_time(c.getString(c
					.getColumnIndex("create_time")));
			quick.setLast_Modify(Long.parseLong(c.getString(c
					.getColumnIndex("last_modify"))));
			quick.setSync_status(c.getInt(c
					.getColumnIndex("sync_status")));
			quick.setOwner(c.getString(c.getColumnIndex("owner")));
			quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
			quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
			quick.setType(c.getInt(c.getColumnIndex("type")));
			quick.setTitle(c.getString(c.getColumnIndex("title")));
			quick.setComName(c.getString(c
					.getColumnIndex("com_name")));
			quick.setRecSecond(c.getInt(c
					.getColumnIndex("rec_second")));
			quick.setFileName(c.getString(c
					.getColumnIndex("file_name")));
			quick.setFileSize(c.getInt(c
					.getColumnIndex("file_size")));
		}
		c.close();
		return quick;
	}

	/**
	 * 查询某人的所有未删除语音信息， 按id倒序返回集合形式
	 * */
	public List<Quick> selectFile(String tOwner) {
		Quick quick1 = null;
		List<Quick> list = new ArrayList<Quick>();
		// Reads through a writable connection that is closed before returning; the list is already
		// filled by then.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db
				.rawQuery("SELECT * FROM quick_record WHERE dflag=? AND type=? AND owner=? order by id desc",
						new String[] { "0", "1", tOwner });
		while (c.moveToNext()) {
			quick1 = new Quick();
			quick1.setId(c.getInt(c.getColumnIndex("id")));
			quick1.setCreate_time(c.getString(c
					.getColumnIndex("create_time")));
			quick1.setLast_Modify(Long.parseLong(c.getString(c
					.getColumnIndex("last_modify"))));
			quick1.setSync_status(c.getInt(c
					.getColumnIndex("sync_status")));
			quick1.setOwner(c.getString(c.getColumnIndex("owner")));
			quick1.setAflag(c.getInt(c.getColumnIndex("aflag")));
			quick1.setDflag(c.getInt(c.getColumnIndex("dflag")));
			quick1.setType(c.getInt(c.getColumnIndex("type")));
			quick1.setTitle(c.getString(c.getColumnIndex("title")));
			quick1.setRecSecond(c.getInt(c
					.getColumnIndex("rec_second")));
			quick1.setFileName(c.getString(c
					.getColumnIndex("file_name")));
			quick1.setFileSize(c.getInt(c
					.getColumnIndex("file_size")));
			System.out.println(quick1.getCreate_time() + "  "
					+ quick1.getRecSecond());
			list.add(quick1);
		}
		c.close();
		db.close();
		return list;
	}

	// 查询某人所有未删除的记录
	public Cursor queryQuick_recordByType(String part) throws Exception {

		Cursor cur = null;
		try {
			// Returns this owner's undeleted rows of any type, highest id first. The result is
			// null if the query throws, and the caller must close the cursor.
			cur = openDb().rawQuery(
					"select * from quick_record where dflag = ? and owner =? order by id desc",
					new String[] { "0", part });
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return cur;
	}

	// 随记当中查询分类下的所有记录
	public Cursor queryQuick_recordByType(int type, String part) throws Exception {

		Cursor cur = null;
		try {
			// The type is bound as text together with dflag 0 and the owner.
			cur = openDb().rawQuery(
					"select * from quick_record where type = ? and dflag = ? and owner=? order by id desc",
					new String[] { type + "", "0", part });
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return cur;
	}

	// 随记或对应速记当中查询分类下的某条记录
	public Quick queryQuick_recordByTitle(String title) throws Exception {

		// Every matching row overwrites the same object, so with duplicate titles the result holds
		// the last row's values. No match gives an empty Quick, and null comes back only when an
		// exception is caught.
		Quick quick = new Quick();
		Cursor cur = null;
		try {
			cur = openDb().rawQuery("select * from quick_record where title = ? ",
					new String[] { title });
			while (cur.moveToNext()) {
				quick.setData(cur.getString(cur.getColumnIndex("data")));
				quick.setComName(cur.getString(cur.getColumnIndex("com_name")));
				quick.setId(cur.getInt(cur.getColumnIndex("id")));
				quick.setDflag(cur.getInt(cur.getColumnIndex("dflag")));
				quick.setCreate_time(cur.getString(cur
						.getColumnIndex("create_time")));
				// Unlike select, last_modify is read with getLong, so no parsing is done.
				quick.setLast_Modify(cur.getLong(cur
						.getColumnIndex("last_modify")));
				quick.setSync_status(cur.getInt(cur
						.getColumnIndex("sync_status")));
				quick.setAflag(cur.getInt(cur.getColumnIndex("aflag")));
				quick.setType(cur.getInt(cur.getColumnIndex("type")));
				quick.setTitle(cur.getString(cur.getColumnIndex("title")));

			}
			cur.close();
			return quick;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	// 根据ID 查询 随记或速记的内容
	public Quick queryQuick_recordById(int id) throws Exception {

		// Same mapping as queryQuick_recordByTitle but keyed on id. An empty Quick comes back when
		// no row has that id.
		Quick quick = new Quick();
		Cursor cur = null;
		try {
			cur = openDb().rawQuery("select * from quick_record where id = ? ",
					new String[] { id + "" });
			while (cur.moveToNext()) {
				quick.setData(cur.getString(cur.getColumnIndex("data")));
				quick.setComName(cur.getString(cur.getColumnIndex("com_name")));
				quick.setId(cur.getInt(cur.getColumnIndex("id")));
				quick.setDflag(cur.getInt(cur.getColumnIndex("dflag")));
				quick.setCreate_time(cur.getString(cur
						.getColumnIndex("create_time")));
				quick.setLast_Modify(cur.getLong(cur
						.getColumnIndex("last_modify")));
				quick.setSync_status(cur.getInt(cur
						.getColumnIndex("sync_status")));
				quick.setAflag(cur.getInt(cur.getColumnIndex("aflag")));
				quick.setType(cur.getInt(cur.getColumnIndex("type")));
				quick.setTitle(cur.getString(cur.getColumnIndex("title")));
			}
			cur.close();
			return quick;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	// 根据创建时间create_time,从随记表或速记表中查询一条记录
	public Quick queryQuick_recordBycreate_time(String create_time)
			throws Exception {

		Quick quick = new Quick();
		Cursor cur = null;
		try {
			// Assigns the writable database to the field, so later reads through openDb reuse this
			// handle.
			db = dbHelper.getWritableDatabase();
			cur = db.rawQuery(
					"select * from quick_record where create_time = ? ",
					new String[] { create_time });
			System.out.println(cur.getColumnCount());
			while (cur.moveToNext()) {
				quick.setData(cur.getString(cur.getColumnIndex("data")));
				quick.setComName(cur.getString(cur.getColumnIndex("com_name")));
				quick.setId(cur.getInt(cur.getColumnIndex("id")));
				quick.setDflag(cur.getInt(cur.getColumnIndex("dflag")));
				// Unlike the title and id lookups, this one also fills owner and category.
				quick.setOwner(cur.getString(cur.getColumnIndex("owner")));
				quick.setCreate_time(cur.getString(cur
						.getColumnIndex("create_time")));
				quick.setLast_Modify(cur.getLong(cur
						.getColumnIndex("last_modify")));
				quick.setSync_status(cur.getInt(cur
						.getColumnIndex("sync_status")));
				quick.setAflag(cur.getInt(cur.getColumnIndex("aflag")));
				quick.setType(cur.getInt(cur.getColumnIndex("type")));
				quick.setTitle(cur.getString(cur.getColumnIndex("title")));
				quick.setCategory(cur.getString(cur.getColumnIndex("category")));

			}
			cur.close();
			return quick;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return null;
	}

	// 修改（速记）
	public void updateEidtSuJi(int id, Quick quick1) {
		// last_modify comes from quick1 and is not taken from the clock. A failing statement is
		// only printed and the database is still closed.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(
					"UPDATE quick_record SET  last_modify=?,title=?,com_name=?,sync_status=? ,data=?"
							+ "WHERE id=?",
					new String[] { quick1.getLast_Modify() + "",
							quick1.getTitle(), quick1.getComName(),
							quick1.getSync_status() + "", quick1.getData(),
							id + "" });

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	// 批量删除（速记）
	public void deleteSuJi(String title) {
		// Soft-deletes every row with this title by setting dflag to 1.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE quick_record SET dflag=? WHERE title=?",
					new String[] { "1", title });

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	// 同步客户后（速记）
	public void updateDT(String ti_title, String i_dtname, int i_tabId) {
		// Sets sync_status to 2 and stores tabname and tabid for every row with this title.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(
					"UPDATE quick_record SET sync_status=?,tabname=?,tabid=?"
							+ "WHERE title=?",
					new String[] { "2", i_dtname, i_tabId + "", ti_title });

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	// 根据独立Id更新同步状态新更改过的内容
	public void updataByDid(int did, long lastModify, String title,
			String data, String comName) {
		// Matches on tabid, not id, and leaves sync_status unchanged.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL(
					"UPDATE quick_record SET last_modify=?,title=?, data=?, com_name=?"
							+ " WHERE tabid=?",
					new String[] { lastModify + "", title, data, comName,
							did + "" });

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();

	}

	// 根据独立id查询
	public Cursor selectByDid(int did) {
		// Returns rows whose tabid equals did, or null if the query throws; the caller closes the
		// cursor.
		Cursor cur = null;
		try {
			cur = openDb().rawQuery("select * from quick_record where tabid = ? ",
					new String[] { did + "" });
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return cur;
	}

	// 根据独立ID将删除标志设置为1
	public void deleteByDid(int did) {
		// Soft delete keyed on tabid; the row stays in the table with dflag 1.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE quick_record SET dflag=? WHERE tabid=?",
					new String[] { "1", did + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

	// 查找所有未同步的速记
	public Cursor selectBysync_status() {
		// Returns undeleted rows with sync_status 0 for every owner, or null on failure.
		Cursor cur = null;
		try {
			cur = openDb().rawQuery(
					"select * from quick_record where sync_status = ? and dflag=0 ",
					new String[] { "0" });
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return cur;
	}

	// 更新独立id
	public void updateTabId(int did, String title) {
		// Writes did into tabid for every row with this title.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE quick_record SET tabid=? WHERE title=?",
					new String[] { did + "", title });

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
	}

}
