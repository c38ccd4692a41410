/* Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one position fix. */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;

    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;
    private String addrStr = "";

    public int getLocType() { return locType; }
    public void setLocType(int t) { locType = t; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double v) { latitude = v; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double v) { longitude = v; }
    public float getRadius() { return radius; }
    public void setRadius(float v) { radius = v; }
    public float getDirection() { return direction; }
    public void setDirection(float v) { direction = v; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String v) { addrStr = v; }
}
