/*
 * Reads a sync JSON file and applies it to local SQLite tables through PrDB, QuickDB and
 * Record_SuggestDB. The pr object replaces every Pr row for the owner, then su updates phones on
 * rows by part. Numbered entries from 0 up to count minus 4 then update or delete quick_record and
 * record_suggest rows by did. The whole run sits in one try, so the first error stops processing
 * while writes already made stay in place.
 */
package com.pelsazo.ssx.util;

import android.content.Context;
import android.database.Cursor;

import com.pelsazo.ssx.bean.Pr;
import com.pelsazo.ssx.bean.Record_Suggest;
import com.pelsazo.ssx.db.PrDB;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.db.Record_SuggestDB;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Static scratch fields holding the most recent quick_record or record_suggest values read;
	 * they persist between calls but are reassigned before each use.
	 */
	private static long last_modify;
	private static int did;
	private static String title;
	private static String data;
	private static String com_name;

	/**
	 * 获取json文件，解析并插入SQLite
	 * @param path
	 * @param context
	 */
	public static void jsonFile(String path,Context context,String owner){	
		
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			
			StringBuffer buffer = new StringBuffer();
			
			// Lines are joined with no separator, which JSON tolerates outside string values.
			while(true){
				String line = br.readLine();
				if(line == null){
					break;
				}
				buffer.append(line.toString());
			}
			
			br.close();
			
			String jsonString = buffer.toString();
			
			JSONObject json = new JSONObject(jsonString.toString());
			
			// pr and su are required keys: if either is missing, getString throws and nothing
			// after it is applied.
			JSONObject pr = new JSONObject(json.getString("pr"));
			
			if(pr.length()>0){
				
				JSONArray prnames = pr.names();
				
				PrDB prDb = new PrDB(context);
				
				// Existing rows for owner are deleted only when pr has entries; an empty pr leaves
				// them as they are.
				prDb.deleteAll(owner);
				
				prDb.close();
				
				// One Pr instance is refilled and saved for each key, and a new PrDB is opened and
				// closed for every save.
				Pr p = new Pr();
				
				for (int i = 0; i < prnames.length(); i++) {
					
					String part = prnames.getString(i);
					
					String name = pr.getString(part); 
					
					p.setPart(part);
					
					p.setName(name);
					
					p.setOwner(owner);
					
					PrDB prDb1 = new PrDB(context);
					
					prDb1.save(p);
					
					prDb1.close();
					
				}
			}
			
			JSONObject su = new JSONObject(json.getString("su"));
			
			if(su.length()>0){
				
				JSONArray sus = su.names();
				
				for (int j = 0; j < sus.length(); j++) {
					
					String part = sus.getString(j);
					
					String phone = su.getString(part); 
					
					PrDB prDb1 = new PrDB(context);
					
					prDb1.updateBypart(part, owner, phone);
					
					prDb1.close();
				}
				
			}
			
			// Numbered entries are keyed by their index as a string. For example, count 5 gives i
			// = 0 and 1, so keys "0" and "1" are read.
			for (int i = 0; i < json.getInt("count")-3; i++) {
				
				JSONObject json1 = new JSONObject(json.getString(i+""));
				
				String dtname = json1.getString("dtname");
				
				int dflag = json1.getInt("dflag");
				
				if(dtname.equals("quick_record")){
					
					QuickDB quickDB = new QuickDB(context);
					try {
					
					// dflag 0 updates the row with this did, 1 deletes it, and any other value
					// leaves it unchanged.
					if(dflag==0){
						
						 did = json1.getInt("did");
						 
						 JSONObject row = new JSONObject(json1.getString("row"));
						 
						 last_modify = row.getLong("last_modify"); 
						 
						 title = row.getString("title");
						 
						 data = row.getString("data");
						 
						 com_name = row.getString("com_name");
						 
						 quickDB.updataByDid(did, last_modify, title, data, com_name);  
					
					}else if(dflag==1){
						
						did = json1.getInt("did"); 
						
						quickDB.deleteByDid(did);
					}
					
					} finally {
					quickDB.close();
					}
					
				}else if(dtname.equals("record_suggest")){
					
					//客户建议
					JSONObject row = new JSONObject(json1.getString("row"));
					
					Record_SuggestDB record_SuggestDB = new Record_SuggestDB(context);
					
					int status = row.getInt("status");
					
					// status 1 upserts: a did that already has rows is updated, otherwise a new
					// record carrying the did is saved. Statuses 0 and 2 both delete by did, and
					// other values do nothing.
					if(status==1){
						
						Record_Suggest record_Suggest = null;
						
						record_Suggest = new Record_Suggest();
						
						Cursor cur = record_SuggestDB.selectByDid(json1.getInt("did"));
					    
						int nums = cur.getCount();
						
						cur.close();
						
						if(nums != 0){
							
							record_Suggest.setCategory(row.getString("category"));
							
							record_Suggest.setData(row.getString("data"));
							
							record_Suggest.setCreate_date(row.getString("create_date"));
							
							record_Suggest.setLast_modify(row.getString("last_modify"));
							
							record_Suggest.setOwner(row.getString("owner"));
							
							record_Suggest.setDtname(json1.getString("dtname"));
							
							record_SuggestDB.updateByDid(record_Suggest, json1.getInt("did"));
							
						}else{
							
							record_Suggest.setCategory(row.getString("category"));
							
							record_Suggest.setData(row.getString("data"));
							
							record_Suggest.setCreate_date(row.getString("create_date"));
							
							record_Suggest.setLast_modify(row.getString("last_modify"));
							
							record_Suggest.setOwner(row.getString("owner"));
							
							record_Suggest.setDtname(json1.getString("dtname"));
							
							record_Suggest.setDid(json1.getInt("did"));
							
							record_SuggestDB.save(record_Suggest);
							
						}
						
					}else if(status == 0){
						did = json1.getInt("did");
						
						record_SuggestDB.deleteByDid(did);
					}else if(status == 2){
						did = json1.getInt("did");
						record_SuggestDB.deleteByDid(did);
					}
					
					record_SuggestDB.close();
					
				}else if(dtname.equals("request_power")){
					
				}
			}
			
		}
		catch(Exception e) {
			
			e.printStackTrace();
			
		}
		
	}

}
