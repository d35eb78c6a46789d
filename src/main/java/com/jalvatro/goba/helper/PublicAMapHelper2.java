/*
 * Builds and animates walking tours on an AMap map from a flat list of scenic-site points. init
 * sorts points into per-category lists by their numeric type, and addMarker places one
 * icon-bearing marker per point through AMapOverlayHelper2. setLinePoint orders a route's stops
 * and hands them to addLine, which starts a chain of asynchronous walk-route searches: each result
 * in onWalkRouteSearched is stored in routeList and posts a message whose handler requests the
 * next pair of stops. In POINT_TO_POINT mode a single search from the current position to a chosen
 * facility replaces pointToPointList instead. startMove then animates a SmoothMoveMarker along the
 * selected path and reports progress to OnMarkerMoveListener.
 */
package com.jalvatro.goba.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.jalvatro.goba.R;
import com.jalvatro.goba.model.RouteLine;
import com.jalvatro.goba.model.SubScenicPointInfo;
import com.jalvatro.goba.type.MarkType;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.amap.AMapServicesUtil;
import com.jalvatro.goba.util.amap.WalkRouteOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own RouteSearch listener, so every walk search issued through mRouteSearch, whether
 * for a line segment or a point-to-point query, ends in onWalkRouteSearched, and searchRouteType
 * decides which of the two it fills.
 */
public class PublicAMapHelper2 implements RouteSearch.OnRouteSearchListener {
    private Context context;
    private AMap aMap =null;
    private ASRHelperBase asrHelperBase;
    private AMapOverlayHelper2 aMapOverlayHelper;     //叠加物处理
    private SmoothMoveMarker smoothMarker;            //平滑移动marker
    /**
     * Stops of the active line in visiting order; searchRouteResult(i) plans the walk from entry i
     * to entry i+1.
     */
    private List<SubScenicPointInfo> currentLinePoints = new ArrayList<>();
    private RouteSearch mRouteSearch;                //搜索
    private List<SubScenicPointInfo> allPoint = new ArrayList<>();
    /**
     * Index of the segment whose search is pending; it only grows while a line chain runs and is
     * reset to 0 by addLine.
     */
    private int pointIndex=0;                       //当前点的下标
    /**
     * One walk path per consecutive stop pair, so a line of n stops ends with n-1 entries once
     * every search has succeeded.
     */
    private List<List<LatLng>> routeList=new ArrayList<List<LatLng>>();     //存放路径动画数据
    /**
     * Which routeList entry startMove animates; the move listener advances it and wraps it to 0
     * after the last segment.
     */
    private int routeIndex=0;                      //当前路线的下标
    private OnMarkerMoveListener onMarkerMoveListener=null;                //marker动画监听
    private List<SubScenicPointInfo> pointsInfo = new ArrayList<>();//景点列表
    private List<SubScenicPointInfo> toiletPoints =new ArrayList<>();     //旅客公共卫生间列表
    private List<SubScenicPointInfo> parkPoints =new ArrayList<>();       //公共停车场列表
    private List<SubScenicPointInfo> gatePoints =new ArrayList<>();       //大门列表
    private List<SubScenicPointInfo> ticketPoints =new ArrayList<>();     //售票处列表
    private List<SubScenicPointInfo> restaurantPonits =new ArrayList<>();  //餐馆列表
    private List<SubScenicPointInfo> hotelPonits =new ArrayList<>();       //酒店列表
    private List<SubScenicPointInfo> tourBusPonits =new ArrayList<>();     //观光车点列表
    private List<SubScenicPointInfo> shoppingPoints =new ArrayList<>();    //购物点列表
    private List<SubScenicPointInfo> cablewayPoints =new ArrayList<>();    //缆车点列表
    private List<SubScenicPointInfo> consultationPoints =new ArrayList<>();   //咨询点列表
    private List<SubScenicPointInfo> restPoints =new ArrayList<>();        //休息点列表
    private List<SubScenicPointInfo> supervisePoints =new ArrayList<>();   //管理处列表
    private List<SubScenicPointInfo> watchPoints =new ArrayList<>();     //服务点列表
    /**
     * LINE and POINT_TO_POINT are the two values compared against searchRouteType throughout the
     * class.
     */
    public static int LINE = 0x001;
    public static int POINT_TO_POINT = 0x002;
    private int searchRouteType = LINE;      //区分当前搜索路径的类型，可能是某条线路的路径返回也可能是指定起始点的路径返回
    private int searchBuildType = -1;       //哪种建筑路径规划
    private LatLng currentPosition;          //当前定位点
    /**
     * Before any point-to-point search this holds the first stop of each line passed to addLine; a
     * successful point-to-point search replaces its whole contents with the found path.
     */
    private List<LatLng> pointToPointList = new ArrayList<>();   //指定点到点路线规划列表
    private SearchRouteProgressListener searchRouteProgressListener = null;
    /**
     * Set by addLine so the first walk result of a new line clears the segments left from the
     * previous line before its own are added.
     */
    private boolean isNextLine = false;   //是否开始下一条路线了
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the helper. The message code is ignored; any message only continues the segment chain.
     */
    private Handler  handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // pointIndex was already advanced for the result just stored; stopping at size-1 means
            // the last stop never becomes a start point. For 4 stops, searches run for indices 0,
            // 1 and 2, then the chain ends.
            if(pointIndex < currentLinePoints.size()-1){
                searchRouteResult(pointIndex);
            }

        }
    };

    public PublicAMapHelper2(Context context, AMap aMap, ASRHelperBase asrHelper, AMapOverlayHelper2 aMapOverlayHelper) {
        this.context = context;
        this.aMap = aMap;
        this.asrHelperBase = asrHelper;
        this.aMapOverlayHelper = aMapOverlayHelper;
    }

    /**
     * Keeps a reference to the caller's list rather than copying it, then files each point by
     * getType(). Type 3 goes into both pointsInfo and gatePoints, so gates also count as scenic
     * points for line matching and name search; types not listed here are kept only in allPoint.
     */
    public void init(List<SubScenicPointInfo> subScenicPointInfoList){
            allPoint=subScenicPointInfoList;
        for(int i=0;i<allPoint.size();i++){
            switch (allPoint.get(i).getType()){
                //景点
                case 0:
                    pointsInfo.add(allPoint.get(i));
                    break;
                //厕所
                case 1:
                    toiletPoints.add(allPoint.get(i));
                    break;
                //停车场
                case 2:
                    parkPoints.add(allPoint.get(i));
                    break;
                //大门
                case 3:
                    pointsInfo.add(allPoint.get(i));
                    gatePoints.add(allPoint.get(i));
                    break;
                //售票处
                case 4:
                    ticketPoints.add(allPoint.get(i));
                    break;
                //餐馆
                case 5:
                    restaurantPonits.add(allPoint.get(i));
                    break;
                //酒店
                case 6:
                    hotelPonits.add(allPoint.get(i));
                    break;
                //观光车点
                case 7:
                    tourBusPonits.add(allPoint.get(i));
                    break;
                //购物点
                case 8:
                    shoppingPoints.add(allPoint.get(i));
                    break;
                //缆车点
                case 9:
                    cablewayPoints.add(allPoint.get(i));
                    break;
                //咨询中心点
                case 10:
                    consultationPoints.add(allPoint.get(i));
                    break;
                //休息点
                case 11:
                    restPoints.add(allPoint.get(i));
                    break;
                //管理点
                case 12:
                    supervisePoints.add(allPoint.get(i));
                    break;
                //服务点
                case 50:
                    watchPoints.add(allPoint.get(i));
                    break;
                default:
                    break;
            }
            // Runs once per point inside the loop, so smoothMarker holds the instance from the
            // final pass, and it stays null when the list is empty.
            smoothMarker = new SmoothMoveMarker(aMap);
        }
    }

    /**
     * 设置当前线路坐标点并设置marker
     */
    public void setLinePoint(final RouteLine routeLine){
        // Collects the scenic points that match the route's details, in ascending sort order.
        List<SubScenicPointInfo> lines=new ArrayList<>();
        List<RouteLine.LineDetailsBean> line = routeLine.getLineDetails();
        if(line == null || line.size() <= 0){
            Toast.makeText(context,"对不起，暂时没有线路数据！",Toast.LENGTH_LONG).show();
            return;
        }
        // Clears every scenic point's sort to -1 so points left off this route do not keep the
        // order from an earlier route.
        for (int i = 0; i < pointsInfo.size(); i++) {
            pointsInfo.get(i).setSort(-1);
        }
        //按序号排序
        Map<Integer, RouteLine.LineDetailsBean> map = new HashMap<>();
        List<Integer> sorts = new ArrayList<>();
        for (int i = 0; i < line.size(); i++) {
            map.put(line.get(i).getSort(), line.get(i));
            sorts.add(line.get(i).getSort());
        }
        Collections.sort(sorts);
        // Clears and refills the list returned by getLineDetails, so whoever holds that same list
        // sees it in the new order.
        line.clear();
        for (int i = 0; i < sorts.size(); i++) {
            line.add(map.get(sorts.get(i)));
        }
        //可用列表
        for (int i = 0; i <line.size() ; i++) {
            for (int j = 0; j <pointsInfo.size() ; j++) {
                if(pointsInfo.get(j).getId() == line.get(i).getPointId()){
                    pointsInfo.get(j).setSort(line.get(i).getSort());
                    lines.add(pointsInfo.get(j));
                }
            }
        }
        // Tags the overlay levels, draws the route's own polyline, then starts the walk-route
        // chain; addLine needs lines to hold at least one point.
        aMapOverlayHelper.setPointLevel(lines);
        setLinePolyline(routeLine.getPoints());
        addLine(lines);
    }

    /**
     * When true, the first walk result of the next line skips fitting the camera to the line;
     * onWalkRouteSearched clears it once used.
     */
    private boolean firstSetLine; //首次画线时不调整镜头
    public void setFirstSetLine(boolean firstSetLine) {
        this.firstSetLine = firstSetLine;
    }

    Polyline linePolyline; //线路折线

    /**
     * Parses pipe-separated "first,second" pairs, the first number being used as latitude and the
     * second as longitude. "30.1,120.2|30.3,120.4" gives two LatLngs. The old polyline is removed
     * first in every case.
     */
    private void setLinePolyline(String points){
        if(linePolyline!=null){
            linePolyline.remove();
        }
        List<LatLng> list=new ArrayList<>();
        String[] line = points.split("\\|");
        // A string with no '|' splits into one piece, so nothing is drawn and onWalkRouteSearched
        // draws the walk overlays instead.
        if(line.length<=1){
            hasLinePolyline=false;
        }else{
            for(String l : line){
                // Skips empty pieces, such as the one left by a trailing '|'.
                if(!l.equals("")){
                    String[] xy = l.split(",");
                    list.add(new LatLng(Double.parseDouble(xy[0]),Double.parseDouble(xy[1])));
                }
            }
            // Draws the parsed points 12 pixels wide with a custom texture resource.
            linePolyline=aMap.addPolyline(new PolylineOptions().addAll(list).setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.xianlu_fangxiang)).width(12));
        }
    }

    /**
     * Read by onWalkRouteSearched to decide whether the searched walk paths must also be drawn.
     */
    boolean hasLinePolyline =true;  //线路数据是否能画出折线
    /**
     * 添加指定线路
     * @param lineData
     */
    public void addLine(List<SubScenicPointInfo> lineData){

        // Keeps a reference to the caller's list; searchRouteResult, getplanPoint and the
        // start-point fallbacks all read it later.
        currentLinePoints=lineData;
        pointToPointList.add(lineData.get(0).getLatLng()); //将首个点加入点到点列表
        // A fresh RouteSearch is made for each line; the point-to-point searches reuse it, so
        // addLine must run before either startSearchPoint overload.
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);
        aMapOverlayHelper.showMarkerByLevel(AMapOverlayHelper2.POINT_ON_LINE);
        pointIndex=0;
        isNextLine = true;
        routeIndex = 0;
        // Replaces the moving marker so no motion from the previous line carries over.
        smoothMarker.destroy();
        smoothMarker = new SmoothMoveMarker(aMap);
        searchRouteResult(0);  //起点
    }

    /**
     * 添加地图marker*/
    public void addMarker(){
        // Each category list receives a MarkType here, which addMarkPoint writes onto every point;
        // gate points are also in pointsInfo, so each gate is passed twice, first as SCENIC_POINT
        // and then as GATE.
        addMarkPoint(pointsInfo, MarkType.SCENIC_POINT);
        addMarkPoint(toiletPoints,MarkType.TOILET);
        addMarkPoint(parkPoints,MarkType.PARK);
        addMarkPoint(gatePoints,MarkType.GATE);
        addMarkPoint(ticketPoints,MarkType.TICKET);
        addMarkPoint(restaurantPonits,MarkType.RESTAURANT);
        addMarkPoint(hotelPonits,MarkType.HOTEL);
        addMarkPoint(tourBusPonits,MarkType.TOUR_BUS);
        addMarkPoint(shoppingPoints,MarkType.SHOPPING);
        addMarkPoint(cablewayPoints,MarkType.CABLEWAY);
        addMarkPoint(consultationPoints,MarkType.CONSULTATION);
        addMarkPoint(restPoints,MarkType.REST);
        addMarkPoint(supervisePoints,MarkType.SUPERVISE);
        addMarkPoint(watchPoints,MarkType.WATCH);
    }

    /**
     * 地图添加Marker
     * @param pointsInfo
     * @param markerType
     */
    private void addMarkPoint(List<SubScenicPointInfo> pointsInfo, MarkType markerType){
        BitmapDescriptor bitmap;
        for(int i = 0; i < pointsInfo.size(); i++){
            SubScenicPointInfo pointInfo=pointsInfo.get(i);
            pointInfo.setMarkType(markerType);
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pudongjingdian);
            if(markerType.getValue() == MarkType.SCENIC_POINT.getValue()){
                if(pointInfo.getIsMust() == 1){
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.shuzibiwanjingdian);
                }else if(pointInfo.getIsMust() == 0){
                    bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pudongjingdian);
                }
            }else if(markerType.getValue() == MarkType.TOILET.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.xishoujian);
            }else if(markerType.getValue() == MarkType.PARK.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.tingchechang);
            }else if(markerType.getValue() == MarkType.TICKET.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.shoupiaochu);
            }else if(markerType.getValue() == MarkType.GATE.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.churukou);
            }else if(markerType.getValue() == MarkType.RESTAURANT.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.canguan);
            }else if(markerType.getValue() == MarkType.HOTEL.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.jiudian);
            }else if(markerType.getValue() == MarkType.TOUR_BUS.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.guanguangchedian);
            }else if(markerType.getValue() == MarkType.SHOPPING.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.gouwudian);
            }else if(markerType.getValue() == MarkType.REST.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.xiuxidian_map);
            }else if(markerType.getValue() == MarkType.SUPERVISE.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.guanlichu_map);
            }else if(markerType.getValue() == MarkType.CONSULTATION.getValue()){
                bitmap = BitmapDescriptorFactory.fromResource(R.drawable.zixunzhongxin_map);
            }
            aMapOverlayHelper.addMarker(pointInfo,bitmap);
        }
    }

    /**
     * 查询指定两个点的路径（可以传相应的参数）
     */
    public void searchRouteResult(int index){
        LatLonPoint start = new LatLonPoint(currentLinePoints.get(index).getLat(),currentLinePoints.get(index).getLon());
        LatLonPoint end = new LatLonPoint(currentLinePoints.get(index+1).getLat(),currentLinePoints.get(index+1).getLon());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        mRouteSearch.calculateWalkRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().size() > 0) {
                    // Only the first path offered by the search is used.
                    final WalkPath walkPath = walkRouteResult.getPaths().get(0);
                    if(!hasLinePolyline){
                        WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                                context, aMap, walkPath,
                                walkRouteResult.getStartPos(),
                                walkRouteResult.getTargetPos());
                        walkRouteOverlay.addToMapNeedRemove();
                    }
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                            context, aMap, walkPath,
                            walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                    walkRouteOverlay.addToMapNeedRemove();
                    List<LatLng> list;
                    // Fits the camera to the whole line only on the first segment's result, and
                    // only when firstSetLine has not asked to skip it.
                    if(pointIndex == 0){
                        if(firstSetLine){
                            firstSetLine=false;
                        }else{
                            list = new ArrayList<>();
                            for (SubScenicPointInfo point : currentLinePoints) {
                                list.add(point.getLatLng());
                            }
                            aMapOverlayHelper.setProperCamera(list);
                        }
                    }
                    // The animation path is the start position, then every step's polyline points
                    // in order, then the target position, so a path with 2 steps of 5 points each
                    // gives 12 LatLngs.
                    list = new ArrayList<>();
                    List<WalkStep> walkSteps=walkPath.getSteps();
                    list.add(new LatLng(walkRouteResult.getStartPos().getLatitude(), walkRouteResult.getStartPos().getLongitude()));
                    for (int i = 0; i < walkSteps.size() ; i++) {
                        WalkStep walkStep=walkSteps.get(i);
                        for (int j = 0; j < walkStep.getPolyline().size(); j++) {
                            list.add(AMapServicesUtil.convertToLatLng(walkStep.getPolyline().get(j)));
                        }
                    }
                    list.add(new LatLng(walkRouteResult.getTargetPos().getLatitude(), walkRouteResult.getTargetPos().getLongitude()));
                    // Line mode: the first result after addLine clears old segments, then the path
                    // is appended and the handler requests the next pair.
                    if(searchRouteType == LINE){
                        if(isNextLine){
                            isNextLine = false;
                            routeList.clear();
                        }
                        routeList.add(list);
                        pointIndex++;
                        handler.sendEmptyMessage(1);
                    }
                    // Point-to-point mode keeps only the newest path and notifies the progress
                    // listener, which must be set before the search, since it is called without a
                    // null check.
                    if(searchRouteType == POINT_TO_POINT){
                        pointToPointList.clear();
                        pointToPointList.addAll(list);
                        searchRouteProgressListener.onFinish();
                    }

                } else {
                    Toast.makeText(context,"对不起，没有搜索到相关数据!",Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context,"对不起，没有搜索到相关数据!",Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context,String.valueOf(rCode),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *开始移动marker
     * @param routeList
     */
    private void startMoveMarker(final List<LatLng> routeList) {
        LatLngBounds bounds = new LatLngBounds(routeList.get(0),routeList.get(routeList.size()-2));
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        // Sets the camera on the first point at zoom 17 right after the bounds animation is
        // requested.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(routeList.get(0),17));
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.huangjingyu));
        LatLng drivePoint = routeList.get(0);
        // The nearest-point lookup uses the path's own first point; the point at the returned
        // index is replaced by that start point and motion begins from there, which can change the
        // caller's stored list.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(routeList, drivePoint);
        routeList.set(pair.first, drivePoint);
        List<LatLng> subList = routeList.subList(pair.first, routeList.size());
        smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(double distance) {
                // distance reaches 0 when the marker arrives at the last point; only that value
                // advances the segment index.
                if(distance==0){
                    // Only line mode advances the segment index: with 3 segments it goes 0, 1, 2,
                    // then wraps back to 0.
                    if(searchRouteType == LINE){
                        routeIndex++;
                        if(routeIndex==PublicAMapHelper2.this.routeList.size()){
                            routeIndex=0;
                        }
                    }
                }
                // onMarkerMoveListener must be set before startMove, because it is called for
                // every move update without a null check.
                onMarkerMoveListener.onMarkerMove(distance,routeList.get(0),routeList.get(routeList.size()-1));
            }
        });
        // Sums the straight-line distances between consecutive points in metres, and the duration
        // is that sum divided by 30, truncated: a 900 m path gives 30.
        double totalDur=0;
        for (int i = 0; i < subList.size()-1 ; i++) {
            double distance= AMapUtils.calculateLineDistance(subList.get(i),subList.get(i+1));
            totalDur+=distance;
        }
        smoothMarker.setPoints(subList);
        smoothMarker.setTotalDuration((int) (totalDur/30));
        smoothMarker.startSmoothMove();

    }

    /**
     * 寻找距离马克点最近的道路点*/
    public LatLng getplanPoint(int type){
        return MarkType.TOILET.getValue()==type ?
                (getSmoothMarkerPosition() == null ? getShortestPoint(toiletPoints,currentLinePoints.get(0).getLatLng()) : getShortestPoint(toiletPoints,getSmoothMarkerPosition())) :
                MarkType.PARK.getValue()==type ?
                        (getSmoothMarkerPosition() == null ? getShortestPoint(parkPoints,currentLinePoints.get(0).getLatLng()) : getShortestPoint(parkPoints,getSmoothMarkerPosition())) :
                        MarkType.TICKET.getValue()==type ?
                                (getSmoothMarkerPosition() == null ? getShortestPoint(ticketPoints,currentLinePoints.get(0).getLatLng()) : getShortestPoint(ticketPoints,getSmoothMarkerPosition())) :
                                MarkType.GATE.getValue()==type ?
                                        (getSmoothMarkerPosition() == null ? getShortestPoint(gatePoints,currentLinePoints.get(0).getLatLng()) : getShortestPoint(gatePoints,getSmoothMarkerPosition())) :
                                        MarkType.RESTAURANT.getValue()==type ?
                                                (getSmoothMarkerPosition() == null ? getShortestPoint(restaurantPonits,currentLinePoints.get(0).getLatLng()) : getShortestPoint(restaurantPonits,getSmoothMarkerPosition())) :
                                                MarkType.HOTEL.getValue()==type ?
                                                        (getSmoothMarkerPosition() == null ?  getShortestPoint(hotelPonits,currentLinePoints.get(0).getLatLng()) : getShortestPoint(hotelPonits,getSmoothMarkerPosition())) :
                                                        MarkType.TOUR_BUS.getValue()==type ?
                                                                (getSmoothMarkerPosition() == null ? getShortestPoint(tourBusPonits,currentLinePoints.get(0).getLatLng()) : getShortestPoint(tourBusPonits,getSmoothMarkerPosition())) :
                                                                MarkType.SHOPPING.getValue()==type ?
                                                                        (getSmoothMarkerPosition() == null ? getShortestPoint(shoppingPoints,currentLinePoints.get(0).getLatLng()) : getShortestPoint(shoppingPoints,getSmoothMarkerPosition())) :
                                                                        MarkType.CONSULTATION.getValue()==type ?
                                                                                (getSmoothMarkerPosition() == null ? getShortestPoint(consultationPoints,currentLinePoints.get(0).getLatLng()) : getShortestPoint(consultationPoints,getSmoothMarkerPosition())) :
                                                                                MarkType.REST.getValue()==type ?
                                                                                        (getSmoothMarkerPosition() == null ? getShortestPoint(restPoints,currentLinePoints.get(0).getLatLng()) : getShortestPoint(restPoints,getSmoothMarkerPosition())) :
                                                                                        MarkType.SUPERVISE.getValue()==type ?
                                                                                                (getSmoothMarkerPosition() == null ? getShortestPoint(supervisePoints,currentLinePoints.get(0).getLatLng()) : getShortestPoint(supervisePoints,getSmoothMarkerPosition())) : null;
    }

    /**
     * Rebuilt on each getShortestPoint call and keyed by distance, so two points at exactly the
     * same distance keep only the later one.
     */
    private Map<Float, LatLng> shortestPointMap;
    private LatLng smoothMarkerPosition;        //当前移动的点

    /**
     * 输入参考点到点集合的最短距离*/
    public LatLng getShortestPoint(List<SubScenicPointInfo> subScenicPointInfos,LatLng latLng){
        List<LatLng> latLngs = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        shortestPointMap = new HashMap<>();
        if(subScenicPointInfos.size() <= 0){
            return null;
        }
        for (int i = 0; i < subScenicPointInfos.size(); i++) {
            latLngs.add(new LatLng(subScenicPointInfos.get(i).getLat(), subScenicPointInfos.get(i).getLon()));
        }
        float distance;
        for (int i = 0; i < latLngs.size(); i++) {
            distance = AMapUtils.calculateLineDistance(latLngs.get(i), latLng);
            shortestPointMap.put(distance, latLngs.get(i));
            distances.add(distance);
        }
        Collections.sort(distances);
        return shortestPointMap.get(distances.get(0));
    }

    /**
     * 查询最近一个点
     * */
    public void startSearchPoint(int type){
        // Does nothing unless searchRouteType is already POINT_TO_POINT. It starts from the
        // located position when one is set, otherwise from the line's first stop, and the result
        // arrives in onWalkRouteSearched.
        LatLng endLatLng;
        if(searchRouteType == POINT_TO_POINT){
            LatLonPoint start;
            if(currentPosition == null){
                start = new LatLonPoint(currentLinePoints.get(0).getLat(),currentLinePoints.get(0).getLon());
            }else{
                start = new LatLonPoint(currentPosition.latitude,currentPosition.longitude);
            }
            endLatLng = getplanPoint(type);
            if(endLatLng == null){
                Toast.makeText(context,"找不到相关信息！",Toast.LENGTH_LONG).show();
                // Falls back to line mode so later results and startMove use the line segments
                // again.
                searchRouteType = LINE;
                return;
            }
            LatLonPoint end = new LatLonPoint(endLatLng.latitude,endLatLng.longitude);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            mRouteSearch.calculateWalkRouteAsyn(query);
        }
    }
    /**
     * 查询指定点
     * 返回true搜索成功，否则失败
     * */
    public boolean startSearchPoint(int type,String pointName){
        // The scenic type searches pointsInfo, which includes gates; every other type searches
        // gatePoints only.
        List<SubScenicPointInfo> pointList;
        if(type == MarkType.SCENIC_POINT.getValue()){
            pointList = pointsInfo;
        }else{
            pointList = gatePoints;
        }
        SubScenicPointInfo terminal = null;
        if(searchRouteType == POINT_TO_POINT){

            if(pointList != null){
                // A point matches when the spoken or typed text contains its name; the scan does
                // not stop, so the last match in the list wins.
                for (SubScenicPointInfo p : pointList) {
                    if(pointName.contains(p.getName())){
                        terminal = p;
                    }
                }
                if(terminal != null){
                    LatLonPoint start;
                    if(currentPosition == null){
                        start = new LatLonPoint(currentLinePoints.get(0).getLat(),currentLinePoints.get(0).getLon());
                    }else{
                        start = new LatLonPoint(currentPosition.latitude,currentPosition.longitude);
                    }
                    LatLonPoint end = new LatLonPoint(terminal.getLat(),terminal.getLon());
                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
                    RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                    mRouteSearch.calculateWalkRouteAsyn(query);
                    return true;
                }
            }
        }
        // Reached when not in point-to-point mode or when nothing matched; it resets to line mode
        // and reports failure.
        searchRouteType = LINE;
        return false;
    }

    /**
     * 导航用来开始移动
     * */
    public void startMove(){

        // Line mode needs routeList to already hold the segment at routeIndex, which means at
        // least one walk search must have succeeded.
        if(searchRouteType == LINE){
            startMoveMarker(routeList.get(routeIndex));
        }
        if(searchRouteType == POINT_TO_POINT){
            // Guards only the empty case; the list still needs at least two points for
            // startMoveMarker.
            if(pointToPointList.size() <= 0){
                Toast.makeText(context,"没有相关终点的信息！",Toast.LENGTH_SHORT).show();
                return;
            }
            startMoveMarker(pointToPointList);
        }
    }

    /**
     * 停止移动
     * */
    public void stopMove(){
        smoothMarker.stopMove();
    }

    /**
     * Gets each move update with the remaining distance, plus the first and last points of the
     * path being animated.
     */
    public interface OnMarkerMoveListener{
        void onMarkerMove(double distance,LatLng start,LatLng end);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * marker移动监听
     * */
    public void setOnMarkerMoveListener(OnMarkerMoveListener onMarkerMoveListener) {
        this.onMarkerMoveListener = onMarkerMoveListener;
    }

    /**
     * Callers switch modes through this setter before calling startSearchPoint, which acts only in
     * POINT_TO_POINT.
     */
    public int getSearchRouteType() {
        return searchRouteType;
    }

    public void setSearchRouteType(int searchRouteType) {
        this.searchRouteType = searchRouteType;
    }

    public int getSearchBuildType() {
        return searchBuildType;
    }

    /**
     * Stored and returned here but never read anywhere else in this class.
     */
    public void setSearchBuildType(int searchBuildType) {
        this.searchBuildType = searchBuildType;
    }

    public LatLng getCurrentPosition() {
        return currentPosition;
    }

    /**
     * When set, the point-to-point searches start here instead of at the line's first stop.
     */
    public void setCurrentPosition(LatLng currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Returns null when the marker has no position, which getplanPoint treats as "use the first
     * stop".
     */
    public LatLng getSmoothMarkerPosition() {
        return smoothMarker.getPosition();
    }

    public SmoothMoveMarker getSmoothMarker() {
        return smoothMarker;
    }

    /**
     * onFinish fires after a point-to-point walk result has replaced pointToPointList, so
     * startMove can follow it.
     */
    public interface SearchRouteProgressListener{
        void onFinish();
    }

    public void setSearchRouteProgressListener(SearchRouteProgressListener searchRouteProgressListener) {
        this.searchRouteProgressListener = searchRouteProgressListener;
    }

    public List<SubScenicPointInfo> getCurrentLinePoints() {
        return currentLinePoints;
    }
}
