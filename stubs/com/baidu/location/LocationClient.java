/* Stand-in for the Baidu location SDK's LocationClient (com.baidu.location): no positioning engine; started, it reports that no fix could be had. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption o) { option = o; }

    public LocationClientOption getLocOption() { return option; }

    public void registerLocationListener(BDLocationListener l) { listeners.add(l); }

    public void unRegisterLocationListener(BDLocationListener l) { listeners.remove(l); }

    public boolean isStarted() { return started; }

    public void start() {
        started = true;
        final BDLocation none = new BDLocation();
        none.setLocType(BDLocation.TypeCriteriaException);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(none);
        });
    }

    public void stop() { started = false; }
}
