/*
 * Holds the drawer menu lists: default entries from BaseUtils, plus latest-used and
 * customer-configured entries read from the default SharedPreferences. getInstence lazily creates
 * one shared instance, and its constructor fills all three lists at once. getLatestData and
 * getCustomerData replace their list with a fresh BaseUtils result on every call, while
 * getDefaultData returns the list built at construction.
 */
package com.pelsazo.zzb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.DrawerMenuData;

import java.util.ArrayList;

public class MenuDataCache {
	
	private static final String TAG = "MenuDataCache";
	
	public static final String MENU_LATEST_DATA = "menu_latest_data";
	public static final String MENU_CUSTOMER_DATA = "menu_customer_data";
	public static final String MENU_WEB_TITLE = "menu_web_title";
	
	private static MenuDataCache mInstence;
	
	private Context mContext;
	
	private boolean mLatestDirtyFlag = false;
	
	private boolean mCustomerDirtyFlag = false;
	
	private ArrayList<DrawerMenuAdapterData> mDefaultData = new ArrayList<DrawerMenuAdapterData>();
	private ArrayList<DrawerMenuAdapterData> mLatestData = new ArrayList<DrawerMenuAdapterData>();
	private ArrayList<DrawerMenuAdapterData> mCustomerData = new ArrayList<DrawerMenuAdapterData>();
	
	public MenuDataCache(Context context) {
	    mContext = context;
		initData();
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance. The context from
	 * that first call is kept, and later calls ignore their argument. The public constructor can
	 * still create separate instances.
	 */
	public synchronized static MenuDataCache getInstence(Context context) {
		if (mInstence == null) {
			mInstence = new MenuDataCache(context);
		}
		return mInstence;
	}
	
	private void initData() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		//取出最近使用以及客户自主配置菜单数据(来自于预缓存)
		String latest_data = sp.getString(MENU_LATEST_DATA, null);
		String customer_data = sp.getString(MENU_CUSTOMER_DATA, null);
		if (latest_data != null) {
			// Latest data is stored as a whole DrawerMenuData object, while customer data is a
			// bare array, so the two keys need different parsers.
			DrawerMenuData tempdata = JsonHelper.convertToObject(latest_data, DrawerMenuData.class);
			ArrayList<DrawerMenuAdapterData> data = tempdata.getAdapterData();
			// Skips a null adapter list, because addAll(null) would throw.
			if (data != null) {
				mLatestData.addAll(data);
			}
		}
		if (customer_data != null) {
			ArrayList<DrawerMenuAdapterData> data = JsonHelper.fromJsonToMenuArrayList(customer_data);
			if (data != null) {
				mCustomerData.addAll(data);
			}
		}
		//将默认数据导入默认数据区
		mDefaultData.addAll(BaseUtils.getDefaultMenuData(mContext));
	}
	
	/**
	 * 获取最近使用数据，返回值为true意味着数据有升级
	 */
	public boolean getLatestDirtyFlag() {
		return mLatestDirtyFlag;
	}
	
	/**
	 * 获取客户自定义配置数据，返回值为true意味着数据有升级
	 */
	public boolean getCustomerDirtyFlag() {
		return mCustomerDirtyFlag;
	}
	
	public ArrayList<DrawerMenuAdapterData> getDefaultData() {
		// Returns the cached list itself, so changes made by a caller alter the cache.
		return mDefaultData;
	}
	
	public ArrayList<DrawerMenuAdapterData> getLatestData() {
		// Replaces the list that initData filled, so the result is whatever BaseUtils returns at
		// the time of this call.
		mLatestData = BaseUtils.getLatestMenuData(mContext);
		return mLatestData;
	}
	
	public ArrayList<DrawerMenuAdapterData> getCustomerData() {
		mCustomerData = BaseUtils.getCustomerMenuData(mContext);
		return mCustomerData;
	}

}
