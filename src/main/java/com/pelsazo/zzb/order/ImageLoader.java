package com.pelsazo.zzb.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 异步加载订单明细的产品图片: POST请求图片接口,返回JSON的"pic"为Base64图片,
 * 解码后缓存在内存中,再显示到ImageView上
 */
public class ImageLoader {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * @param url  图片接口地址
	 * @param params POST的参数
	 * @param imageView 显示图片的控件
	 * @param isLoadOnlyFromCache 只从缓存中取,不请求网络
	 */
	public void DisplayImage(final String url, final String params, final ImageView imageView, boolean isLoadOnlyFromCache) {
		final String key = url + "?" + params;
		imageView.setTag(key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (isLoadOnlyFromCache) {
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = load(url, params);
				if (bm == null) {
					return;
				}
				memoryCache.put(key, bm);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表行已被复用到别的产品时不再设置
						if (key.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		memoryCache.evictAll();
	}

	private Bitmap load(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bo.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			JSONObject jb = new JSONObject(bo.toString("UTF-8"));
			byte[] by = Base64.decode(jb.getString("pic"), Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(by, 0, by.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
