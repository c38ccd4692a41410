/*
 * Stores DataBean rows in the dynamicuser table and pages them back twenty at a time, newest tm
 * first, with each day shown once for display. Unlike the databean path, add also writes day. The
 * constructor opens a writable database that add and query both close, so each instance is good
 * for one such call.
 */
package com.pelsazo.zzb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;
import java.util.List;

public class DynamicUserDB {
	private DBHelper helper; // 数据库Helper类
	private SQLiteDatabase db;

	public DynamicUserDB(Context context) {
		helper = new DBHelper(context); // 创建Helper类

		db = helper.getWritableDatabase(); // 获取数据库对象
	}

	/**
	 * 添加多条记录
	 * 
	 * @param dataBeans
	 */
	public void add(List<DataBean> dataBeans) {

		// One transaction covers the whole list, so an exception in any insert skips
		// setTransactionSuccessful and none of the rows are kept.
		db.beginTransaction(); // 开始事务
		try {
			for (DataBean dataBean : dataBeans) {
				db.execSQL(
						"INSERT INTO dynamicuser(bc,own,bt,nr,xm,lx,tm,bz,je,jc,ty,url,day,cale) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { dataBean.getBc(), dataBean.getOwn(),
								dataBean.getBt(), dataBean.getNr(),
								dataBean.getXm(), dataBean.getLx(),
								dataBean.getTm(), dataBean.getBz(),
								dataBean.getJe(), dataBean.getJc(),
								dataBean.getTy(), dataBean.getUrl(),
								dataBean.getDay(), dataBean.cale });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); //结束事务
		}
		db.close();
	}

	/**
	 * 从dynamicuser中按时间倒序分页查询数据，同一天只在第一条记录上保留日期
	 */
	public ArrayList<DataBean> query(int start) {
		// Rows come back newest tm first. The limit values are offset start and count 20.
		ArrayList<DataBean> dataBeans = new ArrayList<DataBean>();
		// 查询获得游标
		Cursor cursor = db.rawQuery("SELECT * FROM dynamicuser order by tm desc limit " + (start + 0) + ","
				+ 20, null);
		// mdate holds the day of the last row that kept its date. It starts empty, so the first
		// row of every page shows its day. For example, rows with days A, A, B come back as A,
		// blank, B.
		String mdate = "";
		try {
		// 遍历游标
		while (cursor.moveToNext()) {
			DataBean d = new DataBean();
			if (mdate.equals(cursor.getString(cursor.getColumnIndex("day")))) {
				d.setDay("");
			} else {
				mdate = cursor.getString(cursor.getColumnIndex("day"));
				d.setDay(cursor.getString(cursor.getColumnIndex("day")));
			}
			d.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			d.setBc(cursor.getInt(cursor.getColumnIndex("bc")));
			d.setOwn(cursor.getString(cursor.getColumnIndex("own")));
			d.setBt(cursor.getString(cursor.getColumnIndex("bt")));
			d.setNr(cursor.getString(cursor.getColumnIndex("nr")));
			d.setXm(cursor.getString(cursor.getColumnIndex("xm")));
			d.setLx(cursor.getString(cursor.getColumnIndex("lx")));
			d.setTm(cursor.getString(cursor.getColumnIndex("tm")));
			d.cale = cursor.getInt(cursor.getColumnIndex("cale"));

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
	 * Deletes all dynamicuser rows and sets its sqlite_sequence entry to 0, so _id numbering
	 * restarts at 1. The database is not closed here.
	 */
	public void delAll() {
		db.delete("dynamicuser", null, null);
		// 所有标记清空，并且从0 开始
		db.execSQL("update sqlite_sequence SET seq = 0 where name ='dynamicuser';");
	}

}
