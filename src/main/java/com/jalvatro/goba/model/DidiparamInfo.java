package com.jalvatro.goba.model;

/**
 * 滴滴参数封装类
 */
public class DidiparamInfo {
    //应用ID
    public String code;
    //接口名称
    public String data;
    //请求ID
    public String reqid;
    //用户id
    public String bizid;
    //手机号码
    public String phoneNumber;
    //起点经度
    public String sLng;
    //起点纬度
    public String sLat;
    //终点经度
    public String eLng;
    //终点纬度
    public String eLat;
    //地图类型
    public String maptype;
    //输出语言
    public String outlanguage;
    /**
     * The price, distance and time fields below use the same units as DidiPrice.PriceItem: fen,
     * metres and seconds.
     */
    public String guestid;

    //（单位：分）
    public int estimate_price;
    //预估里程数（单位：米）
    public int distance_in_meter;
    //预估时间（单位：秒）
    public int time_in_second;

    //起点
    public String startPlace;
    //终点
    public String endPlace;
}
