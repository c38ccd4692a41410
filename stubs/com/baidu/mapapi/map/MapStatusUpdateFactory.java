/* Stand-in for the Baidu map SDK's MapStatusUpdateFactory (com.baidu.mapapi.map). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newLatLng(LatLng ll) { return new MapStatusUpdate(ll, -1); }

    public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(null, zoom); }
}
