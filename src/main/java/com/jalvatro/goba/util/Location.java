/*
 * Plain holder for an address, city and coordinates, all stored as strings.
 */
package com.jalvatro.goba.util;

public class Location {
    public String address;
    public String city;
    public String latitude;
    public String longitude;
}
