/*
 * Stand-in for Baidu's location fix (com.baidu.location, not served by any registry); LocationClient fills it.
 */
package com.baidu.location;

/**
 * Baidu's class has setters such as setRadius and setLocType; here only the coordinates have
 * setters.
 */
public class BDLocation {
    private double latitude, longitude;
    float radius, direction;
    String addrStr, city;
    int locType;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public int getLocType() {
        return locType;
    }
}
