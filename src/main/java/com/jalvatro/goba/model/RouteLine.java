/*
 * Read-only view of one tour route parsed from JSON; with no setters or constructor arguments, its
 * fields, including the nested LineDetailsBean entries, can only be filled by reflective binding
 * such as Gson's.
 */
package com.jalvatro.goba.model;

import java.util.List;

/**
 * 景区的一条游览路线，getLineByScenicId 的 data[] 元素
 */
public class RouteLine {

    private int id;
    private String typeName; //路线名称
    private String duration; //游玩时间（文字）
    private String points; //路线坐标 "lat,lng|lat,lng|..."，纬度在前
    /**
     * Null, not an empty list, when the JSON has no lineDetails key.
     */
    private List<LineDetailsBean> lineDetails; //路线经过的景点及顺序

    public int getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDuration() {
        return duration;
    }

    public String getPoints() {
        return points;
    }

    public List<LineDetailsBean> getLineDetails() {
        return lineDetails;
    }

    public static class LineDetailsBean {

        private int pointId; //景点id
        private int sort; //顺序

        public int getPointId() {
            return pointId;
        }

        public int getSort() {
            return sort;
        }
    }
}
