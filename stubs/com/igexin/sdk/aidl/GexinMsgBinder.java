/* Stand-in for the Getui SDK's binder of GexinMsgService: a bound app reads a message's extra data. */
package com.igexin.sdk.aidl;

import android.os.Binder;

public abstract class GexinMsgBinder extends Binder {
    public abstract byte[] getIGexinMsg(String appid, String msgid);
}
