/*
 * Works on the pr table through one writable connection, which the constructor opens and keeps in
 * a field until close() is called. Inserts and updates run on it directly. Each select method
 * returns a live Cursor that the caller must read and close, or null when the query throws.
 */
package com.pelsazo.ssx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.ssx.bean.Pr;

public class PrDB {
	private static DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public PrDB(Context ctx) {
		dbHelper=DBHelper.getInstence(ctx);
		db=dbHelper.getWritableDatabase();
	}

	public void close(){
		db.close();
	}
	public void save(Pr p){
		// Nothing checks whether a row with the same owner and name exists, so saving the same
		// person twice stores two rows.
		db.execSQL("insert into pr " +
				"(owner,part,name,phone,issuperior)" +
				" values(?,?,?,?,?)",
			new Object[]{
				p.getOwner(),
				p.getPart(),
				p.getName(),
				p.getPhone(),
				p.getIssuperior()
		}
		);
	}
	
	/**
	 * The cursor comes back open and belongs to the caller; null means the query threw.
	 */
	public Cursor select(String owner){
		Cursor c = null;
		try {
			c= db.rawQuery("select * from pr where owner=?", new String[]{owner});
		} catch (Exception e) {
			e.printStackTrace();
			if(c!=null){
				c.close();
			}
			c = null;
		}
		return c;
	}
	
	public Cursor selectBypart(String part,String owner){
		Cursor c = null;
		try {
			c= db.rawQuery("select * from pr where owner=? and part=?", new String[]{owner,part});
		} catch (Exception e) {
			e.printStackTrace();
			if(c!=null){
				c.close();
			}
			c = null;
		}
		return c;
	}
	
	public void updateBypart(String part,String owner,String phone){
		try {
			// Sets the phone and marks the matching rows with issuperior 1, which is the value
			// selectByissuperior looks for.
			db.execSQL("UPDATE pr SET phone=?,issuperior=? WHERE owner=? and part=?", new String[]{phone,"1",owner,part});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Cursor selectByissuperior(String owner){
		Cursor c = null;
		try {
			c= db.rawQuery("select * from pr where owner=? and issuperior=? order by id desc", new String[]{owner,"1"});
		} catch (Exception e) {
			e.printStackTrace();
			if(c!=null){
				c.close();
			}
			c = null;
		}
		return c;
	}
	
	public Cursor selectByname(String owner,String name){
		Cursor c = null;
		try {
			c= db.rawQuery("select * from pr where name=? and owner=?", new String[]{name,owner});
		} catch (Exception e) {
			e.printStackTrace();
			if(c!=null){
				c.close();
			}
			c = null;
		}
		return c;
	}
	
	public void deleteAll(String owner) {
		try {
			// Removes every row for the owner. Errors are printed and swallowed, so the caller
			// cannot tell whether the delete ran.
			db.execSQL("delete from pr where owner=? ", new String[]{owner});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
