/*
 * Mirrors a position-lookup reply: a status code plus a result with coordinates, formatted
 * address, business area, a semantic description and address components. Boxed Integer and Double
 * fields default to null rather than 0.
 */
package com.jalvatro.goba.model;

/**
 * 位置解析返回信息
 */
public class PositionInfo {

    public Integer status;
    public Result result;

    public class Result {
        public Location location;
        public AddressComponent addressComponent;
        public String formatted_address;
        public String business;
        public String sematic_description;
    }

    public class Location{
        public Double lat;
        public Double lng;
    }

    public class AddressComponent{
        public String country;
        public Integer country_code;
        public String province;
        public String city;
        public String district;
        public String street;
        public String street_number;
        public String direction;
        public String distance;
    }

}
