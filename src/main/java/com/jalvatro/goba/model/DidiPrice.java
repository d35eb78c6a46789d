/*
 * Holds the list of price estimates from a price query response, where each PriceItem carries
 * price, distance, time, car type and links.
 */
package com.jalvatro.goba.model;

import java.util.List;

/**
 * 滴滴预估价格部分内容
 *
 */
public class DidiPrice {
    //预估价格
    public List<PriceItem> price;

    /**
     * Non-static inner class, so every PriceItem instance is tied to an enclosing DidiPrice.
     */
    public class PriceItem {
        //加价系数（如果没有拿到动态价格，不显示动态加价系数）
        public double dynamic;
        //预估价格费用标识ID
        public String estimate_id;
        //预估价格（单位：分）
        public int estimate_price;
        //预估里程数（单位：米）
        public int distance_in_meter;
        //预估时间（单位：秒）
        public int time_in_second;
        //车型简介类别
        public int car_type;
        //跳转链接
        public String jump_url;
        //币种代码
        public String currency_code;
        //品牌下载链接（如果用户没有下载此应用，引导下载）
        public String download_url;
    }
}
