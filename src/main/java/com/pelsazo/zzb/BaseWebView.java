package com.pelsazo.zzb;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The main screen's WebView (zzb_webview in fragment_drawer_menu).
 */
public class BaseWebView extends WebView {

	public BaseWebView(Context context) {
		super(context);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
