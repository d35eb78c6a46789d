/*
 * Stand-in for Baidu's location options (com.baidu.location, not served by any registry); LocationClient reads
 * the scan span, GPS use, coordinate type and whether an address is wanted, and keeps the rest.
 */
package com.baidu.location;

public class LocationClientOption {
    public static final int NetWorkFirst = 2;

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean openGps, needAddress, needDeviceDirect;
    String coorType = "gcj02", prodName;
    int priority, scanSpan;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
