package com.pelsazo.zzb.buildcustomer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.GZIP;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs BuildCustomerActivity's actions off the main thread and answers each with a JSONObject
 * {cmd, result} on its handler: 0 sync_d_rs1, 1 yd_u_qcu, 2 getFile, 3 doUncompressFile (the note
 * templates), 4 sync_d_cu_type, 5 the customer types file.
 */
public class doBuildCustomer {

	private final Context context;

	private doBuildCustomer(Context context) {
		this.context = context.getApplicationContext();
	}

	public static doBuildCustomer buildCustomer(Context context) {
		return new doBuildCustomer(context);
	}

	public void actionRun(final Handler handler, final int action, final Object... args) {
		if (!isOnline()) {
			send(handler, "interent", "网络不可用，请检查网络连接");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Object[] parmobj = new Object[args.length + 1];
				parmobj[0] = action;
				System.arraycopy(args, 0, parmobj, 1, args.length);
				String url = BaseUtils.getLocalProperty("URL", context);
				switch (action) {
					case 0:
						send(handler, "sync_d_rs1", BuilsCustomerService.sync_d_rs1(url + "/inf/sync/d.xt", parmobj));
						break;
					case 4:
						send(handler, "sync_d_cu_type", BuilsCustomerService.sync_d_cu_type(url + "/inf/sync/d.xt", parmobj));
						break;
					case 1:
						// With a picture, the avatar is written to the given path first and sent with it.
						if (args.length > 5 && args[5] instanceof Drawable && !saveAvatar((Drawable) args[5], (String) args[4])) {
							parmobj[5] = "";
						}
						send(handler, "sync_u_qcu", BuilsCustomerService.sync_u_qcu(url + "/inf/sync/u.xt", parmobj));
						break;
					case 2:
						boolean ok = BuilsCustomerService.getFile(url + "/system/mpinf_down.xt?" + args[0] + ".gz",
								file((String) args[0]).getPath());
						send(handler, "getFile", ok ? "true" : "文件下载失败，请重试");
						break;
					case 3:
						send(handler, "doUncompressFile", store((String) args[0], "buildcustomer_mb"));
						break;
					case 5:
						send(handler, "refresh_type", store((String) args[0], "buildcustomer_type"));
						break;
				}
			}
		}.start();
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private File file(String filemd) {
		return new File(context.getCacheDir(), new File(filemd).getName() + ".gz");
	}

	/** Unpacks the downloaded gz file and keeps its JSON in UserInfo under key. */
	private String store(String filemd, String key) {
		File f = file(filemd);
		try {
			String json = new JSONObject(GZIP.read(f)).toString();
			SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			sp.edit().putString(key, json).commit();
			return "ok";
		} catch (Exception e) {
			e.printStackTrace();
			return "文件解析失败";
		} finally {
			f.delete();
		}
	}

	private boolean saveAvatar(Drawable drawable, String path) {
		try {
			Bitmap bitmap;
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void send(Handler handler, String cmd, String result) {
		try {
			Message msg = handler.obtainMessage();
			msg.obj = new JSONObject().put("cmd", cmd).put("result", result);
			msg.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
