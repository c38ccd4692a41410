package com.pelsazo.zzb.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Files on the external storage where recordings, pictures and downloads are kept.
 */
public class FileUtil {

    /**
     * The call recordings' folder, ending with "/".
     */
    public static String getRootCallPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/callrecord/";
    }

    /**
     * Whether the external storage is mounted and writable.
     */
    public static boolean isSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExistFile(String path) {
        return new File(path).isFile();
    }

    public static boolean isExistDir(String path) {
        return new File(path).isDirectory();
    }

    /**
     * Whether file is there and holds something: an empty file (an unfinished download) counts as
     * missing.
     */
    public static boolean checkFile(File file) {
        return file.isFile() && file.length() > 0;
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes the file at path; false when there was none or it could not be deleted.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * The older callers' name for deleteFile.
     */
    public static boolean delectFile(String path) {
        return deleteFile(path);
    }

    /**
     * Renames oldPath to newPath; false when oldPath is missing or the rename fails.
     */
    public static boolean changeFileName(String oldPath, String newPath) {
        File file = new File(oldPath);
        return file.exists() && file.renameTo(new File(newPath));
    }

    /**
     * Closes c when it is open; a failure to close is only printed.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
