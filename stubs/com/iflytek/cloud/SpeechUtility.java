/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, msc): the SDK set-up with the app id ("appid=..."). */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

    @Override
    public String toString() {
        return "SpeechUtility{" + params + "}";
    }
}
