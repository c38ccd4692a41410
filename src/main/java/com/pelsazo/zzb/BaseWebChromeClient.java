package com.pelsazo.zzb;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's load progress and passes file choosing to the main screen.
 */
public class BaseWebChromeClient extends WebChromeClient {
	private ProgressBar mProgress;
	private DrawerMenuActivity.DrawerMenuCallback mCallback;

	public BaseWebChromeClient(ProgressBar progress, DrawerMenuActivity.DrawerMenuCallback callback) {
		mProgress = progress;
		mCallback = callback;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mProgress.setProgress(newProgress);
		mProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		super.onProgressChanged(view, newProgress);
	}

	// <input type="file"> on the older WebViews (not in the public API, hence no @Override)
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		mCallback.openFileChooser(uploadMsg);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		mCallback.openFileChooser(uploadMsg);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		mCallback.openFileChooser(uploadMsg);
	}
}
