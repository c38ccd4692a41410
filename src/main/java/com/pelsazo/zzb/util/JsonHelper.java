/*
 * Thin wrappers over Gson that convert objects, ContentValues and JSON text in both directions.
 * Each call builds its own Gson instance with default settings.
 */
package com.pelsazo.zzb.util;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsazo.zzb.DrawerMenuAdapterData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonHelper {
	
	private static final boolean DEBUG = false;

	private static final String TAG = "JsonHelper";

	/**
	 * 将Obj转换为Json格式字符串
	 */
	public static String convertObjToJson(Object obj) {
		Gson gson = new Gson();
		String gsonStr = gson.toJson(obj);
		return gsonStr;
	}

	/**
	 * 将Json字符串转换成Obj
	 */
	public static <T> T convertToObject(String gsonStr, Class<T> cls) {
		Gson gson = new Gson();
		return gson.fromJson(gsonStr, cls);
	}

	/**
     * 供ContentValues用的转型JSON方法
     */
    public static String convertContentValuesToJson(ContentValues values) {
        // Copies the pairs into a plain HashMap so Gson writes a flat key-value object. Because it
        // is a HashMap, the key order in the JSON is not fixed.
        Set<Map.Entry<String, Object>> valuesSet = values.valueSet();
        Map<String, Object> valuesMap = new HashMap<String, Object>();
        for (Map.Entry<String, Object> item: valuesSet) {
            valuesMap.put(item.getKey(), item.getValue());
        }
        Gson gson = new Gson();
        String gsonStr = gson.toJson(valuesMap);
        return gsonStr;
    }
	
	/**
	 * 将Json字符串转换成Map对象
	 * @param json_mp
	 */
	public static Map<String,String> fromJson(String json_mp) {  
		Gson gson = new Gson(); 
	    // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
	    // Map<String,String>. Null or empty input gives null rather than an empty map.
	    Map<String,String> map = gson.fromJson(json_mp, new TypeToken<Map<String,String>>(){}.getType());  
	    return map;  
	}
	
	public static ArrayList<String> fromJsonToArrayList(String json) {
		Gson gson = new Gson();
		// Uses the same TypeToken approach for a list of strings; null or empty input gives null.
		ArrayList<String> array_list = gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
		return array_list;
	}
	
	public static ArrayList<DrawerMenuAdapterData> fromJsonToMenuArrayList(String json) {
		Gson gson = new Gson();
		// Builds each DrawerMenuAdapterData from the JSON fields. MenuDataCache parses the stored
		// customer menu with it.
		ArrayList<DrawerMenuAdapterData> array_list = gson.fromJson(json, new TypeToken<ArrayList<DrawerMenuAdapterData>>(){}.getType());
		return array_list;
	}
}
