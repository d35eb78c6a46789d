/*
 * Loads scenic, toilet, parking, ticket, shopping and gate points from DemoData strings and puts a
 * marker for each on the map. It then builds a walking route through the scenic points one leg at
 * a time: each search result draws the leg, stores its polyline and posts a handler message that
 * starts the next leg. In point-to-point mode, a single walking search goes from the current
 * position, or the first scenic point, to a chosen category point or a point whose tips match a
 * keyword, and the listener is told when it is stored. A smooth-moving marker plays either the
 * current leg or that route. Async results are matched to pendingRouteTypes first in, first out,
 * so callbacks must arrive in the order the searches were made.
 */
package com.jalvatro.goba.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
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
import com.google.gson.reflect.TypeToken;
import com.jalvatro.goba.R;
import com.jalvatro.goba.model.MarkInfo;
import com.jalvatro.goba.model.PointVo;
import com.jalvatro.goba.net.DemoData;
import com.jalvatro.goba.net.JsonParser;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.GsonUtils;
import com.jalvatro.goba.util.amap.AMapServicesUtil;
import com.jalvatro.goba.util.amap.WalkRouteOverlay;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * Registered as the RouteSearch listener in addLine, so walk results for both route types arrive
 * in onWalkRouteSearched.
 */
public class PublicAMapHelper implements RouteSearch.OnRouteSearchListener {
    private Context context;
    private AMap aMap = null;
    /**
     * Scenic points in route order: leg i of the line route runs from entry i to entry i+1. The
     * list starts empty and is replaced by the parsed list.
     */
    private List<PointVo> pointsVo = new ArrayList<>();
    /**
     * Category lists are read by getplanPoint, which uses only their first entry. They stay null
     * until addLinePoint parses them.
     */
    private List<PointVo> toiletPointsVo;
    private List<PointVo> parkPointsVo;
    private List<PointVo> ticketPointsVo;
    private List<PointVo> shoppingPointsVo;
    private List<PointVo>  gatePointsVo;
    /**
     * Start index of the next leg to search. It is advanced by one for each successful LINE result
     * and checked by the handler to end the chain.
     */
    private int pointIndex = 0;
    /**
     * One polyline per finished LINE leg, in leg order. startMove plays the entry at routeIndex.
     */
    private List<List<LatLng>> routeList = new ArrayList<>();
    /**
     * Leg played by startMove in LINE mode. The move listener advances it and wraps it to 0 after
     * the last leg.
     */
    private int routeIndex = 0;
    private RouteSearch mRouteSearch;
    /**
     * One marker is reused for every animation; startMoveMarker replaces its icon, points and
     * listener each time.
     */
    private SmoothMoveMarker smoothMarker;
    private LatLng smoothMarkerPosition;

    private ASRHelperBase asrHelperBase;
    private AMapOverlayHelper aMapOverlayHelper;
    /**
     * Must be set before startMove, because the move listener calls it without a null check.
     */
    private OnMarkerMoveListener onMarkerMoveListener = null;

    /**
     * 设置路线的类型
     */
    private int searchRouteType = LINE;

    /**
     * The route type of each search still pending, in the order the searches were made.
     */
    private LinkedList<Integer> pendingRouteTypes = new LinkedList<>();

    /**
     * 设置标记的类型
     */
    private int searchBuildType = -1;


    /**
     * Latest point-to-point polyline. Each new result clears and refills this same list object
     * rather than replacing it.
     */
    private List<LatLng> pointToPointList = new ArrayList<>();


    /**
     * 设置当前的位置
     */
    private LatLng currentPosition;


    /**
     * Route type values compared against searchRouteType and the entries queued in
     * pendingRouteTypes. Both are plain, non-final ints.
     */
    public static int LINE = 1;

    public static int POINT_TO_POINT = 2;

    /**
     * Must be set before a point-to-point search completes, because onFinish is called on it
     * without a null check.
     */
    private SearchRouteProgressListener searchRouteProgressListener = null;


    // 路线加载结束
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With n scenic points there are n-1 legs. For 4 points the legs start at 0, 1 and 2;
            // after the third result pointIndex is 3, which equals size-1, so no further search is
            // made. The message's what value is not read.
            if (pointIndex >= pointsVo.size() - 1) {

            } else {
                searchRouteResult(pointIndex);
            }
        };
    };


    public PublicAMapHelper(Context context, AMap aMap, ASRHelperBase asrHelperBase, AMapOverlayHelper aMapOverlayHelper) {
        this.context = context;
        this.aMap = aMap;
        this.asrHelperBase = asrHelperBase;
        this.aMapOverlayHelper = aMapOverlayHelper;
        // Order matters: points must be parsed before addLine starts the first search from
        // pointsVo, and addLine creates mRouteSearch before any search is sent. At least two
        // scenic points are needed for that first search.
        this.addLinePoint();
        this.addLine();
        this.init();
    }

    private void init() {
        smoothMarker = new SmoothMoveMarker(aMap);
    }

    /**
     * 开始添加路线
     */
    private void addLine() {
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);
        // Starts the chain with leg 0. Each successful result posts to handler, which searches the
        // following leg.
        searchRouteResult(0);
    }

    public void addLinePoint() {
        String result = DemoData.getPoints();
        String toiletResult = DemoData.getToilet();
        String parkResult = DemoData.getParkPoint();
        String ticketResult = DemoData.getTicketPoint();
        String shoppingResult = DemoData.getShoppingPoint();
        String gateResult = DemoData.getGatePoint();


        // A JSONException ends parsing at the category where it occurs, so later categories stay
        // null. If it happens on the scenic points, pointsVo stays the empty initial list.
        try {
            String points = JsonParser.getStringFromName(result, "points");
            pointsVo = GsonUtils.fromJson(points, new TypeToken<List<PointVo>>(){}.getType());
            addMarkPoint(pointsVo,MarkInfo.MarkType.SCENIC_POINT);


            String toiletPoints = JsonParser.getStringFromName(toiletResult,"points");
            toiletPointsVo = GsonUtils.fromJson(toiletPoints,new TypeToken<List<PointVo>>(){}.getType());
            addMarkPoint(toiletPointsVo,MarkInfo.MarkType.TOILET);


            String parkPoint = JsonParser.getStringFromName(parkResult,"points");
            parkPointsVo = GsonUtils.fromJson(parkPoint,new TypeToken<List<PointVo>>(){}.getType());
            addMarkPoint(parkPointsVo,MarkInfo.MarkType.PARK);



            String ticketPoint = JsonParser.getStringFromName(ticketResult,"points");
            ticketPointsVo = GsonUtils.fromJson(ticketPoint,new TypeToken<List<PointVo>>(){}.getType());
            addMarkPoint(ticketPointsVo,MarkInfo.MarkType.TICKET);


            String shoppingPoint = JsonParser.getStringFromName(shoppingResult,"points");
            shoppingPointsVo = GsonUtils.fromJson(shoppingPoint,new TypeToken<List<PointVo>>(){}.getType());
            addMarkPoint(shoppingPointsVo,MarkInfo.MarkType.SHOPPING);


            String gatePoint = JsonParser.getStringFromName(gateResult,"points");
            gatePointsVo = GsonUtils.fromJson(gatePoint,new TypeToken<List<PointVo>>(){}.getType());
            addMarkPoint(gatePointsVo,MarkInfo.MarkType.GATE);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void addMarkPoint(List<PointVo> points , MarkInfo.MarkType type) {
        // Each point becomes a MarkInfo passed to aMapOverlayHelper with an icon chosen by type.
        // lat and lng arrive as strings, and level, when present, as an integer string, so
        // non-numeric values throw here.
        for (int i = 0; i < points.size(); i++) {

            PointVo  pointVo = points.get(i);



            MarkInfo markInfo = new MarkInfo();
            double lng = Double.valueOf(pointVo.lng);
            double lat = Double.valueOf(pointVo.lat);
            markInfo.setLat(lat);
            markInfo.setLng(lng);
            markInfo.setaMapLatLng(pointVo.getaMapLatLng());
            if (pointVo.pic != null) {
                markInfo.setPic(pointVo.pic);
            }
            if (pointVo.tips != null) {
                markInfo.setNote(pointVo.tips);
                markInfo.setTips(pointVo.tips);
            }
            // pic, tips and showtime are copied when non-null; id, introduce, opentime and level
            // are copied only when ExtUtils.isNotEmpty passes. Otherwise the MarkInfo defaults
            // remain.
            if (ExtUtils.isNotEmpty(pointVo.id)) {
                markInfo.setId(pointVo.id);
            }
            if (ExtUtils.isNotEmpty(pointVo.introduce)) {
                markInfo.setIntroduce(pointVo.introduce);
            }
            if (ExtUtils.isNotEmpty(pointVo.opentime)) {
                markInfo.setOpentime(pointVo.opentime);
            }
            if (pointVo.showtime != null) {
                markInfo.setShowtime(pointVo.showtime);
            }
            if (ExtUtils.isNotEmpty(pointVo.level)) {
                markInfo.setLevel(Integer.parseInt(pointVo.level));
            }

            markInfo.setType(type);

            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.jieshuotubiao);
            // Types are compared by getValue. A scenic point with level 1 is re-typed
            // MUST_SCENIC_POINT with its own icon, and any other level keeps SCENIC_POINT. A type
            // matching no branch keeps the default icon set just above.
            if (type.getValue() == MarkInfo.MarkType.SCENIC_POINT.getValue()) {
                if (markInfo.getLevel() == 1) {
                    markInfo.setType(MarkInfo.MarkType.MUST_SCENIC_POINT);
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.biyoujindian);
                } else {
                    markInfo.setType(MarkInfo.MarkType.SCENIC_POINT);
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.jieshuotubiao);
                }
            } else if (type.getValue() == MarkInfo.MarkType.TOILET.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.xishoujian);
            } else if (type.getValue() == MarkInfo.MarkType.PARK.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.tingchechang);
            } else if (type.getValue() == MarkInfo.MarkType.TICKET.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.shoupiaochu);
            } else if (type.getValue() == MarkInfo.MarkType.SHOPPING.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.gouwudian);
            } else if (type.getValue() == MarkInfo.MarkType.GATE.getValue()) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.churukou);
            }
            aMapOverlayHelper.addMarker(markInfo, bitmapDescriptor);
        }
    }


    /**
     * 点对点路线的搜索
     */
    public void searchRouteResult(int index) {
        // Needs index+1 < pointsVo.size(); the handler keeps this by stopping once pointIndex
        // reaches size-1. The type is queued before the async call so the result can find it.
        LatLonPoint mStartPoint = new LatLonPoint(pointsVo.get(index).getaMapLatLng().latitude,
                pointsVo.get(index).getaMapLatLng().longitude);
        LatLonPoint mEndPoint = new LatLonPoint(pointsVo.get(index + 1).getaMapLatLng().latitude,
                pointsVo.get(index + 1).getaMapLatLng().longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        pendingRouteTypes.add(LINE);
        mRouteSearch.calculateWalkRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }


    // 规划步行路线
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
        // If the code is not success, nothing is added and pointIndex is not advanced, so the LINE
        // chain stops at this leg.
        int routeType = pendingRouteTypes.poll();
        if (i == AMapException.CODE_AMAP_SUCCESS) {

            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().size() > 0) {
                    // Only the first returned path is used, for both drawing and the stored
                    // polyline.
                    final WalkPath walkPath = walkRouteResult.getPaths()
                            .get(0);
                    WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                            context, aMap, walkPath,
                            walkRouteResult.getStartPos(),
                            walkRouteResult.getTargetPos());
                    // The result is handled by the route type in force when its query was made, so
                    // changing the type while a search is pending does not change how it is handled.
                    if (routeType == LINE) {
                        walkRouteOverlay.addToMap();
                    }
                    if (routeType == POINT_TO_POINT) {
                        walkRouteOverlay.addToMapNeedRemove();
                    }

                    // The polyline is the overlay start point, then every point of every step's
                    // polyline in order, then the overlay end point. A path with two steps of 3
                    // and 4 points gives 9 points.
                    List<LatLng> latLngs = new ArrayList<>();
                    List<WalkStep> walkSteps = walkPath.getSteps();

                    latLngs.add(walkRouteOverlay.getStartPoint());
                    for (int x = 0; x < walkSteps.size(); x++) {
                        WalkStep walkStep = walkSteps.get(x);

                        for (int y = 0; y < walkStep.getPolyline().size(); y++) {
                            latLngs.add(AMapServicesUtil.convertToLatLng(walkStep.getPolyline().get(y)));
                        }
                    }
                    latLngs.add(walkRouteOverlay.getEndPoint());

                    if (routeType == LINE) {
                        routeList.add(latLngs);
                        // Advancing pointIndex and posting to handler makes the handler search the
                        // leg that starts at the new index.
                        pointIndex++;
                        handler.sendEmptyMessage(1);
                    }

                    if (routeType == POINT_TO_POINT) {
                        // Clearing and refilling keeps pointToPointList as the single list object
                        // that startMove reads.
                        pointToPointList.clear();
                        pointToPointList.addAll(latLngs);
                        searchRouteProgressListener.onFinish();
                    }

                } else {
                    // An empty or missing path list also stops the LINE chain here, because
                    // pointIndex does not advance and no message is posted.
                    Toast.makeText(context, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Shows the raw error code as the toast text.
            Toast.makeText(context, String.valueOf(i), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fits the camera to the route, then plays the marker along it and forwards each progress
     * report to onMarkerMoveListener.
     */
    private void startMoveMarker(List<LatLng> points) {

        // Needs at least two points. The camera is fitted to all of them.
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (LatLng point : points) {
            boundsBuilder.include(point);
        }
        LatLngBounds bounds = boundsBuilder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.huangjingyu));
        LatLng drivePoint = points.get(0);
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points, drivePoint);
        // calShortestDistancePoint returns an index into points. The route point at that index is
        // replaced by the first point, and the marker plays from there. set writes into the list
        // passed in, which is the stored routeList entry or pointToPointList, and subList is a
        // view of that same list.
        points.set(pair.first, drivePoint);
        List<LatLng> subList = points.subList(pair.first, points.size());

        smoothMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(double progress) {
                // In LINE mode, each progress report of exactly 0 moves routeIndex to the next
                // leg, wrapping to 0 after the last. With 3 legs it goes 0, 1, 2, 0, so the next
                // startMove plays the following leg.
                if (progress == 0 && searchRouteType == LINE) {
                    routeIndex++;
                    if (routeIndex == routeList.size()) {
                        routeIndex = 0;
                    }
                }
                // start and end are the first and last entries of the full list passed in, not of
                // the sub-list being played.
                onMarkerMoveListener.onMarkerMove(progress, points.get(0), points.get(points.size() - 1));
            }
        });

        smoothMarker.setPoints(subList);
        smoothMarker.setTotalDuration(10);
        // 开始移动
        smoothMarker.startSmoothMove();
    }





    /**
     * Maps a MarkType value to the first point of its category list. Scenic types and any
     * unmatched value return null, and each category list used must be non-empty.
     */
    private LatLng getplanPoint( int type) {
        if (MarkInfo.MarkType.MUST_SCENIC_POINT.getValue() == type) {

        }

        if (MarkInfo.MarkType.SCENIC_POINT.getValue() == type) {


        }

        if (MarkInfo.MarkType.TOILET.getValue() == type) {
            return toiletPointsVo.get(0).getaMapLatLng();
        }

        if (MarkInfo.MarkType.PARK.getValue() == type) {
            // 开始停车场
            return parkPointsVo.get(0).getaMapLatLng();
        }

        if (MarkInfo.MarkType.TICKET.getValue() == type) {
            return ticketPointsVo.get(0).getaMapLatLng();

        }

        if (MarkInfo.MarkType.SHOPPING.getValue() == type) {
            // 开始商店
            return shoppingPointsVo.get(0).getaMapLatLng();
        }


        if (MarkInfo.MarkType.GATE.getValue() == type) {
            return gatePointsVo.get(0).getaMapLatLng();
        }

        return null;
    }


    public void startSearchPoint() {
        // Does nothing unless the route type is POINT_TO_POINT. searchBuildType must be a category
        // for which getplanPoint returns a point, because the result is dereferenced directly.
        if (searchRouteType == POINT_TO_POINT) {
            LatLonPoint mStartPoint = null;
            if (currentPosition == null) {
                mStartPoint = new LatLonPoint(pointsVo.get(0).getaMapLatLng().latitude,
                        pointsVo.get(0).getaMapLatLng().longitude);
            } else {
                mStartPoint = new LatLonPoint(currentPosition.latitude,
                        currentPosition.longitude);
            }


            LatLonPoint mEndPoint =
                    new LatLonPoint(getplanPoint(searchBuildType).latitude,
                            getplanPoint(searchBuildType).longitude);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    mStartPoint, mEndPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            pendingRouteTypes.add(POINT_TO_POINT);
            mRouteSearch.calculateWalkRouteAsyn(query);
        }
    }


    /**
     * Returns true only when a search was sent. It returns false in LINE mode, when the list to
     * search is null, or when no tips contain keyword.
     */
    public boolean startSearchPoint ( int type ,String keyword) {
        if (searchRouteType == POINT_TO_POINT) {
            PointVo endPoint = null;
            // Scenic types search pointsVo; every other type, whatever it is, searches the gate
            // list.
            List<PointVo> pointVoLis = gatePointsVo;

            if (type == MarkInfo.MarkType.MUST_SCENIC_POINT.getValue()
                    || type == MarkInfo.MarkType.SCENIC_POINT.getValue()) {

                pointVoLis = pointsVo;

            }


            if (pointVoLis != null) {
                for (PointVo pi : pointVoLis) {
                    // The loop does not stop at a match, so the last matching point wins. With
                    // tips "North Gate" and "North Gate 2", the keyword "North" picks the second.
                    if (pi.tips != null && pi.tips.contains(keyword)) {
                        endPoint = pi;
                    }
                }
            } else {
                return false;
            }

            if (endPoint != null) {
                LatLonPoint mStartPoint;
                if (currentPosition == null) {
                    mStartPoint = new LatLonPoint(pointsVo.get(0).getaMapLatLng().latitude,
                            pointsVo.get(0).getaMapLatLng().longitude);
                } else {
                    mStartPoint = new LatLonPoint(currentPosition.latitude,
                            currentPosition.longitude);
                }
                LatLonPoint mEndPoint = new LatLonPoint(endPoint.getaMapLatLng().latitude, endPoint.getaMapLatLng().longitude);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                        mStartPoint, mEndPoint);
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                pendingRouteTypes.add(POINT_TO_POINT);
                mRouteSearch.calculateWalkRouteAsyn(query);

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }




    /**
     * Builds the same start, step and end polyline as onWalkRouteSearched and does the LINE
     * bookkeeping: it appends the polyline, advances pointIndex and posts the next leg, but does
     * not draw the overlay.
     */
    private void planRouteLine(WalkPath walkPath, WalkRouteOverlay walkRouteOverlay) {
        List<LatLng> latLngs = new ArrayList<>();
        List<WalkStep> walkSteps = walkPath.getSteps();
        latLngs.add(walkRouteOverlay.getStartPoint());
        for (int x = 0; x < walkSteps.size(); x++) {
            WalkStep walkStep = walkSteps.get(x);

            for (int y = 0; y < walkStep.getPolyline().size(); y++) {
                latLngs.add(AMapServicesUtil.convertToLatLng(walkStep.getPolyline().get(y)));
            }
        }
        latLngs.add(walkRouteOverlay.getEndPoint());
        routeList.add(latLngs);
        pointIndex++;
        handler.sendEmptyMessage(1);
    }


    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 开启移动
     */
    public void startMove() {
        // In LINE mode this plays the leg at routeIndex, so routeList must already hold at least
        // one finished leg.
        if (searchRouteType == LINE) {
            startMoveMarker(routeList.get(routeIndex));
        }
        if (searchRouteType == POINT_TO_POINT) {
            startMoveMarker(pointToPointList);
        }
    }


    public void stopMove() {
        smoothMarker.stopMove();
    }




    /**
     * 设置标记的监听
     */
    public void setOnMarkerMoveListener(OnMarkerMoveListener onMarkerMoveListener) {
        this.onMarkerMoveListener = onMarkerMoveListener;
    }

    public int getSearchRouteType() {
        return searchRouteType;
    }

    /**
     * 设置查找当前路线的类型
     */
    public void setSearchRouteType(int searchRouteType) {
        // Checked by both startSearchPoint methods, by startMove and by the move listener.
        this.searchRouteType = searchRouteType;
    }

    public int getSearchBuildType() {
        return searchBuildType;
    }

    /**
     * 设置查找建筑标志的类型
     */
    public void setSearchBuildType(int searchBuildType) {
        // Read by startSearchPoint() through getplanPoint. The default of -1 matches no category.
        this.searchBuildType = searchBuildType;
    }

    public LatLng getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 设置当前的位置
     */
    public void setCurrentPosition(LatLng currentPosition) {
        // Used as the start of later point-to-point searches; when it is null, those searches
        // start at the first scenic point.
        this.currentPosition = currentPosition;
    }

    /**
     * 获取移动的marker的当前位置
     */
    public LatLng getSmoothMarkerPosition() {
        // Reads the position from the smooth marker itself.
        return smoothMarker.getPosition();
    }

    public void setSearchRouteProgressListener(SearchRouteProgressListener searchRouteProgressListener) {
        this.searchRouteProgressListener = searchRouteProgressListener;
    }

    /**
     * onFinish runs after a point-to-point route has been stored in pointToPointList, so startMove
     * can then play it.
     */
    public interface SearchRouteProgressListener {
        void onFinish();
    }


    /**
     * progress comes straight from the smooth marker. start and end are the first and last points
     * of the route being played.
     */
    public interface OnMarkerMoveListener {
        void onMarkerMove(double progress, LatLng start, LatLng end);
    }
}
