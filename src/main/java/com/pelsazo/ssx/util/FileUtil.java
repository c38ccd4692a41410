package com.pelsazo.ssx.util;

/**
 * The older quick capture's name for {@link com.pelsazo.zzb.util.FileUtil}, with the delete its
 * sync calls by its older name.
 */
public class FileUtil extends com.pelsazo.zzb.util.FileUtil {

	/**
	 * Deletes the file at path on the SD card; false when there was none.
	 */
	public static boolean deleteSDFile(String path) {
		return deleteFile(path);
	}
}
