/*
 * Holds a product's id, name and price; the fields are exposed only through getters.
 */
package com.jalvatro.goba.model;

/**
 * 导游产品（门票），由服务器 data 解析
 */
public class GuideProductInfo {

    private int id;
    private String proname; //产品名称
    private double price; //价格

    public int getId() {
        return id;
    }

    public String getProname() {
        return proname;
    }

    public double getPrice() {
        return price;
    }
}
