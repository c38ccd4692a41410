package com.belnetia.base.utils;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsazo.zzb.DrawerMenuAdapterData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonHelper {
	
	private static final String TAG = "JsonHelper";
	/**
	 * While true, every conversion logs its full JSON, including any stored data.
	 */
	private static final boolean DEBUG = true;
	
	public static String convertObjToJson(Object obj) {
		Gson gson = new Gson();
		String result =  gson.toJson(obj);
		if (DEBUG) Log.d(TAG, "result = " + result);
		return result;
	}
	
	/**
	 * Convert a string in Gson format to an object
	 * @param gsonStr The string in Gson format
	 */
	public static <T> T convertToObject(String gsonStr, Class<T> cls) {
		Gson gson = new Gson();
		// Gson yields null for null or empty input, and throws JsonSyntaxException on malformed
		// text.
		T result = gson.fromJson(gsonStr, cls);
		return result;
	}
	
	public static String convertContentValuesToJson(ContentValues cv) {
		// ContentValues values are copied into a plain map so Gson serialises them as a flat
		// key/value object.
		Set<Map.Entry<String, Object>> values = cv.valueSet();
		Map<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, Object> vEntity : values) {
			map.put(vEntity.getKey(), vEntity.getValue());
		}
		Gson gson = new Gson();
		String result =  gson.toJson(map);
		if (DEBUG) Log.d(TAG, "result = " + result);
		return result;
	}
	
	public static  Map<String, String> fromJson(String json) {
        Gson gson = new Gson();
        Map<String, String> retMap = 
			gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        return retMap;
    }
	
	public static ArrayList<String> fromJsonToArrayList(String json) {
		Gson gson = new Gson();
		Log.d(TAG, "json : " + json);
		ArrayList<String> list = 
			gson.fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        return list;
	}
	
	public static ArrayList<DrawerMenuAdapterData> fromJsonToMenuArrayList(String json) {
		Gson gson = new Gson();
		Log.d(TAG, "json : " + json);
		ArrayList<DrawerMenuAdapterData> list = 
			gson.fromJson(json, new TypeToken<ArrayList<DrawerMenuAdapterData>>() {}.getType());
        return list;
	}
	
}
