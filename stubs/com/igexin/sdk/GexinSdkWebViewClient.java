/* Stand-in for the Getui SDK's GexinSdkWebViewClient: the web popup's pages load in its own view. */
package com.igexin.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GexinSdkWebViewClient extends WebViewClient {
    private final GexinSdkActivity activity;

    GexinSdkWebViewClient(GexinSdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
