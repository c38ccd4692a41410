/*
 * Reads the device manufacturer once into a lazily created shared instance. It sorts the device
 * into one of four known brands or other, and builds paths under the external storage root, adding
 * a brand-specific call recording folder for those brands.
 */
package com.pelsazo.zzb.util;

import android.os.Build;
import android.os.Environment;

import java.io.IOException;

public class PhoneInfoUtil {

	/**
	 * 仿单例模式的获取数据工具类。
	 */
	private static PhoneInfoUtil appUtil = null;
	
	/**
	 * Read once, when the single instance is created.
	 */
	public String phoneBrand = Build.MANUFACTURER;
	private PhoneInfoUtil(){
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static PhoneInfoUtil getData(){
		if(appUtil==null){
			appUtil = new PhoneInfoUtil();
		}
		
		return appUtil;
	}
	public static enum PhoneType {
		huawei, xiaomi,meizu,sanxing ,other
	};

	public PhoneType getPhoneType() {
		PhoneType phoneType = PhoneType.other;//不识别此手机类型
		// The comparison ignores case because the manufacturer is upper-cased first; any brand
		// that does not match stays other.
		if (phoneBrand.toUpperCase().equals("HUAWEI"))
			phoneType = PhoneType.huawei;
		if (phoneBrand.toUpperCase().equals("XIAOMI"))
			phoneType = PhoneType.xiaomi;
		if (phoneBrand.toUpperCase().equals("MEIZU"))
			phoneType = PhoneType.meizu;
		if (phoneBrand.toUpperCase().equals("SAMSUNG"))
			phoneType = PhoneType.sanxing;
		return phoneType;
	}

	//根据手机的品牌看获取手机通话录音的路径
	public String getCallRecPath() {
		String recodeFile = "";

		try {
			// An unrecognised brand gets the storage root with no suffix. If resolving the root
			// throws, the brand checks are skipped and "" is returned.
			recodeFile = Environment.getExternalStorageDirectory().getCanonicalPath().toString();
			if (phoneBrand.toUpperCase().equals("HUAWEI"))
				recodeFile += "/record";
			if (phoneBrand.toUpperCase().equals("XIAOMI"))
				recodeFile += "/MIUI/sound_recorder/call_rec";
			if (phoneBrand.toUpperCase().equals("MEIZU"))
				recodeFile += "/Recorder/call";
			if (phoneBrand.toUpperCase().equals("SAMSUNG"))
				recodeFile += "/call";// samsung
		} catch (IOException e) {
			e.printStackTrace();
		}
		return recodeFile;
	}

	public String getRootPath() {
		String recodeFile = "";

		try {
			// Same root as getCallRecPath, without any suffix; it is "" if resolving the path
			// fails.
			recodeFile = Environment.getExternalStorageDirectory().getCanonicalPath().toString();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return recodeFile;
	}

}
