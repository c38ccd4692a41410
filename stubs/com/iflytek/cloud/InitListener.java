/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, msc): the engine-ready callback. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
