package com.pelsazo.zzb.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

/**
 * The device identity sent with logins and web links.
 */
public class PhoneInfo {

    /**
     * The telephony device id; where the system does not give it (no permission, no phone, newer
     * systems), the Android id stands in, so the result is never empty on a device.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    /**
     * The phone's details as request parameters, each starting with "&", so callers append it to
     * their own parameters: "&imei=...&model=...&osver=...&ver=...".
     */
    @SuppressWarnings("deprecation")
    public static String getPhoneInfo(Context context) {
        String ver = "";
        try {
            ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "&imei=" + URLEncoder.encode(getIMEI(context))
                + "&model=" + URLEncoder.encode(String.valueOf(Build.MODEL))
                + "&osver=" + URLEncoder.encode(String.valueOf(Build.VERSION.RELEASE))
                + "&ver=" + URLEncoder.encode(ver == null ? "" : ver);
    }
}
