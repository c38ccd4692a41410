/*
 * Saves and reads quick_record rows as Quick objects, in the company database that
 * DBHelper.getInstence picks. The helper sits in a static field, so each new instance replaces the
 * one that all instances use. The write methods and selectFile close the connection after use,
 * while select and isUpload leave it open. Rows are never removed: updateDeleteFile sets dflag to
 * 1, which keeps them out of selectFile.
 */
package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Quick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KuaiPaiDB {
	private static DBHelper dbHelper;
	private SQLiteDatabase db;
	private Quick quick=new Quick();
	public KuaiPaiDB(Context context){
		// Replaces the shared static helper and opens the connection that close() will later shut.
		dbHelper=DBHelper.getInstence(context);
		db=dbHelper.getReadableDatabase();
	}
	public void save(Quick q){
		// Closing here also closes the helper's shared connection, so select fetches the
		// connection again before it queries.
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		
		// category, rec_second and tabname are not in the column list, so they stay NULL. id comes
		// from autoincrement.
		db.execSQL("insert into quick_record" +
				"(create_time,last_modify,owner,sync_status," +
				"aflag,dflag,type,title,file_name,file_size," +
				"data,com_name,tabid)" +
				" values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
			new Object[]{
				q.getCreate_time(),
				q.getLast_Modify(),
				q.getOwner(),
				q.getSync_status(),
				q.getAflag(),
				q.getDflag(),
				q.getType(),
				q.getTitle(),
				q.getFileName(),
				q.getFileSize(),
				q.getData(),
				q.getComName(),
				q.getTabId()
		}
		);
		db.close();
	}
	public List<Quick> selectFile(String owner){
		List<Quick> quicks=new ArrayList<Quick>();
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// Returns only rows with dflag 0 and type 2 for this owner, newest id first. The values
		// are bound as strings, and the INTEGER affinity of these columns lets SQLite compare them
		// as numbers.
		Cursor c=db.rawQuery("SELECT * FROM quick_record WHERE dflag=? AND type=? AND owner=? order by id desc", new String[]{"0","2",owner});
		while(c.moveToNext()){
			Quick q=new Quick();
			q.setId(c.getInt(c.getColumnIndex("id")));
			q.setCreate_time(c.getString(c.getColumnIndex("create_time")));
			// last_modify is stored as text; a null or non-numeric value makes parseLong throw,
			// and the whole listing is lost.
			q.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
			q.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
			q.setOwner(c.getString(c.getColumnIndex("owner")));
			q.setAflag(c.getInt(c.getColumnIndex("aflag")));
			q.setDflag(c.getInt(c.getColumnIndex("dflag")));
			q.setType(c.getInt(c.getColumnIndex("type")));
			q.setTitle(c.getString(c.getColumnIndex("title")));
			q.setData(c.getString(c.getColumnIndex("data")));
			q.setFileName(c.getString(c.getColumnIndex("file_name")));
			q.setComName(c.getString(c.getColumnIndex("com_name")));
			q.setFileSize(c.getInt(c.getColumnIndex("file_size")));
			
			quicks.add(q);
		}
		c.close();
		db.close();
		return quicks;
	}
	/**
	 * Fills and returns a new Quick on every call; with no match it comes back empty.
	 */
	public Quick select(String file_name){
		Quick quick=new Quick();
		db=dbHelper.getReadableDatabase();
		// More than one row may share a file_name; only the first one returned is read.
		Cursor c=db.rawQuery("SELECT * FROM quick_record WHERE file_name=?", new String[]{file_name});
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			quick.setId(c.getInt(c.getColumnIndex("id")));
			quick.setCreate_time(c.getString(c.getColumnIndex("create_time")));
			quick.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
			quick.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
			quick.setOwner(c.getString(c.getColumnIndex("owner")));
			quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
			quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
			quick.setType(c.getInt(c.getColumnIndex("type")));
			quick.setTitle(c.getString(c.getColumnIndex("title")));
			quick.setComName(c.getString(c.getColumnIndex("com_name")));
			quick.setData(c.getString(c.getColumnIndex("data")));
			quick.setFileName(c.getString(c.getColumnIndex("file_name")));
			quick.setFileSize(c.getInt(c.getColumnIndex("file_size")));
		}
		c.close();
		return quick;
	}
	public boolean isUpload(String owner,String file_name){
		boolean flag = false;
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		Cursor c=db.rawQuery("SELECT * FROM quick_record WHERE file_name=? AND type=? AND owner=? ", new String[]{file_name,"2",owner});
		// Gives true when at least one row matches; moveToFirst returns false on an empty cursor.
		flag=c.moveToFirst();
		c.close();
		return flag;
	}
	public void updateAflag(String fileName,int aflag,int sync){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// Every row with this file name is updated; a name that has no row changes nothing.
		db.execSQL("UPDATE quick_record SET  sync_status=?,aflag=? WHERE file_name=?", new String[]{sync+"",aflag+"",fileName});
		db.close();
	}
	public void updateTabId(int did,String fileName){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE quick_record SET tabid=? WHERE file_name=?", new String[]{did+"",fileName});
		} catch (Exception e) {
			// A failed update is only printed, and the connection is still closed afterwards.
			e.printStackTrace();
		}
		db.close();
	}
	public void updateDeleteFile(String file_name){
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// Marks the row deleted instead of removing it. last_modify becomes the current epoch
		// milliseconds as text, so select and selectFile can parse it back.
		db.execSQL("UPDATE quick_record SET dflag=?,last_modify=? WHERE file_name=?", new String[]{"1",new Date().getTime()+"",file_name});
		db.close();
	}
	public void close(){
		// Closes whichever connection the field last held: the one from the constructor, or the
		// one select put there.
		db.close();
	}
	
}
