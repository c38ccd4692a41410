/* Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): holds the options. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    public LocationMode mode = LocationMode.Hight_Accuracy;
    public String coorType = "gcj02";
    public int scanSpan;
    public boolean needAddress;
    public boolean needDeviceDirect;

    public void setLocationMode(LocationMode m) { mode = m; }
    public void setCoorType(String t) { coorType = t; }
    public void setScanSpan(int ms) { scanSpan = ms; }
    public void setIsNeedAddress(boolean b) { needAddress = b; }
    public void setNeedDeviceDirect(boolean b) { needDeviceDirect = b; }
}
