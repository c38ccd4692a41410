package com.pelsazo.zzb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Toast;

import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.DrawerMenuData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class BaseUtils {
	private static final String TAG = "BaseUtils";

	/** Key of the keyed coding of the web auto-login address. */
	private static final String key = "CIPHER_KEY_PLACEHOLDER";

	private static final String action = "ENCODE";

	public static void showToast(Context mContext, String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * milliSeconds in dateFormat, in the device's locale and time zone.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * A value of the asset client_config.properties (written as UTF-8); null when it is absent.
	 */
	public static String getLocalProperty(String key, Context mContext) {
		AssetManager assetManager = mContext.getResources().getAssets();
		Properties properties = new Properties();
		try {
			InputStream inputStream = assetManager.open("client_config.properties");
			try {
				properties.load(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "Failed to open client_config.properties");
		}
		String result = properties.getProperty(key);
		if (result != null) {
			try {
				// Properties.load reads ISO-8859-1; the file is UTF-8.
				result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * How long ago milliSeconds was: "刚刚" under a minute, "N分钟前" under an hour, "N小时前" under a
	 * day, else the date "yy/MM/dd HH:mm".
	 */
	public static String TimeStamp2Date(long milliSeconds) {
		long diff = System.currentTimeMillis() - milliSeconds;
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return getDate(milliSeconds, "yy/MM/dd HH:mm");
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String TimeStamp2Date2() {
		return DateUtil.TimeStamp2Date2();
	}

	/**
	 * The day of milliseconds, as "yyyy年MM月dd日".
	 */
	public static String getDay(long milliseconds) {
		return DateUtil.getDay(milliseconds);
	}

	/**
	 * The weekday of date, as "星期一" ... "星期日".
	 */
	public static String getWeek(Date date) {
		return DateUtil.getWeek(date);
	}

	/**
	 * Whole days from date ("yyyy-MM-dd") to today; -1 when date lies in the future.
	 */
	public static int getDateBwttun(String date) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date then = format.parse(date);
		Date today = format.parse(format.format(new Date()));
		long days = (today.getTime() - then.getTime()) / (24 * 60 * 60 * 1000L);
		return days < 0 ? -1 : (int) days;
	}

	/**
	 * An amount in yuan with its unit as the last character: under 10,000 "N元", under 100
	 * million "N万", else "N亿"; N keeps up to two decimals, e.g. "125000" gives "12.5万".
	 */
	public static String getCnStr(String amount) {
		BigDecimal value = new BigDecimal(amount.trim());
		String unit = "元";
		if (value.abs().compareTo(new BigDecimal("100000000")) >= 0) {
			value = value.divide(new BigDecimal("100000000"));
			unit = "亿";
		} else if (value.abs().compareTo(new BigDecimal("10000")) >= 0) {
			value = value.divide(new BigDecimal("10000"));
			unit = "万";
		}
		value = value.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		return value.toPlainString() + unit;
	}

	/**
	 * number with two decimals, e.g. "3" gives "3.00" and "2.345" gives "2.35".
	 */
	public static String getTwopoint(String number) {
		return getpoint(number, 2);
	}

	/**
	 * number with n decimals (half up), e.g. getpoint("1", 0) gives "1".
	 */
	public static String getpoint(String number, int n) {
		return new BigDecimal(number.trim()).setScale(n, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * The address of the web client, signed in as the stored user ("UserInfo": com, part, key),
	 * opening at page u (none when empty): URL + mx + the coded sign-in parameters.
	 */
	public static String autoLogin(String u, Context context) {
		SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String strS = "imei=" + URLEncoder.encode(PhoneInfo.getIMEI(context))
				+ "&com=" + URLEncoder.encode(sp.getString("com", ""))
				+ "&part=" + URLEncoder.encode(sp.getString("part", ""))
				+ "&key=" + URLEncoder.encode(sp.getString("key", ""));
		if (u.length() > 0) {
			strS += "&url=" + URLEncoder.encode(u);
		}
		return getLocalProperty("URL", context) + getLocalProperty("mx", context)
				+ URLEncoder.encode(MD.decode(strS, key, action).replace("\n", ""));
	}

	/**
	 * A picture sent as Base64 text; null when it does not decode.
	 */
	public static Bitmap convertStringToIcon(String str) {
		try {
			byte[] bytes = Base64.decode(str);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The largest centred circle of bitmap, transparent outside it.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Saves bitmap as JPEG to dir + name, making dir if needed.
	 */
	public static void saveMyBitmap(String dir, String name, Bitmap bitmap) {
		new File(dir).mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the file srcPath to dir + name, making dir if needed; false when it fails.
	 */
	public static boolean copyFile(String srcPath, String dir, String name) {
		new File(dir).mkdirs();
		try {
			InputStream in = new FileInputStream(srcPath);
			try {
				OutputStream out = new FileOutputStream(new File(dir, name));
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the picture srcPath to destPath as JPEG of the given quality (0-100), scaled down to
	 * at most width pixels wide; false when the picture can't be read or written. A destPath that
	 * is a folder (ends with "/") gets the picture under srcPath's file name.
	 */
	public static boolean getPictrue(int width, int quality, String srcPath, String destPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return false;
		}
		if (bitmap.getWidth() > width) {
			int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
			bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, height), true);
		}
		if (destPath.endsWith("/")) {
			new File(destPath).mkdirs();
			destPath += new File(srcPath).getName();
		}
		try {
			OutputStream out = new FileOutputStream(destPath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
    /**
     * 默认侧边菜单（client_config.properties 的 slide_menu）。
     */
    public static ArrayList<DrawerMenuAdapterData> getDefaultMenuData(Context mContext) {
        DrawerMenuData mMenuData = JsonHelper.convertToObject(getLocalProperty("slide_menu", mContext), DrawerMenuData.class);
        return mMenuData.getAdapterData();
    }

    /**
     * 用户自定义的菜单，没有时为 null。
     */
    public static ArrayList<DrawerMenuAdapterData> getCustomerMenuData(Context mContext) {
        String menu = PreferenceManager.getDefaultSharedPreferences(mContext).getString(MenuDataCache.MENU_CUSTOMER_DATA, null);
        return menu == null ? null : JsonHelper.fromJsonToMenuArrayList(menu);
    }

    /**
     * 服务器上最新的菜单（LatestMenuSyncTask 取到的），没有时为 null。
     */
    public static ArrayList<DrawerMenuAdapterData> getLatestMenuData(Context mContext) {
        String menu = PreferenceManager.getDefaultSharedPreferences(mContext).getString(MenuDataCache.MENU_LATEST_DATA, null);
        return menu == null ? null : JsonHelper.convertToObject(menu, DrawerMenuData.class).getAdapterData();
    }
}
