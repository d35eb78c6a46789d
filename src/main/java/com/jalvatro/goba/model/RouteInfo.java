/*
 * Holds an ordered list of recorded route points and derives summaries from it: coordinates, total
 * kilometres, elapsed minutes, bounding-box centre and first point. getDistance sums getPointDis,
 * a haversine formula on Baidu LatLng values, over consecutive pairs. The list is created in the
 * constructor and grows only through AddPoint. getPointlist returns that same list, so changes
 * made through it affect every later result.
 */
package com.jalvatro.goba.model;

import com.baidu.mapapi.model.LatLng;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RouteInfo {

    private List<PointInfo> lsPoints; //保存路由点
    public boolean isWc; //是否WC点
    public int tag = 0;


    private String id;
    //规划失败判断 0的时候 规划失败
    private int isOK = 0;


    private String title = "";
    private String pic = "";

    public void AddPoint(PointInfo point) {
        lsPoints.add(point);
    }

    public List<PointInfo> getPointlist() {
        return lsPoints;
    }

    public List<LatLng> getPoints() {
        List<LatLng> ls = new ArrayList<LatLng>();
        for (int i = 0; i < lsPoints.size(); i++) {
            ls.add(lsPoints.get(i).getLatLng());
        }
        return ls;
    }

    public RouteInfo() {
        lsPoints = new ArrayList<PointInfo>();
        isOK = 0;
        title = "";
        pic = "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * 角度转弧度
     **/
    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    // / <summary>
    // / 计算两点位置的距离，返回两点的距离，单位 公里或千米
    // / </summary>
    // / <param name="A">第一点</param>
    // / <param name="B">第二点</param>
    // / <returns>返回两点的距离，单位：千米</returns>
    private final double EARTH_RADIUS = 6378137.0;

    /**
     * Haversine distance with EARTH_RADIUS in metres, rounded to four decimals in metres before
     * dividing by 1000. Example: two points 0.01 degrees of latitude apart on one meridian give a
     * = 0.00017453 rad, s = 1113.1949 m, returned as 1.1131949 km.
     */
    public double getPointDis(LatLng A, LatLng B) {
        double lng1 = A.longitude;
        double lat1 = A.latitude;
        double lng2 = B.longitude;
        double lat2 = B.latitude;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = (rad(lng1) - rad(lng2));
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s / 1000;//返回千米
    }

    /**
     * Adds getPointDis for each consecutive pair, then rounds half-up to two decimals. With fewer
     * than two points the loop never runs and 0 is returned. Example: three points 0.01 degrees of
     * latitude apart give 1.1131949 + 1.1131949 = 2.2263898, returned as 2.23.
     */
    public double getDistance() {
        double km = 0;
        int len = this.getPoints().size();
        if (len < 1) {
            km = 0;
        } else {
            LatLng tmpA = new LatLng(lsPoints.get(0).getLatLng().latitude, lsPoints.get(0).getLatLng().longitude);
            LatLng tmpB;
            double tmp;
            for (int i = 1; i < len; i++) {
                tmpB = new LatLng(lsPoints.get(i).getLatLng().latitude, lsPoints.get(i).getLatLng().longitude);
                tmp = this.getPointDis(tmpA, tmpB);
                km += tmp;
                tmpA = new LatLng(lsPoints.get(i).getLatLng().latitude, lsPoints.get(i).getLatLng().longitude);
            }
            BigDecimal b = new BigDecimal(km);
            km = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return km;
    }

    //获取路线使用时间（分钟）
    public int getUseTime() {
        int minutes = 0;
        int len = this.getPoints().size();
        if (len < 1) {
            return 0;
        } else {
            long d1 = lsPoints.get(0).getAddTime();
            long d2 = lsPoints.get(len - 1).getAddTime();
            long diff = d2 - d1;
            // diff / 1000 / 60 is long integer division, so the partial minute is dropped before
            // Math.round sees it: 150000 ms gives 2. A single point gives 0.
            minutes = Math.round(diff / 1000 / 60);
        }
        return minutes;
    }

    //获取路线的第一个点
    public LatLng getNearNode(LatLng latlng) {
        // Returns the first stored point's coordinates, or null when no point has been added.
        int len = lsPoints.size();
        LatLng point;
        if (len < 1) {
            point = null;
        } else {
            point = lsPoints.get(0).getLatLng();
        }
        return point;
    }

    /**
     * Centre of the bounding box, not the average of the points. Example: latitudes 30.0, 30.2 and
     * 30.1 give min 30.0 and max 30.2, so the centre latitude is 30.1, and longitude works the
     * same way. Returns null for an empty route.
     */
    public LatLng getCenterLatLng() {
        int len = lsPoints.size();
        LatLng point;
        if (len == 0) {
            point = null;
        } else {
            double minLatitude = lsPoints.get(0).getLatLng().latitude;
            double maxLatitude = lsPoints.get(0).getLatLng().latitude;
            double minLongitude = lsPoints.get(0).getLatLng().longitude;
            double maxLongitude = lsPoints.get(0).getLatLng().longitude;
            for (int i = 1; i < len; i++) {
                if (minLatitude > lsPoints.get(i).getLatLng().latitude) {
                    minLatitude = lsPoints.get(i).getLatLng().latitude;
                }
                if (maxLatitude < lsPoints.get(i).getLatLng().latitude) {
                    maxLatitude = lsPoints.get(i).getLatLng().latitude;
                }
                if (minLongitude > lsPoints.get(i).getLatLng().longitude) {
                    minLongitude = lsPoints.get(i).getLatLng().longitude;
                }
                if (maxLongitude < lsPoints.get(i).getLatLng().longitude) {
                    maxLongitude = lsPoints.get(i).getLatLng().longitude;
                }
            }
            double perLatitude = (minLatitude + maxLatitude) / 2;
            double perLongitude = (minLongitude + maxLongitude) / 2;
            point = new LatLng(perLatitude, perLongitude);
        }
        return point;
    }

    public int getSize() {
        return lsPoints.size();
    }

    public int getIsOK() {
        return isOK;
    }

    public void setIsOK(int isOK) {
        this.isOK = isOK;
    }

    /**
     * Returns tag, which starts at 0. equals is not overridden, so routes still compare by
     * identity, and routes with equal tags only share a hash bucket.
     */
    @Override
    public int hashCode() {
        return tag;
    }
}
