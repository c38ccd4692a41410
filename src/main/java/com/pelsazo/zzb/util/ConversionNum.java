/*
 * Turns a phone number string into a short hex code. getHexTelNumUpdate hex-encodes the last seven
 * digits. getHexTelNum splits the last eleven characters into three parts by their leading digits
 * and hands them to getNum, which rebuilds an eleven-character digit string, hex-encodes seven of
 * its digits and appends the tail of MD.getMD5Str of that string.
 */
package com.pelsazo.zzb.util;

import android.util.Log;

public class ConversionNum {
	public static String getHexTelNumUpdate(String telNum) {
		String tempNum = "000000";
		try {
			if (telNum.length() > 7) {
				telNum = telNum.substring(telNum.length() - 7, telNum.length());
				Log.d("debug", "subNum : " + telNum);
				// Adding 0x1000000 forces a seven-character hex string, since 9999999 is below it,
				// so dropping the first character leaves six zero-padded digits: "2345678" →
				// 0x123cace → "23cace". Null or non-numeric input lands in the catch and yields
				// "000000".
				tempNum = Integer.toHexString(Integer.parseInt(telNum) + 0x1000000);
				tempNum = tempNum.substring(1);
			}
		} catch (Exception eee) {
			eee.printStackTrace();
		}
		return tempNum;
	}

	public static String getHexTelNum(String telNum) {
		String an = "", tn = "", en = "";
		// Needs at least 11 characters; shorter input throws and nothing here catches it.
		String lastNumStr = telNum.substring(telNum.length() - 11, telNum.length());
		if (lastNumStr.substring(0, 1).equals("1")) {
			an = "1" + lastNumStr.substring(0, 3);
			tn = "1" + lastNumStr.substring(3, 11);
			en = "1";
		} else if (lastNumStr.substring(0, 3).equals("010")
				|| lastNumStr.substring(0, 3).equals("022")
				|| lastNumStr.substring(0, 3).equals("021")
				|| lastNumStr.substring(0, 3).equals("023")) {
			an = "1" + lastNumStr.substring(0, 3);
			tn = "1" + lastNumStr.substring(3, 9);
			en = "1" + lastNumStr.substring(9);
		} else {
			an = "1" + lastNumStr.substring(0, 4);
			tn = "1" + lastNumStr.substring(4, 9);
			en = "1" + lastNumStr.substring(9);
		}
		return ConversionNum.getNum(an, tn, en);
	}

	public static String getNum(String an, String tn, String en) {
		String t = "";
		if (an.substring(1, 2).equals("1")) {
			t = an.substring(1) + "" + tn.substring(1);
		} else {
			t = tn.substring(1) + "" + en.substring(1);
			if (an.length() == 4) {
				// This is string concatenation, not addition. For "01012345678", t is "12345678",
				// which becomes "100012345678" and then "00012345678", so both branches pad t to
				// eleven characters.
				t = 1000 + t;
			} else {
				t = 10000 + t;
			}
			t = t.substring(1);
			Log.i("T", t);
		}
		// Takes t[1] plus t[3..8]: "13812345678" gives pt "3123456", then 0x2fa900 + 0x1000000
		// gives "12fa900", cut to "2fa900", followed by MD.getMD5Str(t) from index 30 onward.
		String pt = t.substring(1, 2) + t.substring(3, 9);
		String h = Integer.toHexString(Integer.parseInt(pt) + 0x1000000).substring(1) + MD.getMD5Str(t)
				.substring(30);
		return h;
	}
}
