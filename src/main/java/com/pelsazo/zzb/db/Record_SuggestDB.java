/*
 * Stores suggestion rows in the record_suggest table, each tied to an owner, a com value and a
 * did. As in QuickDB, the DBHelper sits in a static field that each constructor replaces, and
 * reads go through a writable connection opened at construction. Query methods return open cursors
 * that the caller must close. Rows are found by com, by category or by did and com together, and
 * deletes here remove rows rather than flag them.
 */
package com.pelsazo.zzb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.zzb.bean.Record_Suggest;

public class Record_SuggestDB {
	private static DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public Record_SuggestDB(Context context) {
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	
	public void close(){
		db.close();
	}
	
	public void save(Record_Suggest record_Suggest){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"insert into record_suggest(create_date,last_modify,owner,com,category,data,dtname,did) values(?,?,?,?,?,?,?,?)",
				new Object[] {record_Suggest.getCreate_date(),record_Suggest.getLast_modify(),record_Suggest.getOwner(),
						record_Suggest.getCom(),record_Suggest.getCategory(),record_Suggest.getData(),record_Suggest.getDtname(),record_Suggest.getDid() });
	}

    /**
     * After logging, the error is rethrown, whereas QuickDB's cursor queries return null.
     */
    public Cursor queryRecord_Suggest(String com1) throws Exception {
        Cursor cur = null;
        try {
     	   cur = db.rawQuery("select * from record_suggest where com = ? ", new String[] {com1});
        } catch (Exception e) {
            e.printStackTrace();
            if (cur != null) {
                cur.close();
            }
            throw e;
        }
        return cur;
    }
    
    public Cursor queryRecord_SuggestByCategory(String category)
            throws Exception {
        Cursor cur = null;
        try {
     	   cur = db.rawQuery("select * from record_suggest where category = ? ", new String[] {category});
     	   
        } catch (Exception e) {
            e.printStackTrace();
            if (cur != null) {
                cur.close();
            }
            throw e;
        }
        return cur;
    }
    
   /**
    * Hard delete of every row matching this did and com.
    */
   public void deleteByDid(int id, String com1) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	db.execSQL("delete from record_suggest WHERE did=? and com =?", new String[]{id+"",com1});
   }

   public Cursor selectByDid(String com1, int did) {
	Cursor cur = null;
	try {
		cur = db.rawQuery("select * from record_suggest where did = ? and com = ? ", new String[] {did+"",com1});
	} catch (Exception e) {
		e.printStackTrace();
		if (cur != null) {
			cur.close();
		}
		return null;
	}
	return cur;
}

public void updateByDid(Record_Suggest record_Suggest, int did, String com1) {
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	// All values are bound as strings in SET order, followed by did and com for the WHERE; com
	// itself is not changed.
	db.execSQL("UPDATE record_suggest SET create_date=?,last_modify=?,owner=?,category=?,data=?WHERE did=? and com = ?", new String[]{record_Suggest.getCreate_date(),record_Suggest.getLast_modify(),record_Suggest.getOwner(),record_Suggest.getCategory(),record_Suggest.getData(),did+"",com1});
	db.close();
}
    /**
     * 删除TABLE表内所有记录，并重置自增序号
     */
    public void delAll()  {
        db.delete("record_suggest",null,null);
        // sqlite_sequence holds SQLite's AUTOINCREMENT counters, so after rows 1 to 5 are deleted,
        // the next insert gets id 1 again.
        db.execSQL("update sqlite_sequence SET seq = 0 where name ='record_suggest';");
    }

}
