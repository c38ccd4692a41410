/*
 * Keeps DataBean rows in the notification table. add writes a list of them, query returns twenty
 * at a time newest tm first with the day shown only on the first row of each day, and delAll
 * empties the table. The constructor opens the database, and add and query close it, so an
 * instance handles one of those calls.
 */
package com.pelsazo.zzb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;
import java.util.List;

public class NotificationDB {
	private DBHelper helper; // 数据库Helper类
	private SQLiteDatabase db;

	public NotificationDB(Context context) {
		helper = new DBHelper(context); // 创建Helper类
		db = helper.getWritableDatabase(); // 获取数据库对象
	}

	/**
	 * 添加多条记录
	 * 
	 * @param dataBeans
	 */
	public void add(List<DataBean> dataBeans) {
		// The inserts share one transaction, so a failure partway through rolls back the rows
		// already inserted from this list.
		db.beginTransaction(); // 开始事务
		try {
			for (DataBean dataBean : dataBeans) {
				db.execSQL(
						"INSERT INTO notification(bc,own,bt,nr,xm,lx,tm,bz,je,jc,ty,url,day) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { dataBean.getBc(), dataBean.getOwn(),
								dataBean.getBt(), dataBean.getNr(),
								dataBean.getXm(), dataBean.getLx(),
								dataBean.getTm(), dataBean.getBz(),
								dataBean.getJe(), dataBean.getJc(),
								dataBean.getTy(), dataBean.getUrl(),
								dataBean.getDay() });
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); //结束事务
		}
		db.close();
	}

	/**
	 * 从notification中按时间倒序分页查询数据，同一天只在第一条记录上保留日期
	 */
	public ArrayList<DataBean> query(int start) {
		ArrayList<DataBean> dataBeans = new ArrayList<DataBean>();
		// 查询获得游标
		Cursor cursor = db.rawQuery("SELECT * FROM notification order by tm desc limit " + (start + 0) + ","
				+ 20, null);
		// 遍历游标
		String mdate = "";
		// Rows arrive sorted by tm, and a row's day is blanked when it equals the day of the
		// previous row that kept one. For example, days A, B, B come out as A, B, blank.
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
			// No cale is read here because the notification table has no cale column. A failure
			// reading bz is printed and the row is kept.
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

		cursor.close(); // 关闭游标
		db.close();

		return dataBeans;
	}

	public void delAll() {
		db.delete("notification", null, null);
		// 所有标记清空，并且从0 开始
		db.execSQL("update sqlite_sequence SET seq = 0 where name ='notification';");
	}

}
