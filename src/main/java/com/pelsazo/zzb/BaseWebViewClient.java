package com.pelsazo.zzb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belnetia.base.utils.BaseUtils;

/**
 * Keeps the main screen's links in its WebView, and names the page in the title bar from the web
 * titles (the server's latest, else the app's own).
 */
public class BaseWebViewClient extends WebViewClient {
	private ProgressBar mProgress;
	private DrawerMenuActivity.DrawerMenuCallback mCallback;
	private Activity mActivity;

	public BaseWebViewClient(ProgressBar progress, DrawerMenuActivity.DrawerMenuCallback callback, Activity activity) {
		mProgress = progress;
		mCallback = callback;
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		mCallback.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mProgress.setVisibility(View.VISIBLE);
		mCallback.onStartLoad();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mProgress.setVisibility(View.GONE);
		String title = getTitle(url);
		if (title != null) {
			mCallback.onTitleChange(title);
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mCallback.onConnectFail(errorCode, description, failingUrl);
	}

	private String getTitle(String url) {
		if (url == null) {
			return null;
		}
		WebTitleData data = BaseUtils.getLatestWebTitle(mActivity);
		if (data == null) {
			data = BaseUtils.getDefaultWebTitle(mActivity);
		}
		if (data != null && data.getData() != null) {
			for (WebTitleData.Item item : data.getData()) {
				if (item.url != null && url.endsWith(item.url)) {
					return item.title;
				}
			}
		}
		return null;
	}
}
