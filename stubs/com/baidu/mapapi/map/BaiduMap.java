/* Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): keeps centre, zoom, markers and my position; draws nothing. */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final List<Overlay> overlays = new ArrayList<>();
    private LatLng center;
    private float zoom = 12;
    private MyLocationData myLocation;
    private boolean myLocationEnabled;
    private OnMapTouchListener touchListener;

    public void setMyLocationData(MyLocationData d) { myLocation = d; }
    public MyLocationData getLocationData() { return myLocation; }
    public void clear() { overlays.clear(); }

    public Overlay addOverlay(OverlayOptions o) {
        Overlay ov = o instanceof MarkerOptions ? new Marker((MarkerOptions) o) : new Overlay();
        overlays.add(ov);
        return ov;
    }

    public List<Overlay> getOverlays() { return overlays; }

    public void animateMapStatus(MapStatusUpdate u) {
        if (u.target != null) center = u.target;
        if (u.zoom > 0) zoom = u.zoom;
    }

    public LatLng getCenter() { return center; }
    public float getZoom() { return zoom; }
    public void setMyLocationEnabled(boolean b) { myLocationEnabled = b; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }
}
