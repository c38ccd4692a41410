/*
 * Caches contact records in the peopleinfo table, matched by part. add inserts new parts and
 * updates existing ones, and the query methods look records up by part or list every part with its
 * mt. add, query, queryMT and getPeopleInfoByPart close the database opened in the constructor,
 * while isHad, update and delAll leave it open. SQLite matches table names without regard to case,
 * so peopleInfo in the SQL names the peopleinfo table.
 */
package com.pelsazo.zzb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.zzb.bean.PeopleInfo;

import java.util.ArrayList;
import java.util.List;

public class PeopleInfoDB {
	private DBHelper helper; // 数据库Helper类
	private SQLiteDatabase db;

	public PeopleInfoDB(Context context) {
		helper = new DBHelper(context); // 创建Helper类
		db = helper.getWritableDatabase(); // 获取数据库对象
	}

	/**
	 * 获取数据库对象
	 */
	public SQLiteDatabase getDB() {
		// Returns the shared connection, which add and the query methods close before they return.
		return db;
	}

	/**
	 * 添加多条记录，已存在的记录则更新
	 * 
	 * @param peopleInfos
	 */
	public void add(List<PeopleInfo> peopleInfos) {
		db.beginTransaction(); // 开始事务
		try {
			for (PeopleInfo peopleInfo : peopleInfos) {
				// isHad and update run on the same connection inside this transaction, so a part
				// seen earlier in the same list is found and updated rather than inserted twice.
				if (isHad(peopleInfo) > 0) {
					update(peopleInfo);
				} else {
					db.execSQL(
							"INSERT INTO peopleInfo(user,name,part,type,status,dep,issuper,spic,mt) VALUES(?,?,?,?,?,?,?,?,?)",
							new Object[] { peopleInfo.getUser(),
									peopleInfo.getName(), peopleInfo.getPart(),
									peopleInfo.getType(),
									peopleInfo.getStatus(),
									peopleInfo.getDep(),
									peopleInfo.getIssuper(),
									peopleInfo.getSpic(), peopleInfo.getMt() });
				}
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); //结束事务
		}
		db.close();
	}

	/**
	 * Returns how many rows have the given part, taken from the cursor's count. A result of 0
	 * means either no match or a failed query, whose exception is printed.
	 */
	public int isHad(PeopleInfo peopleInfo) {// 判断某条记录是否存在
		Cursor cursor = null;
		int i = 0;
		try {
			cursor = db.rawQuery("SELECT * FROM peopleInfo WHERE part=?",
					new String[] { peopleInfo.getPart() });
			i = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return i;
	}

	/**
	 * Every row sharing this part is overwritten, with type, status and issuper turned into
	 * strings for binding.
	 */
	public void update(PeopleInfo peopleInfo) {
		// 更新功能
		db.execSQL(
				"UPDATE peopleInfo SET user=?,name=?,type=?,status=?,dep=?,issuper=?,spic=?,mt=?"
						+ "WHERE part=?",
				new String[] { peopleInfo.getUser(), peopleInfo.getName(),
						peopleInfo.getType() + "", peopleInfo.getStatus() + "",
						peopleInfo.getDep(), peopleInfo.getIssuper() + "",
						peopleInfo.getSpic(), peopleInfo.getMt(),
						peopleInfo.getPart() });// 用这些值更新数据库中part相同的数据
	}

	// 将游标当前行转换为PeopleInfo
	public static PeopleInfo curserToPeople(final Cursor cursor) {
		// Reads only the row the cursor is on and never moves it, so the caller positions it
		// first, as query does inside its moveToNext loop.
		PeopleInfo peopleInfo = new PeopleInfo();
		peopleInfo.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
		peopleInfo.setUser(cursor.getString(cursor.getColumnIndex("user")));
		peopleInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
		peopleInfo.setPart(cursor.getString(cursor.getColumnIndex("part")));
		peopleInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
		peopleInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		peopleInfo.setDep(cursor.getString(cursor.getColumnIndex("dep")));
		peopleInfo.setIssuper(cursor.getInt(cursor.getColumnIndex("issuper")));
		peopleInfo.setSpic(cursor.getString(cursor.getColumnIndex("spic")));
		peopleInfo.setMt(cursor.getString(cursor.getColumnIndex("mt")));

		return peopleInfo;
	}

	public PeopleInfo query(String part) {
		Cursor cursor = null;
		PeopleInfo peopleInfo = new PeopleInfo();
		// 查询获得游标
		try {
			cursor = db
					.rawQuery("SELECT * FROM peopleInfo WHERE part=?",
							new String[] { part });
			// 遍历游标
			while (cursor.moveToNext()) {
				// Each match replaces peopleInfo, so with several rows for one part the last one
				// read is returned. With no match, or on an error, the caller gets an empty
				// PeopleInfo.
				peopleInfo = curserToPeople(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null)
			cursor.close(); // 关闭游标
		db.close();

		return peopleInfo;
	}

	public ArrayList<PeopleInfo> queryMT() {
		ArrayList<PeopleInfo> PeopleInfos = new ArrayList<PeopleInfo>();
		// 查询获得游标
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM peopleInfo ", null);
			// 遍历游标
			while (cursor.moveToNext()) {
				// Only part and mt are filled, and every other field is left unset.
				PeopleInfo peopleInfo = new PeopleInfo();
				peopleInfo.setPart(cursor.getString(cursor
						.getColumnIndex("part")));
				peopleInfo.setMt(cursor.getString(cursor.getColumnIndex("mt")));
				PeopleInfos.add(peopleInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null)
			cursor.close(); // 关闭游标
		db.close();

		return PeopleInfos;
	}

	public PeopleInfo getPeopleInfoByPart(String part) {
		Cursor cursor = null;
		PeopleInfo peopleInfo = new PeopleInfo();
		// 查询获得游标
		try {
			cursor = db
					.rawQuery("SELECT * FROM peopleInfo WHERE part=?",
							new String[] { part });
			// 遍历游标
			while (cursor.moveToNext()) {
				// The same object is filled on each pass, so with several matching rows every
				// field ends up from the last one, the same result as query(part).
				peopleInfo
						.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				peopleInfo.setUser(cursor.getString(cursor
						.getColumnIndex("user")));
				peopleInfo.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				peopleInfo.setPart(cursor.getString(cursor
						.getColumnIndex("part")));
				peopleInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
				peopleInfo.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				peopleInfo.setDep(cursor.getString(cursor.getColumnIndex("dep")));
				peopleInfo.setIssuper(cursor.getInt(cursor
						.getColumnIndex("issuper")));
				peopleInfo.setSpic(cursor.getString(cursor
						.getColumnIndex("spic")));
				peopleInfo.setMt(cursor.getString(cursor.getColumnIndex("mt")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close(); // 关闭游标
		db.close();
		return peopleInfo;
	}

	public void delAll() {
		db.delete("peopleInfo", null, null);
		// 所有标记清空，并且从0 开始
		db.execSQL("update sqlite_sequence SET seq = 0 where name ='peopleInfo';");
	}
}
