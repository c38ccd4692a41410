/*
 * Stores and reads record_suggest rows as Record_Suggest objects through the shared DBHelper. The
 * read methods query the writable handle opened in the constructor and return cursors the caller
 * must close, while the write methods get the helper's writable database on each call. Rows are
 * addressed by the did column: updateByDid closes the connection and then refreshes the field, and
 * deleteByDid removes rows outright.
 */
package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Record_Suggest;

public class Record_SuggestDB {
	private SQLiteDatabase db;
	private static DBHelper dbHelper;

	public Record_SuggestDB(Context context) {
		dbHelper = DBHelper.getInstence(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/****** save object of Record_Suggest to db *******/
	public void save(Record_Suggest record) {
		// Values follow the column list order. The connection is left open, so the field handle
		// stays usable for reads.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"insert into record_suggest(create_date,last_modify,owner,category,data,dtname,did) values(?,?,?,?,?,?,?)",
				new Object[] { record.getCreate_date(),
						record.getLast_modify(), record.getOwner(),
						record.getCategory(), record.getData(),
						record.getDtname(), record.getDid() });
	}

	/*************** 查询全部 *********************/
	public Cursor queryRecord_Suggest() throws Exception {
		Cursor cur = null;
		try {
			// Unlike selectByDid, a failure is logged and then rethrown to the caller.
			cur = db.rawQuery("select * from record_suggest", null);
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null) {
				cur.close();
				cur = null;
			}
			throw e;
		}
		return cur;
	}

	// 查询分类下的所有记录
	public Cursor queryRecord_SuggestByCategory(String category)
			throws Exception {
		Cursor cur = null;
		try {
			cur = db.rawQuery(
					"select * from record_suggest where category = ? ",
					new String[] { category });
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null) {
				cur.close();
				cur = null;
			}
			throw e;
		}
		return cur;
	}

	/******* 根据独立id更新记录 *********/
	public void updateByDid(Record_Suggest record, int did) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"UPDATE record_suggest SET  create_date=?,last_modify=?,owner=?,category=? ,data=?"
						+ "WHERE did=?",
				new String[] { record.getCreate_date(),
						record.getLast_modify(), record.getOwner(),
						record.getCategory(), record.getData(), did + "" });
		db.close();
		// The close above can shut the connection the field also points to, so the field is
		// refreshed to keep the read methods working.
		this.db = dbHelper.getWritableDatabase();
	}

	/***** 根据独立id查询 *****/
	public Cursor selectByDid(int did) {
		// Returns null rather than throwing when the query fails.
		Cursor cur = null;
		try {
			cur = db.rawQuery("select * from record_suggest where did = ? ",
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

	/****** 根据独立ID彻底删除 ****/
	public void deleteByDid(int did) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from record_suggest WHERE did=?",
				new String[] { did + "" });

	}

}
