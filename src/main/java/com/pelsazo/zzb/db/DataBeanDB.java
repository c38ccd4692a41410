/*
 * Writes lists of DataBean rows into the databean table and reads them back twenty at a time,
 * newest tm first. Each instance opens its own writable database in the constructor, and add and
 * query close it when done. An instance therefore serves one of those calls, and a new one is
 * needed afterwards.
 */
package com.pelsazo.zzb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;
import java.util.List;

public class DataBeanDB {
	private DBHelper helper; // 数据库Helper类
	private SQLiteDatabase db;

	public DataBeanDB(Context context) {
		helper = new DBHelper(context); // 创建Helper类
		db = helper.getWritableDatabase(); // 获取数据库对象
	}

	/**
	 * 添加多条记录
	 * 
	 * @param dataBeans
	 */
	public void add(List<DataBean> dataBeans) {
		// All inserts run in one transaction: if any insert throws, setTransactionSuccessful is
		// never reached and endTransaction rolls back the whole list.
		db.beginTransaction(); // 开始事务
		try {
			for (DataBean dataBean : dataBeans) {
				db.execSQL("INSERT INTO databean(bc,own,bt,nr,xm,lx,tm,bz,je,jc,ty,url,cale) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { dataBean.getBc(), dataBean.getOwn(),
								dataBean.getBt(), dataBean.getNr(),
								dataBean.getXm(), dataBean.getLx(),
								dataBean.getTm(), dataBean.getBz(),
								dataBean.getJe(), dataBean.getJc(),
								dataBean.getTy(), dataBean.getUrl(),
								dataBean.cale });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); //结束事务
		}
		db.close();
	}

	/**
	 * 从databean中按时间倒序分页查询数据
	 */
	public ArrayList<DataBean> query(int start) {
		// LIMIT a,b in SQLite means offset a and at most b rows. For example, start=20 reads up to
		// 20 rows starting at row 20.
		ArrayList<DataBean> dataBeans = new ArrayList<DataBean>();
		// 查询获得游标
		Cursor cursor = db.rawQuery("SELECT * FROM databean order by tm desc limit " + (start + 0) + "," + 20,
				null);
		try {
		// 遍历游标
		while (cursor.moveToNext()) {
			DataBean d = new DataBean();
			d.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			d.setBc(cursor.getInt(cursor.getColumnIndex("bc")));
			d.setOwn(cursor.getString(cursor.getColumnIndex("own")));
			d.setBt(cursor.getString(cursor.getColumnIndex("bt")));
			d.setNr(cursor.getString(cursor.getColumnIndex("nr")));
			d.setXm(cursor.getString(cursor.getColumnIndex("xm")));
			d.setLx(cursor.getString(cursor.getColumnIndex("lx")));
			d.setTm(cursor.getString(cursor.getColumnIndex("tm")));
			d.cale = cursor.getInt(cursor.getColumnIndex("cale"));

			// A failure reading bz is printed and swallowed, so the row is still added with bz
			// left unset.
			try {
				d.setBz(cursor.getString(cursor.getColumnIndex("bz")));
			} catch (Exception e) {
				e.printStackTrace();
			}

			d.setJe(cursor.getString(cursor.getColumnIndex("je")));
			d.setJc(cursor.getInt(cursor.getColumnIndex("jc")));
			d.setTy(cursor.getInt(cursor.getColumnIndex("ty")));
			d.setUrl(cursor.getString(cursor.getColumnIndex("url")));

			dataBeans.add(d);
		}
		} finally {
			cursor.close(); // 关闭游标
			db.close();
		}

		return dataBeans;
	}

	/**
	 * Removes every row, then resets the AUTOINCREMENT counter kept in sqlite_sequence, so the
	 * next inserted _id is 1 rather than one past the last deleted id. The database stays open
	 * afterwards.
	 */
	public void delAll() {
		db.delete("databean", null, null);
		// 所有标记清空，并且从0 开始
		db.execSQL("update sqlite_sequence SET seq = 0 where name ='databean';");
	}

}
