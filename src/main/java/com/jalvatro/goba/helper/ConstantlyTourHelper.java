/*
 * Keeps a tour line's points and walking routes for a scenic-area map, and drives the spoken
 * guidance as the user moves. init sorts every point by its type code into per-category lists, and
 * addMarker puts them on the map. setLinePoint builds the ordered line from route details and
 * calls addLine. addLine then requests one walking leg per consecutive pair through AMap
 * RouteSearch, chaining each request through a Handler and storing each WalkPath under its
 * starting point's id. On each location update, computeGeoFence uses those stored paths to
 * announce the next stop. A separate walking search tells the user about the nearest gate.
 */
package com.jalvatro.goba.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.jalvatro.goba.R;
import com.jalvatro.goba.activity.ConstantlyTourMapActivity;
import com.jalvatro.goba.model.EventBusTTSBean;
import com.jalvatro.goba.model.RouteLine;
import com.jalvatro.goba.model.SubScenicPointInfo;
import com.jalvatro.goba.type.MarkType;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.amap.AMapUtil;
import com.jalvatro.goba.util.amap.WalkRouteOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 导航线路检索逻辑
 */

public class ConstantlyTourHelper implements RouteSearch.OnRouteSearchListener {

    private Context context;
    private AMap aMap = null;
    private RouteSearch mRouteSearch;
    private ASRHelperBase asrHelperBase;
    /**
     * Ordered stops of the active line, filled by addLine; leg searches, geofencing and next-stop
     * lookups all index into this list.
     */
    private List<SubScenicPointInfo> currentLinePoint = new ArrayList<>();

    private List<SubScenicPointInfo> allPoint = new ArrayList<>();
    /**
     * Index of the leg whose walking route is being searched (from currentLinePoint[pointIndex] to
     * the next one); shared by searchRouteResult's callback and the chaining handler.
     */
    private int pointIndex = 0;
    private AMapOverlayHelper2 aMapOverlayHelper;
    /**
     * Holds type-0 and type-3 points; only these can become stops of a line in setLinePoint.
     */
    private List<SubScenicPointInfo> pointsInfo = new ArrayList<>();
    private List<SubScenicPointInfo> toiletPoints = new ArrayList<>();
    private List<SubScenicPointInfo> parkPoints = new ArrayList<>();
    private List<SubScenicPointInfo> gatePoints = new ArrayList<>();
    private List<SubScenicPointInfo> ticketPoints = new ArrayList<>();
    private List<SubScenicPointInfo> restaurantPonits = new ArrayList<>();
    private List<SubScenicPointInfo> hotelPonits = new ArrayList<>();
    private List<SubScenicPointInfo> tourBusPonits = new ArrayList<>();
    private List<SubScenicPointInfo> shoppingPoints = new ArrayList<>();
    private List<SubScenicPointInfo> cablewayPoints = new ArrayList<>();
    private List<SubScenicPointInfo> consultationPoints = new ArrayList<>();
    private List<SubScenicPointInfo> restPoints = new ArrayList<>();
    private List<SubScenicPointInfo> supervisePoints = new ArrayList<>();
    private List<SubScenicPointInfo> watchPoints = new ArrayList<>();
    /**
     * Points whose geofence was entered but not yet left. computeGeoFence adds only when it is
     * empty, so it holds at most one point through that method.
     */
    private List<SubScenicPointInfo> triggerPoints = new ArrayList<>();
    /**
     * Walking path of each leg, keyed by the id of the leg's starting point; the last stop has no
     * entry because no leg starts there.
     */
    private Map<Integer, WalkPath> walkPathMap = new HashMap<>();


    public ConstantlyTourHelper(Context context,
                                AMap aMap,
                                ASRHelperBase asrHelperBase,
                                AMapOverlayHelper2 aMapOverlayHelper) {
        this.context = context;
        this.aMap = aMap;
        this.asrHelperBase = asrHelperBase;
        this.aMapOverlayHelper = aMapOverlayHelper;
    }

    /**
     * The category lists are appended to and not cleared, so each call adds its points on top of
     * what earlier calls added. Codes without a case, such as 13, are kept in allPoint only.
     */
    public void init(List<SubScenicPointInfo> allPoint) {
        this.allPoint = allPoint;
        for (int i = 0; i < allPoint.size(); i++) {
            switch (allPoint.get(i).getType()) {
                case 0:
                    pointsInfo.add(allPoint.get(i));
                    break;
                case 1:
                    toiletPoints.add(allPoint.get(i));
                    break;
                case 2:
                    parkPoints.add(allPoint.get(i));
                    break;
                // Type 3 goes into both the scenic list and the gate list, so such a point can be
                // a line stop and also a gate candidate for nearest-gate searches.
                case 3:
                    pointsInfo.add(allPoint.get(i));
                    gatePoints.add(allPoint.get(i));
                    break;
                case 4:
                    ticketPoints.add(allPoint.get(i));
                    break;
                case 5:
                    restaurantPonits.add(allPoint.get(i));
                    break;
                case 6:
                    hotelPonits.add(allPoint.get(i));
                    break;
                case 7:
                    tourBusPonits.add(allPoint.get(i));
                    break;
                case 8:
                    shoppingPoints.add(allPoint.get(i));
                    break;
                case 9:
                    cablewayPoints.add(allPoint.get(i));
                    break;
                case 10:
                    consultationPoints.add(allPoint.get(i));
                    break;
                case 11:
                    restPoints.add(allPoint.get(i));
                    break;
                case 12:
                    supervisePoints.add(allPoint.get(i));
                    break;
                case 50:
                    watchPoints.add(allPoint.get(i));
                    break;
            }
        }
    }

    /**
     * Needs at least two points: the first leg reads index 1, and the nearest-gate search reads
     * the last point.
     */
    public void addLine(List<SubScenicPointInfo> currentLinePoints) {
        this.currentLinePoint = currentLinePoints;
        //初始化路线
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);
        aMapOverlayHelper.showMarkerByLevel(AMapOverlayHelper2.POINT_ON_LINE);
        pointIndex = 0;
        // Paths from a previous line are dropped before the chain restarts at leg 0; the later
        // legs are started one by one from the handler, not here.
        walkPathMap.clear();
        searchRouteResult(pointIndex);

        //查找线路终点最近的出入口
        nearestGateRouteSearch(currentLinePoint.get(currentLinePoint.size() - 1).getLatLng());
    }

    /**
     * Scenic points are processed before gates, so a type-3 point that sits in both lists ends
     * with MarkType.GATE. computeGeoFence's branch choice depends on that, so this should run
     * before any geofence checks.
     */
    public void addMarker() {
        addMarkPoint(pointsInfo, MarkType.SCENIC_POINT);
        addMarkPoint(toiletPoints, MarkType.TOILET);
        addMarkPoint(parkPoints, MarkType.PARK);
        addMarkPoint(gatePoints, MarkType.GATE);
        addMarkPoint(ticketPoints, MarkType.TICKET);
        addMarkPoint(restaurantPonits, MarkType.RESTAURANT);
        addMarkPoint(hotelPonits, MarkType.HOTEL);
        addMarkPoint(tourBusPonits, MarkType.TOUR_BUS);
        addMarkPoint(shoppingPoints, MarkType.SHOPPING);
        addMarkPoint(cablewayPoints, MarkType.CABLEWAY);
        addMarkPoint(consultationPoints, MarkType.CONSULTATION);
        addMarkPoint(restPoints, MarkType.REST);
        addMarkPoint(supervisePoints, MarkType.SUPERVISE);
        addMarkPoint(watchPoints, MarkType.WATCH);
    }

    /**
     * Picks one icon per category. WATCH and CABLEWAY have no branch, and scenic points with
     * isMust other than 0 or 1 fall through too, so these keep the default resource loaded first.
     */
    private void addMarkPoint(List<SubScenicPointInfo> points, MarkType markType) {
        for (int i = 0; i < points.size(); i++) {

            SubScenicPointInfo point = points.get(i);
            // The mark type set here is the one computeGeoFence later reads to decide between
            // geofence entry/exit handling and middle-point handling.
            point.setMarkType(markType);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pudongjingdian);
            if (markType.getValue() == MarkType.SCENIC_POINT.getValue()) {
                if (point.getIsMust() == 1) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.shuzibiwanjingdian);
                } else if (point.getIsMust() == 0) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pudongjingdian);
                }
            } else if (markType.getValue() == MarkType.TOILET.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.xishoujian);
            } else if (markType.getValue() == MarkType.PARK.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.tingchechang);
            } else if (markType.getValue() == MarkType.TICKET.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.shoupiaochu);
            } else if (markType.getValue() == MarkType.GATE.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.churukou);
            } else if (markType.getValue() == MarkType.RESTAURANT.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.canguan);
            } else if (markType.getValue() == MarkType.HOTEL.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.jiudian);
            } else if (markType.getValue() == MarkType.TOUR_BUS.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.guanguangchedian);
            } else if (markType.getValue() == MarkType.SHOPPING.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.gouwudian);
            } else if (markType.getValue() == MarkType.REST.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.xiuxidian_map);
            } else if (markType.getValue() == MarkType.SUPERVISE.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.guanlichu_map);
            } else if (markType.getValue() == MarkType.CONSULTATION.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.zixunzhongxin_map);
            }
            aMapOverlayHelper.addMarker(point, bitmapDescriptor);
        }
    }


    /**
     * Starts an asynchronous walking search for the leg from currentLinePoint[pointIndex] to
     * [pointIndex + 1]; the result comes back in onWalkRouteSearched, which moves on to the next
     * leg.
     */
    public void searchRouteResult(int pointIndex) {
        LatLonPoint fromPoint = new LatLonPoint(currentLinePoint.get(pointIndex).getLat(), currentLinePoint.get(pointIndex).getLon());
        LatLonPoint toPoint = new LatLonPoint(currentLinePoint.get(pointIndex + 1).getLat(), currentLinePoint.get(pointIndex + 1).getLon());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                fromPoint,
                toPoint);
        // 步行查询
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        mRouteSearch.calculateWalkRouteAsyn(query);
    }


    /**
     * Only walking searches are started by this class, so the bus, drive and ride callbacks have
     * nothing to handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * When true, the camera fit after the first leg result is skipped once, and the flag is then
     * consumed.
     */
    private boolean firstSetLine;

    public void setFirstSetLine(boolean firstSetLine) {
        this.firstSetLine = firstSetLine;
    }

    /**
     * Handles one leg result. On success it may draw the leg and, on leg 0, may fit the camera. It
     * stores the path, reports completion on the last leg, advances pointIndex and asks the
     * handler for the next leg. On any failure a toast is shown and nothing is stored, so later
     * legs are not searched.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    WalkPath walkPath = result.getPaths().get(0);
                    // Individual leg overlays are drawn only when setLinePolyline found no usable
                    // polyline in the line's point string.
                    if(!hasLinePolyline){
                        WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(context, aMap, walkPath,
                                result.getStartPos(),
                                result.getTargetPos());
                        walkRouteOverlay.addToMapNeedRemove();
                    }

                    // The camera is fitted to all stops only once per line, on the first leg's
                    // result.
                    if (pointIndex == 0) {
                        if (firstSetLine) {
                            firstSetLine = false;
                        } else {
                            List<LatLng> latLngs = new ArrayList<>();
                            for (SubScenicPointInfo subScenicPointInfo : currentLinePoint) {
                                latLngs.add(subScenicPointInfo.getLatLng());
                            }
                            aMapOverlayHelper.setProperCamera(latLngs);
                        }
                    }
                    if (pointIndex < currentLinePoint.size() - 1) {
                        walkPathMap.put(currentLinePoint.get(pointIndex).getId(), walkPath);
                    }
                    // With 4 stops the legs are 0→1, 1→2 and 2→3, so the finish fires when
                    // pointIndex is 2. A listener must be set by then, because it is called
                    // without a null check.
                    if (pointIndex == currentLinePoint.size() - 2) {  //线路搜索完成
                        searchRouteProgressListener.onFinish();
                    }
                    // Advancing before the message is sent makes the handler see the next leg
                    // index. With 4 stops it becomes 3 after the last leg, and the handler then
                    // stops.
                    pointIndex++;

                    handler.sendEmptyMessage(1);

                } else {
                    Toast.makeText(context, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "ERROR:errorCode," + errorCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Starts true so that leg overlays stay hidden unless setLinePolyline has run and found fewer
     * than two segments.
     */
    Polyline linePolyline;
    boolean hasLinePolyline = true;

    /**
     * Runs on the Looper of the thread that built this object. Each message starts the next leg
     * while a pair of stops remains, which keeps one route search in flight at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pointIndex < currentLinePoint.size() - 1) {
                searchRouteResult(pointIndex);
            }
        }
    };


    /**
     * 根据景点ID获取去下一个景点的路线和时间
     */
    public String getToNextPointDetailsById(int pointId) {
        // Builds and speaks a sentence naming the next stop, with the walking distance and time of
        // the leg from pointId. It also points the activity's navigation at that stop. It returns
        // null when no leg starts at pointId.
        StringBuffer stringBuffer = new StringBuffer();
        WalkPath mWalkPath = walkPathMap.get(pointId);
        String desc = null;
        // A missing path means pointId is not the start of any searched leg (for example the last
        // stop, or a leg whose search failed). In that case only the marker animation is stopped.
        if (mWalkPath != null) {
            String duration = AMapUtil.getFriendlyTime((int) mWalkPath.getDuration());
            String distance = AMapUtil.getFriendlyLength((int) mWalkPath.getDistance());
            stringBuffer.append("您好,下一个景点是,");
            SubScenicPointInfo sub = null;
            // Without a break the last point with a matching id is used; indexOf then gives the
            // first position equal to it.
            for (SubScenicPointInfo subScenicPointInfo : currentLinePoint) {
                if (subScenicPointInfo.getId() == pointId) {
                    sub = subScenicPointInfo;
                }
            }
            int i = currentLinePoint.indexOf(sub);
            nextPoint = currentLinePoint.get(i + 1);
            // context must be a ConstantlyTourMapActivity. Navigation is pointed at the next stop
            // here, and nextPoint is kept for the delayed handler.
            ConstantlyTourMapActivity constantlyTourMapActivity = (ConstantlyTourMapActivity) context;
            constantlyTourMapActivity.setEndPoint(new LatLng(currentLinePoint.get(i + 1).getLat(), currentLinePoint.get(i + 1).getLon()));
            constantlyTourMapActivity.setEndPointName(currentLinePoint.get(i + 1).getName());
            constantlyTourMapActivity.setNavigation(true);
            // Highlights the next stop's marker so the map matches the spoken sentence.
            aMapOverlayHelper.setNextPointMarker(currentLinePoint.get(i + 1).getId());
            if(i+1<currentLinePoint.size()){
                stringBuffer.append(currentLinePoint.get(i + 1).getName());
            }

            stringBuffer.append("。全程");
            stringBuffer.append(distance);
            stringBuffer.append(",大概需要");
            stringBuffer.append(duration);
            desc = stringBuffer.toString();
            if (desc != null && !desc.equals("")) {
                asrHelperBase.startSpeaking(desc);
            }

        } else {
            // No next leg to describe, so the highlight animation on the map is stopped instead.
            aMapOverlayHelper.stopMarkerAnimation();
        }
        return desc;
    }


    /**
     * Distance-to-coordinate lookup rebuilt on every getShortestPoint call. Points at exactly the
     * same float distance share one key, and the later one wins.
     */
    private Map<Float, LatLng> shortestPointMap;
    /**
     * Set by getToNextPointDetailsById and read by startActivityHandler after the middle-point
     * delay.
     */
    private SubScenicPointInfo nextPoint;

    /**
     * @return 查找离自己最近的点的坐标
     */
    public LatLng getShortestPoint(List<SubScenicPointInfo> list, LatLng start) {
        // Returns null for an empty list. Otherwise it returns the coordinate of the smallest
        // straight-line distance: for distances 120.5 and 40.2 the sorted list is [40.2, 120.5],
        // so the second point is returned.
        LatLng latLng = null;
        List<LatLng> latLngs = new ArrayList<>();
        List<Float> distanceList = new ArrayList<>();
        shortestPointMap = new HashMap<>();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                latLngs.add(new LatLng(list.get(i).getLat(),
                        list.get(i).getLon()));
            }
            for (int i = 0; i < latLngs.size(); i++) {
                // AMapUtils.calculateLineDistance gives the straight-line distance in metres, not
                // a walking distance.
                float distance = AMapUtils.calculateLineDistance(latLngs.get(i), start);
                shortestPointMap.put(distance, latLngs.get(i));
                distanceList.add(distance);
            }
            //距离排序
            Collections.sort(distanceList);
            //最近的LatLng
            latLng = shortestPointMap.get(distanceList.get(0));
            // Every point at the returned coordinate is flagged as a middle point, which makes it
            // eligible for the delayed next-stop announcement in computeGeoFence.
            for (SubScenicPointInfo subScenicPointInfo : list) {
                if (subScenicPointInfo.getLatLng().equals(latLng)) {
                    subScenicPointInfo.setMiddlePoint(true);
                }
            }
        }
        return latLng;
    }

    /**
     * Replaces any previous line polyline and decides hasLinePolyline from the '|'-separated
     * "lat,lon" list.
     */
    private void setLinePolyline(String points) {
        if (linePolyline != null) {
            linePolyline.remove();
        }
        hasLinePolyline = true;
        List<LatLng> latLngList = new ArrayList<>();
        // For "31.1,121.4|31.2,121.5" the split has 2 parts, so a polyline is drawn. A string with
        // a single pair gives 1 part, so hasLinePolyline becomes false and the leg overlays are
        // drawn instead.
        String[] split = points.split("\\|");
        if (split.length <= 1) {
            hasLinePolyline = false;
        } else {
            for (String s : split) {
                // Empty segments, such as the one a trailing '|' would create inside the string,
                // are skipped. Each remaining segment must hold two numbers separated by a comma.
                if (!s.equals("")) {
                    String[] split1 = s.split(",");
                    latLngList.add(new LatLng(
                            Double.parseDouble(split1[0]),
                            Double.parseDouble(split1[1])));
                }
            }
            linePolyline = aMap.addPolyline(new PolylineOptions()
                    .addAll(latLngList)
                    .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.xianlu_fangxiang))
                    .width(12));
        }

    }


    /**
     * Turns a RouteLine into the ordered list of scenic stops, then shows and searches it. With no
     * details it only shows a toast, and the current line stays as it was.
     */
    public void setLinePoint(RouteLine routeLine) {
        List<SubScenicPointInfo> subScenicPointInfos = new ArrayList<>();
        List<RouteLine.LineDetailsBean> lineDetailsBeans = routeLine.getLineDetails();
        if (lineDetailsBeans != null && lineDetailsBeans.size() > 0) {
            // Every scenic point first gets sort -1, so only points on this line end up with a
            // real sort value.
            for (SubScenicPointInfo pointInfo : pointsInfo) {
                pointInfo.setSort(-1);
            }

            // Details are keyed by their sort value, so two details with the same sort collapse
            // into the last one. For sorts 3, 1 and 2 the rebuilt order is 1, 2, 3.
            Map<Integer, RouteLine.LineDetailsBean> detailsBeanMap = new HashMap<>();
            List<Integer> detailsBeanSork = new ArrayList<>();
            for (int i = 0; i < lineDetailsBeans.size(); i++) {
                detailsBeanMap.put(lineDetailsBeans.get(i).getSort(), lineDetailsBeans.get(i));
                detailsBeanSork.add(lineDetailsBeans.get(i).getSort());
            }

            Collections.sort(detailsBeanSork);
            lineDetailsBeans.clear();
            for (int i = 0; i < detailsBeanSork.size(); i++) {
                lineDetailsBeans.add(detailsBeanMap.get(detailsBeanSork.get(i)));
            }

            // The outer loop follows the sorted details, so stops come out in line order. A
            // pointId that matches no scenic point is left out.
            for (int i = 0; i < lineDetailsBeans.size(); i++) {
                for (int j = 0; j < pointsInfo.size(); j++) {
                    if (pointsInfo.get(j).getId() == lineDetailsBeans.get(i).getPointId()) {
                        pointsInfo.get(j).setSort(lineDetailsBeans.get(i).getSort());
                        subScenicPointInfos.add(pointsInfo.get(j));
                    }
                }
            }
            aMapOverlayHelper.setPointLevel(subScenicPointInfos);
            // The first stop is highlighted as the target before any leg is searched; at least one
            // detail must match a scenic point for get(0).
            aMapOverlayHelper.setNextPointMarker(subScenicPointInfos.get(0).getId());
            // The polyline must be decided before addLine, because leg results read
            // hasLinePolyline to choose whether to draw overlays.
            setLinePolyline(routeLine.getPoints());
            addLine(subScenicPointInfos);
        } else {
            Toast.makeText(context, "对不起，暂时没有线路数据！", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * @return 查询对应的景点
     */
    public LatLng searchPoint(MarkType type, String name, LatLng currentPoint) {
        // Resolves a destination: a scenic point by name, a gate by exact name, otherwise the
        // nearest point of the requested category to currentPoint. WATCH and CABLEWAY have no
        // nearest branch, so they give null.
        LatLng endPoint = null;
        if (type == MarkType.SCENIC_POINT && name != null && pointsInfo.size() > 0) {
            for (SubScenicPointInfo pointInfo : pointsInfo) {
                // Matching is by containment: a phrase that includes a scenic point's name selects
                // the first such point in list order.
                if (name.contains(pointInfo.getName())) {
                    return endPoint = new LatLng(pointInfo.getLat(), pointInfo.getLon());
                }
            }
        }

        // If no gate name matches, control falls through to the nearest-gate search below,
        // provided currentPoint is given.
        if (type == MarkType.GATE && name != null && gatePoints.size() > 0) {
            for (SubScenicPointInfo gatePoint : gatePoints) {
                if (name.equals(gatePoint.getName())) {
                    return endPoint = new LatLng(gatePoint.getLat(), gatePoint.getLon());
                }
            }
        }

        if (type == MarkType.TOILET && currentPoint != null) {
            endPoint = getShortestPoint(toiletPoints, currentPoint);
        } else if (type == MarkType.PARK && currentPoint != null) {
            endPoint = getShortestPoint(parkPoints, currentPoint);
        } else if (type == MarkType.GATE && currentPoint != null) {
            endPoint = getShortestPoint(gatePoints, currentPoint);
        } else if (type == MarkType.TICKET && currentPoint != null) {
            endPoint = getShortestPoint(ticketPoints, currentPoint);
        } else if (type == MarkType.RESTAURANT && currentPoint != null) {
            endPoint = getShortestPoint(restaurantPonits, currentPoint);
        } else if (type == MarkType.HOTEL && currentPoint != null) {
            endPoint = getShortestPoint(hotelPonits, currentPoint);
        } else if (type == MarkType.TOUR_BUS && currentPoint != null) {
            endPoint = getShortestPoint(tourBusPonits, currentPoint);
        } else if (type == MarkType.SHOPPING && currentPoint != null) {
            endPoint = getShortestPoint(shoppingPoints, currentPoint);
        } else if (type == MarkType.CONSULTATION && currentPoint != null) {
            endPoint = getShortestPoint(consultationPoints, currentPoint);
        } else if (type == MarkType.SUPERVISE && currentPoint != null) {
            endPoint = getShortestPoint(supervisePoints, currentPoint);
        } else if (type == MarkType.REST && currentPoint != null) {
            endPoint = getShortestPoint(restPoints, currentPoint);
        }
        return endPoint;
    }

    /**
     * Fires 15 seconds after a middle point is reached. It announces and navigates to nextPoint,
     * which is whatever getToNextPointDetailsById stored last; with none stored it does nothing.
     */
    private Handler startActivityHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (nextPoint != null) {
                EventBus.getDefault().post(new EventBusTTSBean(false));
                asrHelperBase.startSpeaking("您好，现在带您去下一个子景点，" + nextPoint.getName());
                ConstantlyTourMapActivity constantlyTourMapActivity = (ConstantlyTourMapActivity) context;
                constantlyTourMapActivity.setEndPoint(nextPoint.getLatLng());
                constantlyTourMapActivity.setEndPointName(nextPoint.getName());
                constantlyTourMapActivity.setNavigation(true);
            }
        }
    };

    /**
     * @param location 计算用户进入或者离开地理围栏的范围
     * @return 返回触发围栏的点, 触发围栏的只有出入口和景点
     */
    public SubScenicPointInfo computeGeoFence(LatLng location) {
        // Checks each stop against location. Scenic and gate stops get entry and exit handling,
        // and other stops flagged as middle points get a delayed handover. It returns a stop only
        // on the first call after its entry, and null otherwise.
        if (currentLinePoint != null && currentLinePoint.size() > 0) {
            for (SubScenicPointInfo pointInfo : currentLinePoint) {
                LatLng latLng = new LatLng(pointInfo.getLat(), pointInfo.getLon());
                float distance = AMapUtils.calculateLineDistance(location, latLng);
                if (pointInfo.getMarkType() == MarkType.SCENIC_POINT || pointInfo.getMarkType() == MarkType.GATE) {
                    if (!pointInfo.isIntoGeoFence()) {
                        // Entry is recorded only while no other stop is triggered, so overlapping
                        // fences yield one active stop at a time.
                        if (distance <= pointInfo.getRange() && triggerPoints.size() == 0) {
                            pointInfo.setIntoGeoFence(true);
                            triggerPoints.add(pointInfo);
                        }
                    } else if (pointInfo.isIntoGeoFence() && distance > pointInfo.getRange() && !pointInfo.isSpeakingOut()) {
                        aMapOverlayHelper.updateMarkerIconIntoGeoFence();
                        pointInfo.setSpeakingOut(true);
                        triggerPoints.clear();
                        getToNextPointDetailsById(pointInfo.getId());
                    }
                } else {
                    // The flag is cleared first so that later updates inside the same range do not
                    // queue more delayed messages.
                    if (pointInfo.isMiddlePoint() && distance <= pointInfo.getRange()) {
                        pointInfo.setMiddlePoint(false);
                        startActivityHandler.sendEmptyMessageDelayed(1, 15 * 1000);
                    }
                }
            }
        }
        SubScenicPointInfo subScenicPointInfo = null;
        // speakingIn makes sure each entered stop is returned to the caller once, on the first
        // update after entry.
        if (triggerPoints.size() > 0 && !triggerPoints.get(0).isSpeakingIn()) {
            triggerPoints.get(0).setSpeakingIn(true);
            EventBus.getDefault().post(new EventBusTTSBean(false));
            subScenicPointInfo = triggerPoints.get(0);
        }
        return subScenicPointInfo;
    }

    /**
     * Gives an empty string, not null, when no stop is currently triggered.
     */
    public String getCurrentGeoFencePointName() {
        String firstName = "";
        if (triggerPoints.size() > 0) {
            firstName = triggerPoints.get(0).getName();
        }
        return firstName;
    }

    /**
     * Has to be called before the last leg's result arrives, since onWalkRouteSearched calls
     * onFinish directly.
     */
    public void setSearchRouteProgressListener(SearchRouteProgressListener searchRouteProgressListener) {
        this.searchRouteProgressListener = searchRouteProgressListener;
    }

    private SearchRouteProgressListener searchRouteProgressListener = null;

    public interface SearchRouteProgressListener {
        void onFinish();
    }

    public List<SubScenicPointInfo> getAllPoint() {
        return allPoint;
    }

    /**
     * Only replaces the list; the category lists filled by init are left as they were.
     */
    public void setAllPoint(List<SubScenicPointInfo> allPoint) {
        this.allPoint = allPoint;
    }

    public List<SubScenicPointInfo> getCurrentLinePoint() {
        return currentLinePoint;
    }

    /**
     * Index into gatePoints of the gate chosen by the last nearest-gate search; -1 until a gate is
     * found.
     */
    private int Nearest_Gate_Number = -1 ;//获得最近出入口的序号
    private String Nearest_Gate_Message;//获得连接出入口的文字
    private String Endpoint_Nearest_Gate_Message;//游览终点到最近出入口的文字
    private StringBuffer Nearest_Gate_StringBuffer;
    private boolean isEndpointSearch;
    private WalkPath Nearest_Gate_WalkPath;
    /**
     * Finds the gate closest in straight-line distance to currentPoint and asks for a walking
     * route to it. The sentence is stored asynchronously: it goes into the end-point message when
     * currentPoint equals the last stop, and into the general message otherwise.
     */
    public void nearestGateRouteSearch(LatLng currentPoint) {

        //判断是否是最后一个点
        isEndpointSearch = currentPoint.equals(currentLinePoint.get(currentLinePoint.size()-1).getLatLng());
        // A new buffer per call, so each result sentence is built from empty before the callback
        // appends to it.
        Nearest_Gate_StringBuffer = new StringBuffer();

        //查找最短距离的坐标
        LatLng nearestGate = this.getShortestPoint(gatePoints, currentPoint);

        //通过坐标获取序号
        for (int i = 0; i < gatePoints.size(); i++) {
            // The index is found by matching the coordinate that getShortestPoint returned, so the
            // first gate at that coordinate is used.
            if (gatePoints.get(i).getLatLng().equals(nearestGate)){
                Nearest_Gate_Number = i;
                break;
            }
        }
        // Only reached when no gate has been found yet, for example when gatePoints is empty and
        // getShortestPoint returned null.
        if (Nearest_Gate_Number == -1 ){
            Toast.makeText(context, "获取最近出入口信息失败", Toast.LENGTH_SHORT).show();
            return;
        }

        LatLonPoint fromPoint = new LatLonPoint(currentPoint.latitude,currentPoint.longitude);
        LatLonPoint toPoint = new LatLonPoint(nearestGate.latitude,nearestGate.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromPoint,toPoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        // Uses its own RouteSearch and listener, so this result does not enter the leg chain of
        // onWalkRouteSearched or disturb pointIndex.
        RouteSearch gateRouteSearch = new RouteSearch(context);
        gateRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getPaths() != null) {
                        if (result.getPaths().size() > 0) {
                            Nearest_Gate_WalkPath = result.getPaths().get(0);
                            String duration = AMapUtil.getFriendlyTime((int) Nearest_Gate_WalkPath.getDuration());
                            String distance = AMapUtil.getFriendlyLength((int) Nearest_Gate_WalkPath.getDistance());

                            Nearest_Gate_StringBuffer.append("离这里最近的大门是:");
                            Nearest_Gate_StringBuffer.append(gatePoints.get(Nearest_Gate_Number).getName());
                            Nearest_Gate_StringBuffer.append(",距离这里");
                            Nearest_Gate_StringBuffer.append(distance);
                            Nearest_Gate_StringBuffer.append(",走路过去大概需要");
                            Nearest_Gate_StringBuffer.append(duration);

                            // The flag is read when the result arrives, so it reflects the most
                            // recent call to this method.
                            if (isEndpointSearch){
                                Endpoint_Nearest_Gate_Message = Nearest_Gate_StringBuffer.toString();
                            }else {
                                Nearest_Gate_Message = Nearest_Gate_StringBuffer.toString();
                            }

                        } else {
                            Toast.makeText(context, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "ERROR:errorCode," + errorCode, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        });

        gateRouteSearch.calculateWalkRouteAsyn(query);
    }

    /**
     * Null until a nearest-gate search from a point other than the line's end has completed.
     */
    public String getNearestGateMessage() {
        return Nearest_Gate_Message;
    }

    /**
     * Null until the search that addLine starts for the line's last stop has completed.
     */
    public String getEndpointNearestGateMessage() {
        return Endpoint_Nearest_Gate_Message;
    }
}
