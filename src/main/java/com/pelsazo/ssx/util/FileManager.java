package com.pelsazo.ssx.util;

import android.os.Environment;
import android.os.StatFs;

import com.pelsazo.ssx.bean.Quick;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Files of the older quick capture: recordings under path (belnetia/&lt;ccn&gt;/sulu), photos
 * under kpPath (belnetia/&lt;ccn&gt;/kuaipai/), and the upload JSON of a record.
 */
public class FileManager {
	/** The recordings folder, set by getPath. */
	public static String path;
	/** The photos folder with a trailing separator, set by getPathKuaiPai. */
	public static String kpPath;
	/** Room a new recording needs on the card. */
	private static final long MIN_FREE_BYTES = 2 * 1024 * 1024;
	private static FileManager fileManager;

	private FileManager() {
	}

	public static synchronized FileManager getFileManager() {
		if (fileManager == null) {
			fileManager = new FileManager();
		}
		return fileManager;
	}

	private static String root(String ccn) {
		return Environment.getExternalStorageDirectory() + File.separator + "belnetia" + File.separator + ccn;
	}

	/** Sets and returns the recordings folder of company ccn. */
	public static String getPath(String ccn) {
		path = root(ccn) + File.separator + "sulu";
		return path;
	}

	/** Sets and returns the photos folder of company ccn (made if missing). */
	public static String getPathKuaiPai(String ccn) {
		kpPath = root(ccn) + File.separator + "kuaipai" + File.separator;
		createDir(kpPath);
		return kpPath;
	}

	/** Whether the external storage is mounted and writable. */
	public static boolean isSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Whether the card has room for a recording. */
	public boolean isSDVOlumn() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBytes() > MIN_FREE_BYTES;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** Whether the recordings folder is there. */
	public boolean isExistDir() {
		return path != null && new File(path).isDirectory();
	}

	/** Makes the recordings folder. */
	public boolean createDir() {
		return createDir(path);
	}

	/** Makes the folder dir and its parents. */
	public static boolean createDir(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	/** The name of a new recording: its start time, e.g. "20140312153005.amr". */
	public String fileName(String statu) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr";
	}

	/** Renames the recording fileName in the recordings folder to newName. */
	public boolean changeFileName(String fileName, String newName) {
		File file = new File(path, fileName);
		return file.exists() && file.renameTo(new File(path, newName));
	}

	/** Deletes the recording fileName from the recordings folder. */
	public boolean delectFile(String fileName) {
		File file = new File(path, fileName);
		return file.isFile() && file.delete();
	}

	/**
	 * The upload data of a recording or note: {"id","dtname":"quick_record","did":"0","dflag":"0",
	 * "row":{the record's columns}}.
	 */
	public String download(Quick quick) {
		return upload(quick);
	}

	/** The upload data of a photo, in the form download gives. */
	public static String photoUpLoad(Quick quick) {
		return upload(quick);
	}

	private static String upload(Quick quick) {
		try {
			JSONObject row = new JSONObject();
			row.put("create_time", quick.getCreate_time());
			row.put("last_modify", quick.getLast_Modify());
			row.put("owner", quick.getOwner());
			row.put("sync_status", quick.getSync_status());
			row.put("aflag", quick.getAflag());
			row.put("dflag", quick.getDflag());
			row.put("type", quick.getType());
			row.put("category", quick.getCategory());
			row.put("title", quick.getTitle());
			row.put("data", quick.getData());
			row.put("rec_second", quick.getRecSecond());
			row.put("file_name", quick.getFileName());
			row.put("file_size", quick.getFileSize());
			row.put("com_name", quick.getComName());
			JSONObject json = new JSONObject();
			json.put("id", String.valueOf(quick.getId()));
			json.put("dtname", "quick_record");
			json.put("did", "0");
			json.put("dflag", "0");
			json.put("row", row);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}
	}

	/**
	 * The server's id for the record from the upload reply, which is keyed by the local id:
	 * {"7":{"did":123}} gives 123 for record 7; 0 when the reply holds none.
	 */
	public int jXJson(Quick quick, String result) {
		try {
			return new JSONObject(result).getJSONObject(String.valueOf(quick.getId())).optInt("did", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The folder photos are written to on MIUI phones, whose camera ignores the output path. */
	public String changeMiUiDir(String part) {
		String dir = Environment.getExternalStorageDirectory() + File.separator + "belnetia"
				+ File.separator + part + File.separator + "kuaipai_miui";
		createDir(dir);
		return dir;
	}
}
