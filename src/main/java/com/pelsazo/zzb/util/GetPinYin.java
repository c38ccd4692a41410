package com.pelsazo.zzb.util;

import java.io.UnsupportedEncodingException;

/**
 * First letters of the pinyin of Chinese text ("取声母"), from the character's place in GB2312:
 * the level-1 characters there are sorted by pinyin, so each initial covers one range of
 * area/position codes. For example "张三" gives "zs".
 */
public class GetPinYin {

    /** First area/position code of each initial; the last entry ends the level-1 block. */
    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
            3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249,
            5590};

    private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

    /**
     * Lowercase initials of str: a Chinese level-1 character gives its pinyin initial, an ASCII
     * letter or digit stays (letters in lower case), anything else is left out.
     */
    public static String getPinYinZiTou(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 128) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(Character.toLowerCase(c));
                }
                continue;
            }
            char letter = initial(c);
            if (letter != 0) {
                sb.append(letter);
            }
        }
        return sb.toString();
    }

    private static char initial(char c) {
        byte[] b;
        try {
            b = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        if (b.length != 2) {
            return 0;
        }
        int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
