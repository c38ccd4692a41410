package com.pelsazo.zzb.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * gzip files: "name.gz" unpacks beside itself to "name".
 */
public class GZIP {

    public static final String EXT = ".gz";

    /**
     * Unpacks filePath (which ends in .gz) into the same folder without the suffix and returns
     * the unpacked file's path. The .gz file is kept.
     */
    public static String doUncompressFile(String filePath) throws IOException {
        if (!filePath.endsWith(EXT)) {
            throw new IOException("not a " + EXT + " file: " + filePath);
        }
        String outPath = filePath.substring(0, filePath.length() - EXT.length());
        InputStream in = new GZIPInputStream(new FileInputStream(filePath));
        try {
            OutputStream out = new FileOutputStream(outPath);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return outPath;
    }

    /** The text (UTF-8) that the gzip file gz holds. */
    public static String read(File gz) throws IOException {
        InputStream in = new GZIPInputStream(new FileInputStream(gz));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
