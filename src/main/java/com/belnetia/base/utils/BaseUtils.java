package com.belnetia.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.DrawerMenuData;
import com.pelsazo.zzb.WebTitleData;
import com.pelsazo.zzb.WebTitleDataCFlag;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;

public class BaseUtils {
	private static final String TAG = "BaseUtils";
	
	/**
	 * Keys into the default SharedPreferences, each holding JSON text.
	 */
	public static final String MENU_CUSTOMER_DATA = "menu_customer_data";
	public static final String MENU_LATEST_DATA = "menu_latest_data";
	public static final String MENU_WEB_TITLE = "menu_web_title";
	public static final String MENU_WEB_TITLE_C_FLAG = "menu_web_title_c_flag";
	
	public static void showToast(Context mContext, String msg, boolean isLongTime) {
		Toast.makeText(mContext, msg, isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(Context mContext, int msgid, boolean isLongTime) {
		String msg = mContext.getResources().getString(msgid);
		BaseUtils.showToast(mContext, msg, isLongTime);
	}
	
	/**
	 * The formatter uses the device's default locale and time zone; for example 0 ms with "yyyy"
	 * gives "1970" only in zones at or east of UTC.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
        // 格式化日期   
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);   
        Calendar calendar = Calendar.getInstance();   
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
	}
	
	public static String getLocalProperty(String key, Context mContext) {
		Resources resources = mContext.getResources();   
		AssetManager assetManager = resources.getAssets();
		// Read from the /assets directory        
		Properties properties = new Properties();  
		try {
			InputStream inputStream = assetManager.open("client_config.properties");                      
			try {
				properties.load(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			// A missing or unreadable config file is not fatal; properties stays empty and every
			// key then yields null.
			Log.d(TAG, "Failed to open http_config property file"); 
			e.printStackTrace();
		} 
		// Returns null when the key is absent, the file failed to load, or re-decoding failed.
		String result = properties.getProperty(key);
		if (result != null) {
			try {
				// Properties.load reads the file as ISO-8859-1, so re-encoding those bytes and
				// decoding as UTF-8 recovers values written as raw UTF-8, such as Chinese text.
				result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	public static ArrayList<DrawerMenuAdapterData> getDefaultMenuData(Context mContext) {
		String str = BaseUtils.getLocalProperty("slide_menu", mContext);
		// Log.d rejects a null message, so a missing "slide_menu" key fails here, before parsing
		// is reached.
		Log.d(TAG, str);
		DrawerMenuData mMenuData = JsonHelper.convertToObject(str, DrawerMenuData.class);
		return mMenuData.getAdapterData();
	}
	
	public static ArrayList<DrawerMenuAdapterData> getCustomerMenuData(Context mContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		ArrayList<DrawerMenuAdapterData> mMenuData = null;
		// Returns null when nothing has been saved under MENU_CUSTOMER_DATA; callers must handle
		// that.
		String menu = sp.getString(BaseUtils.MENU_CUSTOMER_DATA, null);
		if (menu != null) {
			mMenuData = JsonHelper.fromJsonToMenuArrayList(menu);
		}
		return mMenuData;
	}
	
	public static ArrayList<DrawerMenuAdapterData> getLatestMenuData(Context mContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		ArrayList<DrawerMenuAdapterData> mMenuData = null;
		String menu = sp.getString(BaseUtils.MENU_LATEST_DATA, null);
		if (menu != null) {
			// Saved latest data is a full DrawerMenuData object, unlike the customer menu, which
			// is stored as a bare list.
			DrawerMenuData data = JsonHelper.convertToObject(menu, DrawerMenuData.class);
			mMenuData = data.getAdapterData();
		}
		return mMenuData;
	}
	
	public static WebTitleData getDefaultWebTitle(Context mContext) {
		String str = BaseUtils.getLocalProperty("web_title", mContext);
		// Same as above: a missing "web_title" key makes this log call throw.
		Log.d(TAG, str);
		WebTitleData data = JsonHelper.convertToObject(str, WebTitleData.class);
		return data;
	}
	
	public static WebTitleData getLatestWebTitle(Context mContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		WebTitleData data = null;
		String menu = sp.getString(BaseUtils.MENU_WEB_TITLE, null);
		if (menu != null) {
			data = JsonHelper.convertToObject(menu, WebTitleData.class);
		}
		return data;
	}
	
	public static WebTitleDataCFlag getWebTitleCFlag(Context mContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		WebTitleDataCFlag data = null;
		String menu = sp.getString(BaseUtils.MENU_WEB_TITLE_C_FLAG, null);
		// An empty stored string counts as unset too, so the bundled "web_title_c" default is
		// used.
		if (menu == null || menu.length() == 0) {
			menu = BaseUtils.getLocalProperty("web_title_c", mContext);
		}
		if (menu != null) {
			data = JsonHelper.convertToObject(menu, WebTitleDataCFlag.class);
		}
		return data;
	}
	
}
