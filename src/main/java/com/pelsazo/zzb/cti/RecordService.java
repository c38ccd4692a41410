/*
 * Serves the call-record list through the shared database helper: create and update write one
 * Record per phone number. select builds display rows by joining each record with its CTI,
 * customer and contact data through CTIService.
 */
package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.bean.Record;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecordService {

	public static void create(Context currentactivity,Record record, SharedPreferences sp){  
		LDTDatabaseHelper.getInstance(currentactivity).recordInsert(record);
	}
	
	/**
	 * Stamps the current local time and adds one to count before writing back by number. For
	 * example, count "4" becomes "5". count must hold an integer string, or parseInt throws
	 * NumberFormatException.
	 */
	public static void update(Context currentactivity,Record record, SharedPreferences sp){  
		Date date= new Date();													//实例化类对象
        DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		//建立SimpleDateFormat对象，并设置格式
        String dateFormat = format.format(date);							//格式化日期输出
        record.time = dateFormat;
        record.count = "" + (Integer.parseInt(record.count) + 1);
        LDTDatabaseHelper.getInstance(currentactivity).recordUpdate(record);
	}	
	
	public static Record selectRecrod(Context c,SharedPreferences sp,String number){
		Record record=LDTDatabaseHelper.getInstance(c).getRecordInfoByNumber(number);
		return record;
	}
	
	/**
	 * Returns one map per record, newest first, with keys record, cti, customer and contact. The
	 * result is an empty list, never null, when no records exist.
	 */
	public static ArrayList<HashMap<String, Object>>  select(Context c,SharedPreferences sp){
		List<Record> list=LDTDatabaseHelper.getInstance(c).getAllRecords();		//获取了所有的Record数据
		ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				HashMap<String, Object> item=new HashMap<String, Object>();
				item.put("record", list.get(i));
				CTI cti = CTIService.getCtiInfoByTel(list.get(i).number, sp, c);
				item.put("cti", cti);
				try{
					// cti is null when the number has no contact row. The try block absorbs that
					// failure for the customer lookup; the contact lookup after it checks for a
					// null cti instead.
					Customer customer = CTIService.getCustomerInfoBycuID(c, sp, cti.cu_id);
					item.put("customer", customer);
				}catch(Exception e){
					e.printStackTrace();
				}
				Contact contact = cti == null ? null : CTIService.getContactInfoByconID(c, sp, cti.con_id);
				item.put("contact", contact);
				listitems.add(item);
			}
		}
		return listitems;
	}
}
