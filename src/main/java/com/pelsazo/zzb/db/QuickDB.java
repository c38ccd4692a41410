/*
 * Keeps the quick_record SQLite table: it inserts rows built from Quick beans and reads them back
 * as Quick objects or open cursors. It also rewrites file names, titles, flags, sync status and
 * tab links. A DBHelper held in a static field is shared by every instance, while the db field
 * holds the connection that most read methods use. Most writes open a writable database and close
 * it when done; save and selectFile then put a fresh readable connection into db so that later
 * reads still work. Three methods soft-delete by setting dflag to 1, and deledeRedio removes rows
 * outright.
 */
package com.pelsazo.zzb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.zzb.bean.Quick;

import java.util.ArrayList;
import java.util.List;

public class QuickDB {
	
	/**
	 * Static, so all QuickDB objects share one helper, and each constructor call replaces it;
	 * every instance then opens connections through the newest helper.
	 */
	private static DBHelper dbHelper;
	/**
	 * Used by the select and query methods, and reassigned by save, selectFile and
	 * queryQuick_recordBycreate_time.
	 */
	private SQLiteDatabase db;
	
	public QuickDB(Context ctx){
		dbHelper = new DBHelper(ctx);
		db = dbHelper.getReadableDatabase();
	}
	
	public void close(){
		// After this, reads through db fail until save, selectFile or
		// queryQuick_recordBycreate_time reassigns the field.
		db.close();
	}
	/**
	 * 
	 * 功能：保存一条记录到数据库
	 * 参数：quick 记录的bean 
	 * 返回值：返回保存记录的id 
	 */
	public int save(Quick quick) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The object array must follow the 18 columns in the same order, or values land in the
		// wrong columns.
		db.execSQL(
				"insert into quick_record(create_time,last_modify,owner,com,sync_status,aflag,dflag,type,title,rec_second,file_name,file_size,data,category,com_name,tabname,tabid,tpl_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { quick.getCreate_time(), quick.getLast_Modify(),quick.getOwner(),
						quick.getCom(),quick.getSync_status(),quick.getAflag(),quick.getDflag(),quick.getType(),quick.getTitle(),quick.getRecSecond(),quick.getFileName(),quick.getFileSize(),quick.getData(),quick.getCategory(),quick.getComName(),quick.getTabName(),quick.getTabId(),quick.getTpl_id() });
		// last_insert_rowid() gives the rowid of the insert just made on this connection.
		// Selecting it from quick_record repeats that value once per table row, so the first row
		// is enough, and the table has at least the row just added.
		Cursor c = db.rawQuery("select last_insert_rowid() from quick_record", null);    
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		// An SQLiteOpenHelper generally hands back the same database object for readable and
		// writable requests, so this close can also close the connection held in db.
		db.close();
		// Reopening here keeps the select and query methods usable after save returns.
		this.db = dbHelper.getReadableDatabase();
		return id;
	}

	/**
	 * 
	 * 功能：修改录音的文件名
	 * 参数：id 录音的唯一id fileName新的文件名
	 * 返回值：
	 */
	public void update(int id, String fileName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] ids = { Integer.toString(id) };
		ContentValues cv = new ContentValues();
		cv.put("file_name", fileName);
		// The int id is put straight into the where clause, so only the row with that id gets the
		// new file name.
		db.update("quick_record", cv, "id" + "=" + id, null);
	}
	
	public void updateAflag(int quickID, int aflag, int sync_status){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The array binds sync_status, then aflag, then the id, following the SET order, while the
		// method takes aflag before sync_status, so callers must pass them in parameter order.
		db.execSQL("UPDATE quick_record SET  sync_status=?,aflag=? WHERE id=?", new String[]{sync_status+"",aflag+"",quickID+""});
		db.close();
	}
	
	public void updateAflag(String fileName, int aflag, int sync_status){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Same update as the id version, but every row with this file name is changed.
		db.execSQL("UPDATE quick_record SET  sync_status=?,aflag=? WHERE file_name=?", new String[]{sync_status+"",aflag+"",fileName});
		db.close();
	}
	
	public Cursor selectCreateTime(String filename){
		// Returns an open cursor on db, which the caller must close.
		Cursor c = db.rawQuery("SELECT create_time FROM quick_record WHERE file_name=?", new String[]{filename});
		return c;
	}
	
	public void deledeRedio(String fileName){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] ids = { fileName };
		// Removes every row with this file name, unlike updateDeleteFile, which only flags them.
		db.execSQL("delete from quick_record where file_name=?",ids);
		db.close();
	}
	
	public void updateDeleteFile(String fileName){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Soft delete: the row stays, and the queries that filter on dflag 0 no longer return it.
		db.execSQL("UPDATE quick_record SET dflag=? WHERE file_name=?", new String[]{"1",fileName});
		db.close();
	}
	
	public void updateFileName(String newFileName,String oldFileName){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Title and com_name get the new name minus its last four characters, so "memo01.amr"
		// gives "memo01". A name shorter than four characters throws
		// StringIndexOutOfBoundsException before any SQL runs.
		db.execSQL("UPDATE quick_record SET file_name=?,title=?,com_name=? WHERE file_name=?", new String[]{newFileName,newFileName.substring(0, newFileName.length()-4),newFileName.substring(0, newFileName.length()-4),oldFileName});
		db.close();
	}
	
	
	/**
	 * 
	 * 功能：根据存入数据库的id查询一条记录
	 * 参数：id 存入数据库的记录id
	 * 返回值：quick对象 根据获取到的id进行查询，将数据以对象的形式保存
	 */
	public Quick select(int id) {
		// When no row matches, the caller gets this blank Quick, not null.
		Quick quick = new Quick();
		Cursor c = db.rawQuery("SELECT * FROM quick_record WHERE id=?", new String[]{id+""});
		if(c != null && c.getCount()>0){
			// Only the first matching row is read.
			c.moveToNext();
			quick.setId(c.getInt(c.getColumnIndex("id")));
			quick.setCreate_time(c.getString(c.getColumnIndex("create_time")));
			// last_modify is read as text and parsed, so a null or non-numeric value throws
			// NumberFormatException out of this method.
			quick.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
			quick.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
			quick.setOwner(c.getString(c.getColumnIndex("owner")));
			quick.setCom(c.getString(c.getColumnIndex("com")));
			quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
			quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
			quick.setType(c.getInt(c.getColumnIndex("type")));
			quick.setTitle(c.getString(c.getColumnIndex("title")));
			quick.setComName(c.getString(c.getColumnIndex("com_name")));
			quick.setRecSecond(c.getInt(c.getColumnIndex("rec_second")));
			quick.setFileName(c.getString(c.getColumnIndex("file_name")));
			quick.setFileSize(c.getInt(c.getColumnIndex("file_size")));
			// Neither data nor category is loaded by this method.
			quick.setTpl_id(c.getInt(c.getColumnIndex("tpl_id")));
		}
		c.close();
		return quick;
	}


	/**
	 * 
	 * 功能：根据文件名查询一条记录
	 * 参数：fileName 文件名
	 * 返回值：quick 返回一个quick对象
	 */
	public Quick select(String fileName) {
		// Works like select(int) but matches on file name; a blank Quick comes back when nothing
		// matches.
		Quick quick = new Quick();
		Cursor c = db.rawQuery("SELECT * FROM quick_record WHERE file_name=?",
				new String[]{fileName});
		if(c != null && c.getCount()>0){
			c.moveToNext();
			quick.setId(c.getInt(c.getColumnIndex("id")));
			quick.setCreate_time(c.getString(c.getColumnIndex("create_time")));
			quick.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
			quick.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
			quick.setOwner(c.getString(c.getColumnIndex("owner")));
			quick.setCom(c.getString(c.getColumnIndex("com")));
			quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
			quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
			quick.setType(c.getInt(c.getColumnIndex("type")));
			quick.setTitle(c.getString(c.getColumnIndex("title")));
			quick.setComName(c.getString(c.getColumnIndex("com_name")));
			quick.setRecSecond(c.getInt(c.getColumnIndex("rec_second")));
			quick.setFileName(c.getString(c.getColumnIndex("file_name")));
			quick.setFileSize(c.getInt(c.getColumnIndex("file_size")));
			quick.setTpl_id(c.getInt(c.getColumnIndex("tpl_id")));
		}
		c.close();
		return quick;
	}

	
	public Quick select(String fileName,String creatTime) {
		// Both strings must match exactly for the row to be found.
		Cursor c = db.rawQuery("SELECT * FROM quick_record WHERE file_name=? AND create_time=?", new String[]{fileName,creatTime});
		Quick quick = new Quick();
		if(c != null && c.getCount()>0){
			c.moveToNext();
			quick.setId(c.getInt(c.getColumnIndex("id")));
			quick.setCreate_time(c.getString(c.getColumnIndex("create_time")));
			quick.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
			quick.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
			quick.setOwner(c.getString(c.getColumnIndex("owner")));
			quick.setCom(c.getString(c.getColumnIndex("com")));
			quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
			quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
			quick.setType(c.getInt(c.getColumnIndex("type")));
			quick.setTitle(c.getString(c.getColumnIndex("title")));
			quick.setComName(c.getString(c.getColumnIndex("com_name")));
			quick.setRecSecond(c.getInt(c.getColumnIndex("rec_second")));
			quick.setFileName(c.getString(c.getColumnIndex("file_name")));
			quick.setFileSize(c.getInt(c.getColumnIndex("file_size")));
			quick.setTpl_id(c.getInt(c.getColumnIndex("tpl_id")));
		}
		c.close();
		return quick;
	}
	/**
	 * 
	 * 功能：查询owner名下未删除且type为1的记录
	 * 返回值：返回一个list quick列表
	 */
	public List<Quick> selectFile(String owner) {
		List<Quick> list = new ArrayList<Quick>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only rows that are not soft-deleted, have type 1 and belong to this owner are returned,
		// newest id first.
		Cursor c = db.rawQuery("SELECT * FROM quick_record WHERE dflag=? AND type=? AND owner=? order by id desc",new String[]{"0","1",owner});
		while(c.moveToNext()){
		    Quick quick1 = new Quick();
		    quick1.setId(c.getInt(c.getColumnIndex("id")));
		    quick1.setCreate_time((c.getString(c.getColumnIndex("create_time"))));
		    quick1.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
		    quick1.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
		    quick1.setOwner(c.getString(c.getColumnIndex("owner")));
		    quick1.setCom(c.getString(c.getColumnIndex("com")));
		    quick1.setAflag(c.getInt(c.getColumnIndex("aflag")));
		    quick1.setDflag(c.getInt(c.getColumnIndex("dflag")));
		    quick1.setType(c.getInt(c.getColumnIndex("type")));
		    quick1.setTitle(c.getString(c.getColumnIndex("title")));
		    quick1.setRecSecond(c.getInt(c.getColumnIndex("rec_second")));
		    quick1.setFileName(c.getString(c.getColumnIndex("file_name")));
		    quick1.setFileSize(c.getInt(c.getColumnIndex("file_size")));
		    // com_name and data are left unset on these list items.
		    quick1.setTpl_id(c.getInt(c.getColumnIndex("tpl_id")));
			list.add(quick1);

		}
		c.close();
		// Closes the writable connection, then reopens a readable one into db for the same reason
		// as in save.
		db.close();
		this.db = dbHelper.getReadableDatabase();
		return list;
	}
	
	  /**
	   * 返回所有(夹录音）记录
	   */

    public Cursor queryQuick_recordByType(String partname,String com) throws Exception {
        Cursor cur = null;
        try {
     	   // Returns every type for this owner and com. The caller must close the cursor; a failed
     	   // query gives null.
     	   cur = db.rawQuery("select * from quick_record where dflag = ? and owner =? and com=? order by id desc",new String[]{"0",partname,com});
        } catch (Exception e) {
            e.printStackTrace();
            if (cur != null) {
                cur.close();
            }
            return null;
        }
        return cur;
    }
	 /**
	   * 根据type返回所有录音记录
	   */

    public Cursor queryQuick_recordByType(int type,String partname,String com1) throws Exception {
        Cursor cur = null;
        try {
     	   // Same as the other overload, with the type added as a string-bound filter.
     	   cur = db.rawQuery("select * from quick_record where type = ? and dflag = ? and owner=? and com=? order by id desc",new String[]{type+"","0" ,partname,com1});
        } catch (Exception e) {
            e.printStackTrace();
            if (cur != null) {
                cur.close();
            }
            return null;
        }
        return cur;
    }
  /**
   * 根据title返回记录
   */
  
    public Quick queryQuick_recordByTitle(String title) throws Exception {
        Cursor cur = null;
        Quick quick = null;
        try {
     	   // One Quick is filled for each matching row, so with several rows of this title the
     	   // last one wins, and with none the caller gets a blank Quick.
     	   cur = db.rawQuery("select * from quick_record where title = ? ", new String[] {title});
     	   quick = new Quick();

     	   while (cur.moveToNext()) {
     		   quick.setData(cur.getString(cur.getColumnIndex("data")));
     		   // A null com_name throws NullPointerException here, which the catch turns into a
     		   // null return.
     		   quick.setComName(cur.getString(cur.getColumnIndex("com_name")).toString());
     		   quick.setId(cur.getInt(cur.getColumnIndex("id")));
     		   quick.setDflag(cur.getInt(cur.getColumnIndex("dflag")));
     		   quick.setCreate_time(cur.getString(cur.getColumnIndex("create_time")));
     		   // Here last_modify is read with getLong, like the select methods that parse a
     		   // long.
     		   quick.setLast_Modify(cur.getLong(cur.getColumnIndex("last_modify")));
     		   quick.setSync_status(cur.getInt(cur.getColumnIndex("sync_status")));
     		   quick.setAflag(cur.getInt(cur.getColumnIndex("aflag")));
     		   quick.setType(cur.getInt(cur.getColumnIndex("type")));
     		   quick.setTitle(cur.getString(cur.getColumnIndex("title")));
     		   quick.setOwner(cur.getString(cur.getColumnIndex("owner")));
     		   quick.setTpl_id(cur.getInt(cur.getColumnIndex("tpl_id")));
     		  }
     	   cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return quick;
    }
    /**
     * 根据id返回记录
     */
    public Quick queryQuick_recordById(int id) {
        Cursor cur = null;
        Quick quick = null;
        try {
     	   cur = db.rawQuery("select * from quick_record where id = ? ", new String[] {id+""});
     	   // A blank Quick is returned if the id matches no row.
     	   quick = new Quick();
     	   while (cur.moveToNext()) {
     		   quick.setData(cur.getString(cur.getColumnIndex("data")));
     		   quick.setComName(cur.getString(cur.getColumnIndex("com_name")).toString());
     		   quick.setId(cur.getInt(cur.getColumnIndex("id")));
     		   quick.setDflag(cur.getInt(cur.getColumnIndex("dflag")));
     		   quick.setCreate_time(cur.getString(cur.getColumnIndex("create_time")));
     		   quick.setLast_Modify(cur.getLong(cur.getColumnIndex("last_modify")));
     		   quick.setSync_status(cur.getInt(cur.getColumnIndex("sync_status")));
     		   quick.setAflag(cur.getInt(cur.getColumnIndex("aflag")));
     		   quick.setType(cur.getInt(cur.getColumnIndex("type")));
     		   quick.setTitle(cur.getString(cur.getColumnIndex("title")));
     		   quick.setOwner(cur.getString(cur.getColumnIndex("owner")));
     		   // category is loaded here, unlike in queryQuick_recordByTitle.
     		   quick.setCategory(cur.getString(cur.getColumnIndex("category")));
     		   quick.setTpl_id(cur.getInt(cur.getColumnIndex("tpl_id")));
     		  }
     	   cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return quick;
    }
    public Quick queryQuick_recordBycreate_time(String create_time) {
        Cursor cur = null;
        Quick quick = null;
        try {
     	   // Switches the shared db field to a writable connection, which later reads by other
     	   // methods also use.
     	   db = dbHelper.getWritableDatabase();
     	   cur = db.rawQuery("select * from quick_record where create_time = ? ", new String[] {create_time});
     	   quick = new Quick();
     	   while (cur.moveToNext()) {
     		   // A null data or com_name value makes the method return null through the catch.
     		   quick.setData(cur.getString(cur.getColumnIndex("data")).toString());
     		   quick.setComName(cur.getString(cur.getColumnIndex("com_name")).toString());
     		   quick.setId(cur.getInt(cur.getColumnIndex("id")));
     		   quick.setDflag(cur.getInt(cur.getColumnIndex("dflag")));
     		   quick.setOwner(cur.getString(cur.getColumnIndex("owner")));
     		   quick.setCom(cur.getString(cur.getColumnIndex("com")));
     		   quick.setCreate_time(cur.getString(cur.getColumnIndex("create_time")));
     		   quick.setLast_Modify(cur.getLong(cur.getColumnIndex("last_modify")));
     		   quick.setSync_status(cur.getInt(cur.getColumnIndex("sync_status")));
     		   quick.setAflag(cur.getInt(cur.getColumnIndex("aflag")));
     		   quick.setType(cur.getInt(cur.getColumnIndex("type")));
     		   quick.setTitle(cur.getString(cur.getColumnIndex("title")));
     		   quick.setCategory(cur.getString(cur.getColumnIndex("category")));
     		   quick.setTpl_id(cur.getInt(cur.getColumnIndex("tpl_id")));
     		  }
     	   cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return quick;
    }


   public void updateEidtSuJi(int id,Quick quick){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// The bound values follow the SET order, with sync_status turned into a string and the
			// id last for the WHERE.
			db.execSQL("UPDATE quick_record SET title=?,com_name=?,sync_status=?,data=?WHERE id=?", new String[]{quick.getTitle(),quick.getComName(),quick.getSync_status()+"",quick.getData(),id+""});
		}catch(Exception e){
			e.printStackTrace();
		}
		// The connection is closed even after a logged error, so callers get no signal that the
		// update failed.
		db.close();		
	}
   public void deleteSuJi(String title){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// Soft-deletes every row with this title, not just one.
			db.execSQL("UPDATE quick_record SET dflag=? WHERE title=?", new String[]{"1",title});
		}catch(Exception e){
			e.printStackTrace();
		}
		db.close();
	}

   public void updateDT(int id,String dtname,int did){
	   SQLiteDatabase db = dbHelper.getWritableDatabase();
	   try{
		   // sync_status is always set to 2 here, whatever it was before, along with the tab name
		   // and tab id.
		   db.execSQL("UPDATE quick_record SET sync_status=?,tabname=?,tabid=?WHERE id=?" , new String[] {"2",dtname,did+"",id+""});
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	   db.close();
   }

   public void updataByDid(String com1,int did, long last_modify,String title,String data, String com_name){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// Rows are matched on tabid and com together; only title, data and com_name are
			// written.
			db.execSQL("UPDATE quick_record SET title=?, data=?, com_name=? WHERE tabid=? and com=?", new String[]{title, data, com_name,did+"",com1});
		}catch(Exception e){
			e.printStackTrace();
		}
		db.close();
	}

   public Cursor selectByDid(int did) {
	Cursor cur = null;
	try {
		// No dflag filter, so soft-deleted rows are included. The caller closes the cursor.
		cur = db.rawQuery("select * from quick_record where tabid = ? ", new String[] {did+""});
	} catch (Exception e) {
		e.printStackTrace();
		if (cur != null) {
			cur.close();
		}
		return null;
	}
	return cur;
}

   public void deleteByDid(int did,String com1){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// Soft delete of all rows with this tabid and com.
			db.execSQL("UPDATE quick_record SET dflag=? WHERE tabid=? and com=?", new String[]{"1",did+"",com1});
		}catch(Exception e){
			e.printStackTrace();
		}
		db.close();
	}

   /**
    * Rows with sync_status 0 that are not soft-deleted. On success the cursor is closed; on
    * error the method returns null instead of a partial list.
    */
   public ArrayList<Quick> selectBysync_status() {
	   Cursor c = null;
	   ArrayList<Quick> quicks = new ArrayList<Quick>();
	   try{
		   c = db.rawQuery("select * from quick_record where sync_status = ? and dflag=0 ", new String[] {0+""});
		   while(c.moveToNext()){
			   Quick quick = new Quick();
			   quick.setId(c.getInt(c.getColumnIndex("id")));
			   quick.setCreate_time(c.getString(c.getColumnIndex("create_time")));
			   quick.setLast_Modify(Long.parseLong(c.getString(c.getColumnIndex("last_modify"))));
			   quick.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
			   quick.setOwner(c.getString(c.getColumnIndex("owner")));
			   quick.setCom(c.getString(c.getColumnIndex("com")));
			   quick.setAflag(c.getInt(c.getColumnIndex("aflag")));
			   quick.setDflag(c.getInt(c.getColumnIndex("dflag")));
			   quick.setType(c.getInt(c.getColumnIndex("type")));
			   quick.setTitle(c.getString(c.getColumnIndex("title")));
			   quick.setComName(c.getString(c.getColumnIndex("com_name")));
			   quick.setRecSecond(c.getInt(c.getColumnIndex("rec_second")));
			   quick.setFileName(c.getString(c.getColumnIndex("file_name")));
			   quick.setFileSize(c.getInt(c.getColumnIndex("file_size")));
			   quick.setTpl_id(c.getInt(c.getColumnIndex("tpl_id")));
			   // This list also carries data, which the single-row select methods leave out.
			   quick.setData(c.getString(c.getColumnIndex("data")));
			   quicks.add(quick);
		   }

	   }catch(Exception e){
		   e.printStackTrace();
		   if(c!=null){
			  c.close();
		   }
		   return null;
	   }
	   c.close();
	   return quicks;
   }

	public void updateTabId(int did, int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// Links the row with this id to the given did through its tabid column.
			db.execSQL("UPDATE quick_record SET tabid=? WHERE id=?", new String[]{did+"",id+""});
		}catch(Exception e){
			e.printStackTrace();
		}
		db.close();
	}

}
