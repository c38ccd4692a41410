/*
 * Saves user_info rows holding user name, company, password, a wifi_up flag and part, updates
 * them, and reads them back by part. Reads and two of the updates use the writable handle opened
 * in the constructor, while save and updateByuser get the helper's writable database on each call.
 * Only close shuts the database.
 */
package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.User;

public class UserDB {
	private SQLiteDatabase db;
	private static DBHelper dbHelper;

	public UserDB(Context context) {
		dbHelper = DBHelper.getInstence(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Values follow the column list order; the connection is not closed afterwards.
	 */
	public void save(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"insert into user_info(user, com, pass,wifi_up,part) values(?,?,?,?,?)",
				new Object[] { user.getUsername(), user.getCominput(),
						user.getPassword(), user.getWifi_up(), user.getPart() });
	}

	public Cursor queryUserbyPart(String part) throws Exception {

		Cursor cur = null;
		try {
			// Returns null if the query throws; the caller must close the cursor.
			cur = db.rawQuery("select * from user_info where part = ? ",
					new String[] { part });
		} catch (Exception e) {
			e.printStackTrace();
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return cur;
	}

	public void updateByuser(String user, boolean isup) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// isup is written as the text "true" or "false", and every row for this user is
			// changed.
			db.execSQL("UPDATE user_info SET  wifi_up=? " + "WHERE user=?",
					new String[] { isup + "", user });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateByusercom(String user, String com, User u) {
		try {
			// Only the password is taken from u; rows must match both user and com.
			db.execSQL("UPDATE user_info SET  pass=? " + "WHERE user=? and com=?",
					new String[] { u.getPassword(), user, com });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void updateByPart(String part, User user) {
		try {
			// Overwrites com and pass on every row with this part.
			db.execSQL("UPDATE user_info SET  com=?,pass=? " + "WHERE part=?",
					new String[] { user.getCominput(), user.getPassword(), part });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void close() {
		db.close();
	}
}
