package xt.crm.mobi.o.util;

import android.os.Environment;

/**
 * File helpers of the CRM client.
 */
public class FileUtil {

	/** Whether external storage (the SD card) is mounted for writing. */
	public static boolean isSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
