/* Stand-in for the Getui SDK's GexinSdkWebExtension: the web popup's "sdk" JavaScript object. */
package com.igexin.sdk;

import android.content.Context;
import android.webkit.JavascriptInterface;

class GexinSdkWebExtension {
    private final GexinSdkActivity activity;
    private final Context context;
    private final String groupId;
    private final String msgId;
    private final sdk.b.a.a.b.n pushMessage;

    GexinSdkWebExtension(GexinSdkActivity activity, Context context, String groupId, String msgId,
                         sdk.b.a.a.b.n pushMessage) {
        this.activity = activity;
        this.context = context;
        this.groupId = groupId;
        this.msgId = msgId;
        this.pushMessage = pushMessage;
    }

    /** Closes the web popup. */
    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
