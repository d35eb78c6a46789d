package com.jalvatro.goba.model;

/**
 * 景点图片，getPointImgs 的 data[] 元素
 */
public class SubScenicImg {

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
