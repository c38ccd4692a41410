/*
 * Opens the app's SQLite file and keeps its schema at version 7: a fresh install gets every table
 * from onCreate, and an older file is brought forward column by column in onUpgrade. The databean,
 * notification and dynamicuser tables share one column set, except that notification has no cale
 * column. The peopleinfo, quick_record and record_suggest tables hold other data. DataBeanDB,
 * DynamicUserDB, NotificationDB and PeopleInfoDB each build their own helper from a Context and
 * work on these tables through it.
 */
package com.pelsazo.zzb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库：初始化表格
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "zzb.db";
    /**
     * Raising this number makes Android call onUpgrade with the stored version on the next open,
     * so a new step must be added there and the same column added to onCreate.
     */
    public static final int DATABASE_VERSION = 7;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * 创建表格
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only for a file with no version yet and builds the full version-7 schema,
        // including bz, tpl_id, com and cale, so no upgrade step runs after it. Each column an
        // upgrade step adds has to appear here too, or new and upgraded installs end up with
        // different tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS databean("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, bc INTEGER, own TEXT, bt TEXT, nr TEXT,"
                + " xm TEXT, lx TEXT, tm TEXT, day TEXT, bz TEXT, je TEXT, jc INTEGER, ty INTEGER, cale INTEGER, url TEXT)");
        // 提醒
        db.execSQL("CREATE TABLE IF NOT EXISTS notification("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, bc INTEGER, own TEXT, bt TEXT, nr TEXT,"
                + " xm TEXT, lx TEXT, tm TEXT, day TEXT, bz TEXT, je TEXT, jc INTEGER, ty INTEGER, url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS dynamicuser("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, bc INTEGER, own TEXT, bt TEXT, nr TEXT,"
                + " xm TEXT, lx TEXT, tm TEXT, day TEXT, bz TEXT, je TEXT, jc INTEGER, ty INTEGER, cale INTEGER, url TEXT)");

        // 联系人信息
        db.execSQL("CREATE TABLE IF NOT EXISTS peopleinfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, name TEXT, part TEXT, type INTEGER, status INTEGER,"
                + " dep TEXT, issuper INTEGER, spic TEXT, mt TEXT)");

        // 快速记录
        db.execSQL("CREATE TABLE IF NOT EXISTS quick_record ("
                + "id INTEGER PRIMARY KEY autoincrement," + "create_time TEXT," + "last_modify TEXT," + "owner TEXT,"
                + "com TEXT," + "sync_status INTEGER," + "aflag INTEGER," + "dflag INTEGER," + "type INTEGER,"
                + "category TEXT," + "title TEXT," + "data TEXT," + "rec_second INTEGER," + "file_name TEXT,"
                + "file_size INTEGER," + "com_name TEXT," + "tabname TEXT," + "tpl_id TEXT," + "tabid INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS record_suggest ("
                + "id INTEGER PRIMARY KEY autoincrement," + "create_date TEXT," + "last_modify TEXT,"
                + "owner TEXT," + "com TEXT," + "category TEXT," + "data TEXT," + "dtname TEXT," + "did INTEGER)");

    }


    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any failing ALTER jumps to the catch and skips every later step. The error is thrown
        // again, so the upgrade is rolled back and the version is not raised.
        try {
            // 版本升级：当前版本号是1
            if (oldVersion == 1) {
                // 添加bz字段
                db.execSQL("ALTER TABLE databean ADD COLUMN bz TEXT");
                // 添加bz字段
                db.execSQL("ALTER TABLE notification ADD COLUMN bz TEXT");
                // 添加bz字段
                db.execSQL("ALTER TABLE dynamicuser ADD COLUMN bz TEXT");
                // Moving oldVersion forward lets the next if block run in the same call, so a
                // version-1 file passes through every later step in order.
                oldVersion = 2;
            }
            // 版本升级：当前版本号是2
            if (oldVersion == 2) {
                // 快速记录：模板ID
                db.execSQL("ALTER TABLE quick_record ADD COLUMN tpl_id TEXT");
                oldVersion = 3;
            }
            // 版本升级：当前版本号是3
            if (oldVersion == 3) {
                // 添加com字段
                db.execSQL("ALTER TABLE quick_record ADD COLUMN com TEXT");
                db.execSQL("ALTER TABLE record_suggest ADD COLUMN com TEXT");
                // com now exists, so the version-4 step that adds it again is skipped.
                oldVersion = 5;
            }
            // 版本升级：当前版本号是4
            if (oldVersion == 4) {
                // 添加com字段
                db.execSQL("ALTER TABLE quick_record ADD COLUMN com TEXT");
                db.execSQL("ALTER TABLE record_suggest ADD COLUMN com TEXT");
            }
            // From here the checks use less-than, so any version below 6 gets cale on databean.
            // For example, a file at version 3 runs the com step, jumps to 5, then adds cale to
            // databean and then to dynamicuser.
            if (oldVersion < 6) {
                // 版本升级：版本号低于6
                db.execSQL("ALTER TABLE databean ADD COLUMN cale integer");
            }
            if (oldVersion < 7) {
                // 版本升级：版本号低于7
                db.execSQL("ALTER TABLE dynamicuser ADD COLUMN cale integer");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
