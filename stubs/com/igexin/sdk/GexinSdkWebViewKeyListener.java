/* Stand-in for the Getui SDK's GexinSdkWebViewKeyListener: back goes back in the web popup, else closes it. */
package com.igexin.sdk;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

class GexinSdkWebViewKeyListener implements View.OnKeyListener {
    private final GexinSdkActivity activity;

    GexinSdkWebViewKeyListener(GexinSdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        WebView webView = (WebView) v;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
        return true;
    }
}
