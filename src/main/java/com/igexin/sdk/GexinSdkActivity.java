/*
 * Shows a pushed message either as an AlertDialog ("popup" action) or as a WebView page
 * ("popupweb" action), chosen in onStart from the launching Intent's extras. onCreate and
 * onConfigurationChanged store the screen size in static fields of sdk.b.a.a.c.a, and showPopup
 * reads them to scale the popup image. While a popup action is active, each pause broadcasts an
 * Intent carrying groupId, msgId, the JSON extra and the next action id, unless PopupKeyListener
 * has already sent one and cleared broadcastOnPause. That listener reads this activity's
 * package-visible fields and calls createBroadcastIntent.
 */
package com.igexin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.igexin.sdk.aidl.GexinMsgService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import sdk.b.a.a.b.m;
import sdk.b.a.a.b.n;

public class GexinSdkActivity extends Activity {
	WebView webView;
	Context context;

	/** 是否在 pause 时广播 */
	boolean broadcastOnPause = true;

	/**
	 * 弹窗id
	 */
	public static final int DIALOG_SHOW_MESSAGE = 0;

	public static int imgNum = 1;

	private AlertDialog.Builder dialogBuilder;
	private Dialog dialog;
	/**
	 * Kept as the String from the extras and parsed to an int only when a broadcast Intent is
	 * built.
	 */
	String doActionId;

	private String imageSrc;
	private String imageName;
	String msgId;
	String groupId;
	String action;
	@SuppressWarnings("unused")
	private m popupWebBean;
	private sdk.b.a.a.b.l popupBean;
	private n pushMessage;
	/** throught,json */
	String jsonObjStr;


	/**
	 * 创建携带 groupId、msgId 等参数的广播 Intent
	 */
	final Intent createBroadcastIntent(String groupId, String msgId, String nextActionId) {

		// 广播
		Uri actionUrl = Uri.parse("package:");
		// The action is the app's own package name and the data is "package:". Integer.valueOf
		// throws when nextActionId is null or not numeric.
		Intent intentBC = new Intent(this.getPackageName(), actionUrl);
		Bundle bd = new Bundle();
		bd.putString("groupId", groupId);
		bd.putString("msgId", msgId);
		bd.putString("jsonobjstr", jsonObjStr);
		bd.putInt("nextActionId", Integer.valueOf(nextActionId));
		intentBC.putExtras(bd);
		return intentBC;
	}

	/**
	 * Passes the characters to sdk.c.a.b.f.a and decodes the returned bytes as an image. Any
	 * exception is printed and leaves null, and decodeByteArray also returns null for bytes it
	 * cannot decode, so the caller shows no image.
	 */
	private Bitmap decodeBitmap(String input) {
		char[] base64 = input.toCharArray();
		Bitmap bitmap = null;
		try {
            byte[] bytes = sdk.c.a.b.f.a(base64, 0);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return bitmap;
	}

	private void showPopup(Intent intent, final sdk.b.a.a.b.l popupBean) {
		dialogBuilder = new AlertDialog.Builder(GexinSdkActivity.this)
				.setTitle(popupBean.a()).setMessage(popupBean.b());
		if (!imageSrc.equals("")) {
			ImageView image = new ImageView(this);
			Bitmap bitmap = null;
            if (imageSrc.startsWith("http://")) {
                InputStream is = null;
                String src = popupBean.e();
                sdk.c.a.c.a.e("GexinSdkActivity", "getDownloadImgCache GexinSdkActivity pop getImg_src = " + src);
                // With no path from popupBean.e(), the path is built from sdk.b.a.a.c.a.I, the
                // groupId and the "imgname" extra.
                if (src == null) {
                    src = sdk.b.a.a.c.a.I + "/" + groupId + "/" + imageName;
                }
                try {
                    is = new FileInputStream(src);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A missing file leaves is null, and the dialog is then built without an image.
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                bitmap = decodeBitmap(imageSrc);
            }
			if (bitmap != null) {
				int picWidth = bitmap.getWidth();
				int picHeight = bitmap.getHeight();
				// Each ratio is the target box size divided by the image size. The box is 350 px
				// on an 800x480 reference, scaled to the stored screen height D and width C.
				// Example: on a 1600x960 screen the box is 700x700, and a 1400-high, 500-wide
				// image gives ratios 0.5 and 1.4, so zoom is 0.5. Images that already fit keep
				// zoom 1, and when both ratios are below 1 the smaller one wins.
				double picheightZoom = ((double) sdk.b.a.a.c.a.D / 800.0 * 350.0) / picHeight;
				double picwidthZoom = ((double) sdk.b.a.a.c.a.C / 480.0 * 350.0) / picWidth;
				float zoom = 0f;
				if (picheightZoom >= 1 && picwidthZoom >= 1) {
					zoom = 1;
				} else if (picheightZoom >= 1 && picwidthZoom < 1) {
					zoom = (float) picwidthZoom;
				} else if (picheightZoom < 1 && picwidthZoom >= 1) {
					zoom = (float) picheightZoom;
				} else if (picheightZoom < 1 && picwidthZoom < 1) {
				    zoom = picheightZoom > picwidthZoom ? (float) picwidthZoom
							: (float) picheightZoom;
				}
				Matrix matrix = new Matrix();
				matrix.postScale(zoom, zoom);
				Bitmap bitmapOrg = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				image.setImageBitmap(bitmapOrg);
				image.setMaxHeight(0);
				image.setMinimumHeight(0);

				dialogBuilder.setView(image);
			}
		}

		// The positive, neutral and negative buttons come from the first three entries of
		// popupBean.c(), in that order; any further entries are ignored.
		if (popupBean.c().size() >= 1) {
			sdk.b.a.a.b.e bean = (sdk.b.a.a.b.e) popupBean.c().get(0);
			dialogBuilder.setPositiveButton(bean.a(),
					new PopupTaskPuchOnClick(this, popupBean));
		}

		if (popupBean.c().size() >= 2) {
			sdk.b.a.a.b.e bean = (sdk.b.a.a.b.e) popupBean.c().get(1);
			dialogBuilder.setNeutralButton(bean.a(),
					new PopupNeutralOnClick(this, popupBean));
		}

		if (popupBean.c().size() >= 3) {
			sdk.b.a.a.b.e bean = (sdk.b.a.a.b.e) popupBean.c().get(2);
			dialogBuilder.setNegativeButton(bean.a(),
					new PopupNegativeOnClick(this, popupBean));
		}

		dialog = dialogBuilder.create();
		dialog.show();
		dialog.setOnKeyListener(new PopupKeyListener(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Stores the new size after a rotation, so a popup built later is scaled for the current
		// orientation.
		sdk.b.a.a.c.a.D = dm.heightPixels;
		sdk.b.a.a.c.a.C = dm.widthPixels;
		sdk.c.a.c.a.b("ConfigurationChanged", "ConfigurationChanged OK");
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before any content view is set; here content is set
		// later, in showWebDialog.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				android.R.drawable.ic_dialog_info);

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		sdk.b.a.a.c.a.D = dm.heightPixels;
		sdk.b.a.a.c.a.C = dm.widthPixels;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		sdk.b.a.a.c.e.s = getFilesDir();
		
		context = getApplicationContext();
	}

	@Override
	public void onDestroy() {
		sdk.c.a.c.a.b("test", "onDestroy");
		if (this.action.equals("popup") && this.dialog != null) {
			this.dialog.dismiss();
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		// The Intent is built on every pause of a popup, even when broadcastOnPause stops it from
		// being sent.
		if (this.action.equals("popup")) {
			Intent bcintent = createBroadcastIntent(groupId, msgId, doActionId);
			if (broadcastOnPause) {
				sendBroadcast(bcintent);
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// The extras are read again on every start, so an activity that comes back to the
		// foreground builds and shows its popup again.
		msgId = extras.getString("msgid");
		groupId = extras.getString("groupid");
		action = extras.getString("action");
		doActionId = extras.getString("doactionid");
		jsonObjStr = extras.getString("jsonobjstr");

		if ( action.equals("popup")){
			this.imageSrc = extras.getString("img");
			this.imageName = extras.getString("imgname");
			popupBean = (sdk.b.a.a.b.l) extras.getSerializable("popupBean");
			this.showPopup(intent, popupBean);
		} else if (action.equals("popupweb")) {
			popupWebBean = (m) extras
					.getSerializable("popupWebBean");

			this.showWebDialog(intent, popupWebBean);
		}
	}

	public void showWebDialog(Intent intent, m webBean) {

		sdk.c.a.c.a.e("showWebDialog", "intent = " + intent.toString());
		sdk.c.a.c.a.c("GexinSdk", "GexinSdkActivity showWebDialog()...");
		webView = new WebView(getApplicationContext());

		setContentView(webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new GexinSdkWebViewClient(this));
		webView.setOnKeyListener(new GexinSdkWebViewKeyListener(this));
		webView.getSettings().setJavaScriptEnabled(true);

		Bundle extras = intent.getExtras();
		msgId = extras.getString("msgid");
		groupId = extras.getString("groupid");
		String url = extras.getString("url");
		sdk.c.a.c.a.e("showWebDialog", "url = " + url);

		// When webBean.c() is true, the URL from webBean.a() replaces the "url" extra.
		if (webBean.c())
			url = webBean.a();

		// Keys have the form "msgId:groupId", e.g. "m1:g2". A missing entry passes null to the
		// JavaScript bridge.
		String key = msgId + ":" + groupId;
		pushMessage = (n) GexinMsgService.pushMessageMap.get(key);
		// Page scripts reach this bridge as the global object "sdk", which works because
		// JavaScript was enabled above.
		webView.addJavascriptInterface(new GexinSdkWebExtension(this, context,
				groupId, msgId, pushMessage), "sdk");
		webView.loadUrl(url);
	}
}
