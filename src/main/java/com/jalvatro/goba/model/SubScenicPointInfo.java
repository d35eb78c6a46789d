/*
 * Describes one point inside a scenic area together with mutable state that changes as the point
 * is processed. Descriptive data is filled in through setters: ids, names, location, contact and
 * show times, four corner coordinates and a range. level, sort, the geofence flag and the two
 * speaking flags start at fixed defaults and change only through their setters. getLatLng builds
 * an AMap LatLng from lat and lon. toString dumps almost every field for logging.
 */
package com.jalvatro.goba.model;

import com.amap.api.maps.model.LatLng;
import com.jalvatro.goba.type.MarkType;

public class SubScenicPointInfo {

    /**
     * id and scenicId are primitive ints, so an unset value reads as 0 rather than null.
     */
    private int id; //id
    private int scenicId; //景区id
    private String name; //名称
    private int type; // 类型
    private String typeName; //类型名称
    private String typecode; //类型代码
    /**
     * lon and lat are kept as separate doubles, and getLatLng passes them latitude first.
     */
    private double lon; //经度
    private double lat; //纬度
    private String pname; //省份名称
    private String cityname; //城市名称
    private String adname;
    private String alias; //景点简称
    private String address; //位置
    private String restaurantTag; //菜系信息
    private String intro; //简介或描述
    private String imgUrl; // 图片地址
    private String tel; //客服电话
    private String opentime; //开放时间
    private String showtime; //演艺时间

    /**
     * Four corners stored as independent longitude/latitude pairs. Nothing here checks how they
     * relate to each other or to lat/lon. The accessors for rightToplat keep its lower-case
     * spelling: getRightToplat and setRightToplat.
     */
    private double rightTopLon;
    private double rightToplat;
    private double rightBottomLon;
    private double rightBottomLat;
    private double leftTopLon;
    private double leftTopLat;
    private double leftBottomLon;
    private double leftBottomLat;
    //地理围栏范围
    private int range;

    //地理围栏区域展示 用去去过标记
    private int level = 0;
    //顺序 从 确定的 到 不确定的  用于地理围栏判断顺序 0=最前面 越大越靠后
    private int sort = -1;
    //是否触发地理围栏
    private boolean isIntoGeoFence = false;
    //是否触发语音播放 同一个点在有限时间内不能重复播放
    private boolean isSpeakingIn = false;
    //是否触发语音播放 这个点进入或是离开后 播放离开语音
    private boolean isSpeakingOut = false;


    /**
     * Null until setMarkType is called, and toString prints it through MarkType's own string form.
     */
    private MarkType markType;

    private boolean isMiddlePoint = false;
    /**
     * Held as an int rather than a boolean, so it reads 0 when never set and carries whatever
     * numeric code the source provides.
     */
    private int isMust; //必选点

    /**
     * The accessors below store and return values unchanged, with no validation.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypecode() {
        return typecode;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getAdname() {
        return adname;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRestaurantTag() {
        return restaurantTag;
    }

    public void setRestaurantTag(String restaurantTag) {
        this.restaurantTag = restaurantTag;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getOpentime() {
        return opentime;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    public String getShowtime() {
        return showtime;
    }

    public void setShowtime(String showtime) {
        this.showtime = showtime;
    }

    public double getRightTopLon() {
        return rightTopLon;
    }

    public void setRightTopLon(double rightTopLon) {
        this.rightTopLon = rightTopLon;
    }

    public double getRightToplat() {
        return rightToplat;
    }

    public void setRightToplat(double rightToplat) {
        this.rightToplat = rightToplat;
    }

    public double getRightBottomLon() {
        return rightBottomLon;
    }

    public void setRightBottomLon(double rightBottomLon) {
        this.rightBottomLon = rightBottomLon;
    }

    public double getRightBottomLat() {
        return rightBottomLat;
    }

    public void setRightBottomLat(double rightBottomLat) {
        this.rightBottomLat = rightBottomLat;
    }

    public double getLeftTopLon() {
        return leftTopLon;
    }

    public void setLeftTopLon(double leftTopLon) {
        this.leftTopLon = leftTopLon;
    }

    public double getLeftTopLat() {
        return leftTopLat;
    }

    public void setLeftTopLat(double leftTopLat) {
        this.leftTopLat = leftTopLat;
    }

    public double getLeftBottomLon() {
        return leftBottomLon;
    }

    public void setLeftBottomLon(double leftBottomLon) {
        this.leftBottomLon = leftBottomLon;
    }

    public double getLeftBottomLat() {
        return leftBottomLat;
    }

    public void setLeftBottomLat(double leftBottomLat) {
        this.leftBottomLat = leftBottomLat;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    /**
     * limitType and limitName have no initializer, so both stay null until set, unlike the
     * geofence state fields.
     */
    public void setLimitType(String limitType) {
        this.limitType = limitType;
    }

    public String getLimitType() {
        return limitType;
    }

    private String limitType;

    public void setLimitName(String limitName) {
        this.limitName = limitName;
    }

    public String getLimitName() {
        return limitName;
    }

    private String limitName;

    /**
     * Kept apart from showtime, and neither string is parsed or checked in this class.
     */
    public void setShowtimedetails(String showtimedetails) {
        this.showtimedetails = showtimedetails;
    }

    public String getShowtimedetails() {
        return showtimedetails;
    }

    private String showtimedetails;

    /**
     * Starts at 0, and only setLevel changes it.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public MarkType getMarkType() {
        return markType;
    }

    public void setMarkType(MarkType markType) {
        this.markType = markType;
    }

    /**
     * Starts false, and this class never flips it by itself. Whatever detects entering or leaving
     * the fence has to call setIntoGeoFence for both directions.
     */
    public boolean isIntoGeoFence() {
        return isIntoGeoFence;
    }

    public void setIntoGeoFence(boolean intoGeoFence) {
        isIntoGeoFence = intoGeoFence;
    }

    /**
     * isSpeakingIn and isSpeakingOut are independent flags that start false. Nothing here links
     * them or resets them after a time, so this class does not enforce the replay time limit the
     * field comment describes.
     */
    public boolean isSpeakingIn() {
        return isSpeakingIn;
    }

    public void setSpeakingIn(boolean speakingIn) {
        isSpeakingIn = speakingIn;
    }

    public boolean isSpeakingOut() {
        return isSpeakingOut;
    }

    public void setSpeakingOut(boolean speakingOut) {
        isSpeakingOut = speakingOut;
    }

    /**
     * Builds a new AMap LatLng on every call. No coordinate conversion is applied here, unlike
     * PointVo.getaMapLatLng.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    public boolean isMiddlePoint() {
        return isMiddlePoint;
    }

    public void setMiddlePoint(boolean middlePoint) {
        isMiddlePoint = middlePoint;
    }

    /**
     * Starts at -1, below the 0 the field comment names as the first position. A point whose sort
     * was never set can therefore be told apart from one placed first.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIsMust() {
        return isMust;
    }

    public void setIsMust(int isMust) {
        this.isMust = isMust;
    }

    /**
     * Joins field values in a fixed order. String fields are wrapped in single quotes and print as
     * 'null' when unset, while numbers, booleans and markType print bare. limitType, limitName and
     * showtimedetails are not included.
     */
    @Override
    public String toString() {
        return "SubScenicPointInfo{" +
                "id=" + id +
                ", scenicId=" + scenicId +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", typeName='" + typeName + '\'' +
                ", typecode='" + typecode + '\'' +
                ", lon=" + lon +
                ", lat=" + lat +
                ", pname='" + pname + '\'' +
                ", cityname='" + cityname + '\'' +
                ", adname='" + adname + '\'' +
                ", alias='" + alias + '\'' +
                ", address='" + address + '\'' +
                ", restaurantTag='" + restaurantTag + '\'' +
                ", intro='" + intro + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", tel='" + tel + '\'' +
                ", opentime='" + opentime + '\'' +
                ", showtime='" + showtime + '\'' +
                ", rightTopLon=" + rightTopLon +
                ", rightToplat=" + rightToplat +
                ", rightBottomLon=" + rightBottomLon +
                ", rightBottomLat=" + rightBottomLat +
                ", leftTopLon=" + leftTopLon +
                ", leftTopLat=" + leftTopLat +
                ", leftBottomLon=" + leftBottomLon +
                ", leftBottomLat=" + leftBottomLat +
                ", range=" + range +
                ", isMust=" + isMust +
                ", markType=" + markType +
                ", level=" + level +
                ", sort=" + sort +
                ", isIntoGeoFence=" + isIntoGeoFence +
                ", isSpeakingIn=" + isSpeakingIn +
                ", isSpeakingOut=" + isSpeakingOut +
                ", isMiddlePoint=" + isMiddlePoint +
                '}';
    }
}
