package com.pelsazo.ssx.util;

import java.io.IOException;

/**
 * The older quick capture's gzip: unpacks "name.gz" beside itself to "name" with
 * {@link com.pelsazo.zzb.util.GZIP} and tells whether that worked.
 */
public class GZIP {

	public static boolean doUncompressFile(String filePath) {
		try {
			com.pelsazo.zzb.util.GZIP.doUncompressFile(filePath);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
