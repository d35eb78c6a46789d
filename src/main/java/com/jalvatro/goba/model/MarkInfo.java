/*
 * Holds map marker data: a position as lat/lng doubles plus a separately stored AMap LatLng,
 * display text, opening and show times, a level, a MarkType, and three boolean flags (startPoint,
 * endPoint, people). Each getter returns the stored value. Only getLatLng computes its result,
 * building a new object from the current lat and lng so that a moved marker reports its new
 * position there.
 */
package com.jalvatro.goba.model;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * 地图上的一个标注点（百度坐标 lat/lng，另存高德坐标）。
 * Kept as a HashMap key while its lat/lng move, so equals/hashCode stay the identity ones.
 */
public class MarkInfo implements Serializable {

    private String id;
    private double lat;
    private double lng;
    /**
     * Kept apart from lat and lng: setLat and setLng do not update it, and it stays null until
     * setaMapLatLng is called.
     */
    private com.amap.api.maps.model.LatLng aMapLatLng;
    /**
     * Defaults to the empty string rather than null, so a marker with no picture yields "" from
     * getPic.
     */
    private String pic = "";
    private long addTime;
    private String note;
    private String tips;
    private String tags;
    private String introduce;
    private String opentime;
    private List<PointVo.ShowTime> showtime;
    private int level = 0; //1=必游景点
    /**
     * Null until setType is called; no default category is assumed.
     */
    private MarkType type;
    private boolean startPoint;
    private boolean endPoint;
    private boolean people;

    /**
     * 景点分类标注（与 type.MarkType 取值一致，另加必游景点）
     */
    public enum MarkType {
        SCENIC_POINT(0), //景点
        /**
         * The value 100 lies outside the small codes used by the other constants, so it cannot
         * clash with them within this enum; nothing here maps a number back to a constant.
         */
        MUST_SCENIC_POINT(100), //必游景点
        TOILET(1), //洗手间
        PARK(2), //停车场
        GATE(3), //门
        TICKET(4), //售票处
        SHOPPING(8); //购物点

        /**
         * Codes are not contiguous (5 to 7 are absent), so use getValue rather than ordinal() when
         * a numeric code is needed: SHOPPING has ordinal 6 but value 8.
         */
        private final int value;

        MarkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 百度坐标，每次按当前 lat/lng 生成 */
    public LatLng getLatLng() {
        // A new LatLng is built on every call, so a LatLng obtained earlier keeps the old position
        // after setLat or setLng.
        return new LatLng(lat, lng);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public com.amap.api.maps.model.LatLng getaMapLatLng() {
        return aMapLatLng;
    }

    public void setaMapLatLng(com.amap.api.maps.model.LatLng aMapLatLng) {
        this.aMapLatLng = aMapLatLng;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public List<PointVo.ShowTime> getShowtime() {
        return showtime;
    }

    public void setShowtime(List<PointVo.ShowTime> showtime) {
        this.showtime = showtime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public MarkType getType() {
        return type;
    }

    public void setType(MarkType type) {
        this.type = type;
    }

    public boolean isStartPoint() {
        return startPoint;
    }

    public void setStartPoint(boolean startPoint) {
        this.startPoint = startPoint;
    }

    public boolean isEndPoint() {
        return endPoint;
    }

    public void setEndPoint(boolean endPoint) {
        this.endPoint = endPoint;
    }

    public boolean isPeople() {
        return people;
    }

    public void setPeople(boolean people) {
        this.people = people;
    }
}
