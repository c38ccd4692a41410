/*
 * Opens the app's SQLite database for the company code saved in the UserInfo preferences and
 * creates its five tables the first time a file is made. The constructor is private, so callers
 * get a helper through getInstence and then ask it for a readable or writable connection.
 */
package com.pelsazo.ssx.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	private static String TAG="DBHelper";
	/**
	 * Version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on files
	 * that already exist.
	 */
	private static int DB_VERSION=4;
	public static String DB_NAME=null;
	private DBHelper(Context context, String name){
		super(context,name,null,DB_VERSION);
	}
	/**
	 * Each call builds a new helper rather than reusing one, and it reads the preference again
	 * every time, so a changed ccn takes effect on the next call. If no ccn is stored, string
	 * concatenation puts the text null into the file name.
	 */
	public synchronized static DBHelper getInstence(Context context){
		SharedPreferences preferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String ccn=preferences.getString("ccn", null);
		// one database file per company code
		String dbName=ccn+"_xtcrm.db";
		return new DBHelper(context,dbName);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; IF NOT EXISTS also makes each
		// statement harmless if its table is already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS quick_record " +
				"(id INTEGER PRIMARY KEY autoincrement," +
					"create_time TEXT," +
					"last_modify TEXT," +
					"owner TEXT," +
					"sync_status INTEGER," +
					"aflag INTEGER," +
					"dflag INTEGER," +
					"type INTEGER," +
					"category TEXT," +
					"title TEXT," +
					"data TEXT," +
					"rec_second INTEGER," +
					"file_name TEXT," +
					"file_size INTEGER," +
					"com_name TEXT," +
					"tabname TEXT," +
					"tabid INTEGER" +
					")"
				);
		db.execSQL("CREATE TABLE IF NOT EXISTS record_suggest " +
				"(id INTEGER PRIMARY KEY autoincrement," +
					"create_date TEXT," +
					"last_modify TEXT," +
					"owner TEXT," +
					"category TEXT," +
					"data TEXT," +
					"dtname TEXT," +
					"did INTEGER" +
					")"
				);
		db.execSQL("CREATE TABLE IF NOT EXISTS user_info " +
				"(id INTEGER PRIMARY KEY autoincrement," +
					"user TEXT," +
					"com TEXT," +
					"pass TEXT," +
					"part TEXT," +
					"wifi_up TEXT" +
					")"
				);
		db.execSQL("CREATE TABLE IF NOT EXISTS sync_log" +
				"(id INTEGER PRIMARY KEY autoincrement," +
					"owner TEXT," +
					"sync_task TEXT," +
					"start_stamp TEXT," +
					"start_time TEXT," +
					"end_stamp TEXT," +
					"end_time TEXT," +
					"last_sync_stamp TEXT," +
					"err_msg TEXT" +
					")"
				);
		db.execSQL("CREATE TABLE IF NOT EXISTS pr " +
				"(id INTEGER PRIMARY KEY autoincrement," +
					"owner TEXT," +
					"part TEXT," +
					"name TEXT," +
					"phone TEXT," +
					"issuperior INTEGER" +
					")"
				);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	@Override
	public synchronized void close() {
		super.close();
	}

	
}
