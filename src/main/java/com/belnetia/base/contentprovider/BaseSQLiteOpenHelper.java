package com.belnetia.base.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind BaseContentProvider, one file per account: the shake tables (shakedata for
 * SMS batches, taskdata, scheduledata, the sending queue smsqueue), the shake_view that lists all
 * three kinds together (type 0 SMS, 1 schedule, 2 task), and the business-card table.
 * status: 0 new, 1 quit, 2 to send / imported, 3 sending, 4 sent; synced: 1 once the backend has it.
 */
public class BaseSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static BaseSQLiteOpenHelper sInstance;
    private static String sName;
    private static Context sContext;

    private BaseSQLiteOpenHelper(Context context, String name) {
        super(context, name == null || name.length() == 0 ? "zzb.db" : name, null, DATABASE_VERSION);
    }

    public static synchronized BaseSQLiteOpenHelper getInstence(Context context, String name) {
        Context app = context.getApplicationContext();
        if (sInstance == null || !String.valueOf(name).equals(sName) || sContext != app) {
            sInstance = new BaseSQLiteOpenHelper(app, name);
            sName = String.valueOf(name);
            sContext = app;
        }
        return sInstance;
    }

    public synchronized void clear() {
        close();
        if (sInstance == this) {
            sInstance = null;
            sName = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE shakedata (_id INTEGER PRIMARY KEY AUTOINCREMENT, syncid TEXT, body TEXT,"
                + " tels TEXT, time INTEGER, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0,"
                + " synced INTEGER DEFAULT 0, send_time INTEGER, local_time INTEGER)");
        db.execSQL("CREATE TABLE taskdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, tid TEXT, title TEXT,"
                + " creater TEXT, executor TEXT, cus_name TEXT, cus_id TEXT, detail TEXT, link TEXT,"
                + " task_status TEXT, stime INTEGER, ctime INTEGER, time INTEGER, time_zone TEXT,"
                + " colorid INTEGER, calendar_id INTEGER, local_time INTEGER, status INTEGER DEFAULT 0,"
                + " synced INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE scheduledata (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, title TEXT,"
                + " contact TEXT, contact_type TEXT, type TEXT, cus_name TEXT, cus_id TEXT, detail TEXT,"
                + " link TEXT, stime INTEGER, ctime INTEGER, time INTEGER, time_zone TEXT,"
                + " calendar_id INTEGER, local_time INTEGER, status INTEGER DEFAULT 0, synced INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE smsqueue (_id INTEGER PRIMARY KEY AUTOINCREMENT, tel TEXT, body TEXT,"
                + " error INTEGER DEFAULT 0, syncid TEXT)");
        db.execSQL("CREATE VIEW shake_view AS"
                + " SELECT _id, body, syncid, tels, time, 0 AS type, NULL AS creater, NULL AS cus_name,"
                + " NULL AS detail, NULL AS task_status, NULL AS title, NULL AS tid, status, NULL AS sid,"
                + " NULL AS contact, synced, COALESCE(send_time, local_time) AS local_time FROM shakedata"
                + " UNION ALL SELECT _id, NULL, NULL, NULL, time, 1, NULL, cus_name, detail, NULL, title, NULL,"
                + " status, sid, contact, synced, local_time FROM scheduledata"
                + " UNION ALL SELECT _id, NULL, NULL, NULL, time, 2, creater, cus_name, detail, task_status,"
                + " title, tid, status, NULL, NULL, synced, local_time FROM taskdata");
        db.execSQL("CREATE TABLE businesscard (_id INTEGER PRIMARY KEY AUTOINCREMENT, carduuid TEXT, name TEXT,"
                + " duty TEXT, mobile1 TEXT, mobile2 TEXT, email TEXT, tel1 TEXT, tel2 TEXT, fax TEXT,"
                + " cname TEXT, address TEXT, website TEXT, logo TEXT, status INTEGER, cuid TEXT, fields TEXT,"
                + " audit INTEGER, createtime INTEGER, updatetime INTEGER, flag INTEGER, localctime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
