/* Stand-in for the Getui SDK's GexinMsgBinderImpl: reads from GexinMsgService's message table. */
package com.igexin.sdk.aidl;

public class GexinMsgBinderImpl extends GexinMsgBinder {
    private final GexinMsgService service;

    public GexinMsgBinderImpl(GexinMsgService service) {
        this.service = service;
    }

    @Override
    public byte[] getIGexinMsg(String appid, String msgid) {
        return GexinMsgService.getIGexinMsg(appid, msgid, service);
    }
}
