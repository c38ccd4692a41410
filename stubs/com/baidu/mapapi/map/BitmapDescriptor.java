/* Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map): the picture of a marker. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
