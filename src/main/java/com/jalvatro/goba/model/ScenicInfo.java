package com.jalvatro.goba.model;

/**
 * 景区信息，由 getScenicInfoByName 的 data[0] 解析
 */
public class ScenicInfo {

    private String name; //名称
    private String intro; //简介
    private String imgUrl; //图片地址
    private String outline; //景区轮廓 "lng,lat|lng,lat|..."，经度在前

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOutline() {
        return outline;
    }
}
