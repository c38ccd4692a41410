/* Stand-in for the Getui SDK's popup button handling: reports the button's next action and closes the popup. */
package com.igexin.sdk;

import android.content.DialogInterface;

abstract class PopupButtonClick implements DialogInterface.OnClickListener {
    final GexinSdkActivity activity;
    final sdk.b.a.a.b.l popupBean;
    private final int index;

    PopupButtonClick(GexinSdkActivity activity, sdk.b.a.a.b.l popupBean, int index) {
        this.activity = activity;
        this.popupBean = popupBean;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sdk.b.a.a.b.e button = (sdk.b.a.a.b.e) popupBean.c().get(index);
        activity.doActionId = button.b();
        activity.sendBroadcast(activity.createBroadcastIntent(activity.groupId, activity.msgId, button.b()));
        activity.broadcastOnPause = false;
        dialog.dismiss();
        activity.finish();
    }
}
