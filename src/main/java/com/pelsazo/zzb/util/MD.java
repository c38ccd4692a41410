package com.pelsazo.zzb.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests, and the protocol's reversible keyed encoding of the "action" parameter and of the
 * web auto-login address: the text's UTF-8 bytes are XORed with the MD5 hex of the key (repeated)
 * and then Base64-encoded. "ENCODE" gives that Base64 text; "DECODE" takes it back to the text.
 * The backend decodes with the same key.
 */
public class MD {

    public static final String ENCODE = "ENCODE";
    public static final String DECODE = "DECODE";

    /**
     * 32 lowercase hex digits of the MD5 of str's UTF-8 bytes.
     */
    public static String getMD5Str(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * action "DECODE" decodes str; any other action encodes it.
     */
    public static String strcode(String str, String key, String action) {
        try {
            byte[] k = getMD5Str(key).getBytes("UTF-8");
            boolean decode = DECODE.equals(action);
            byte[] data = decode ? Base64.decode(str) : str.getBytes("UTF-8");
            byte[] code = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                code[i] = (byte) (data[i] ^ k[i % k.length]);
            }
            return decode ? new String(code, "UTF-8") : Base64.encode(code);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same coding as strcode, under the name most callers use.
     */
    public static String decode(String str, String key, String action) {
        return strcode(str, key, action);
    }
}
