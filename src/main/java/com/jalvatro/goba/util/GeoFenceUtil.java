/*
 * Wraps the AMap GeoFenceClient to create circular fences from a list of scenic points, one at a
 * time. setGeoFenceList resets an index and posts a message. The handler adds the point at that
 * index, and each successful creation callback advances the index and posts again, until the list
 * is exhausted. New fences are drawn as circles on the map. Fence broadcasts are forwarded to an
 * optional GeoFenceReceiver, and map clicks can pick a center for a manually sized fence.
 * geoFenceDestroy unregisters the receiver and removes all fences.
 */
package com.jalvatro.goba.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jalvatro.goba.model.SubScenicPointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeoFenceUtil implements GeoFenceListener, AMap.OnMapClickListener {

    private static final String TAG = GeoFenceUtil.class.getSimpleName();
    private Context context;
    private AMap aMap;
    private GeoFenceClient fenceClient = null;
    private float fenceRadius = 0; // 地理围栏的半径
    /**
     * Combining IN, OUT and STAYED makes the client broadcast on entering, leaving and lingering
     * inside a fence.
     */
    private int activatesAction = GeoFenceClient.GEOFENCE_IN
            | GeoFenceClient.GEOFENCE_OUT | GeoFenceClient.GEOFENCE_STAYED;
    /**
     * 用来保存地理围栏围栏
     */
    private HashMap<String, GeoFence> fenceMap = new HashMap<String, GeoFence>();
    private GeoFenceReceiver geoFenceReceiver = null;
    /**
     * The same action is used for the intent filter and for the client's PendingIntent, which is
     * how triggered fences reach mGeoFenceReceiver.
     */
    private static final String GEOFENCE_BROADCAST_ACTION = "com.jalvatro.goba.geofence.round";


    public GeoFenceUtil(Context context, AMap aMap) {
        this.context = context;
        this.aMap = aMap;
        initGeoFenceClient();

    }

    private void initGeoFenceClient() {
        fenceClient = new GeoFenceClient(context);
        // 注册广播监听地理围栏行为
        IntentFilter fliter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // The filter also accepts connectivity changes, but mGeoFenceReceiver forwards only this
        // fence action.
        fliter.addAction(GEOFENCE_BROADCAST_ACTION);
        // 注册广播
        context.registerReceiver(mGeoFenceReceiver, fliter);
        // 创建PendingIntent
        fenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        fenceClient.setGeoFenceListener(this);
        // 设置地理围栏的触发行为
        fenceClient.setActivateAction(activatesAction);
    }

    public void addRoundFence(SubScenicPointInfo subScenicPointInfo) {

        DPoint centerPoint = new DPoint(subScenicPointInfo.getLat(), subScenicPointInfo.getLon());
        // A range of zero or less falls back to a 10 m radius. The custom id is the point id as
        // text, so id 42 becomes "42".
        if (subScenicPointInfo.getRange() > 0) {
            // 添加一个地理围栏
            fenceClient.addGeoFence(centerPoint, subScenicPointInfo.getRange(), String.valueOf(subScenicPointInfo.getId()));
        } else {
            fenceClient.addGeoFence(centerPoint, 10, String.valueOf(subScenicPointInfo.getId()));
        }
    }

    /**
     * Needs a center chosen earlier by a map click. radiusStr is parsed as a float, and a
     * non-numeric value throws NumberFormatException.
     */
    public void addRoundFence(String radiusStr, String customerId) {

        // 如果中心点为空或者参数为空直接返回
        if (null == centerLatLng || TextUtils.isEmpty(customerId)
                || TextUtils.isEmpty(radiusStr)) {
            Toast.makeText(context, "参数不全", Toast.LENGTH_SHORT).show();
            return;
        }
        DPoint centerPoint = new DPoint(centerLatLng.latitude,
                centerLatLng.longitude);
        fenceRadius = Float.parseFloat(radiusStr);
        // 添加一个地理围栏
        fenceClient.addGeoFence(centerPoint, fenceRadius, customerId);
    }

    /**
     * 创建添加围栏的结果回调
     */
    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {

        // On success the index advances and message 1 is posted, so the handler adds the next
        // point. A manually added fence advances the index too. On failure nothing is posted, and
        // no further points are added.
        if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
            currentIndext++;
            handler.sendEmptyMessage(1);
            Log.i(TAG, "onGeoFenceCreateFinished: 添加围栏成功");
            for (GeoFence fence : geoFenceList) {
                if (!fenceMap.containsKey(fence.getFenceId())) {
                    drawCircle(fence);
                    fenceMap.put(fence.getFenceId(), fence);
                }
            }
        } else {
            Log.i(TAG, "onGeoFenceCreateFinished: 添加围栏失败");

        }

    }

    public void geoFenceDestroy(){
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is wrapped and the error is swallowed.
            context.unregisterReceiver(mGeoFenceReceiver);
        } catch (Throwable ignored) {

        }
        if (fenceClient != null) {
            fenceClient.removeGeoFence();
        }
    }

    /**
     * 接收触发围栏后的广播
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops connectivity broadcasts and does nothing until setGeoFenceReceiver has
            // supplied a receiver.
            if (geoFenceReceiver != null && intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                geoFenceReceiver.onReceive(context, intent);
            }
        }
    };

    public void setGeoFenceReceiver(GeoFenceReceiver geoFenceReceiver){
        this.geoFenceReceiver = geoFenceReceiver;

    }

    public interface GeoFenceReceiver{
        void onReceive(Context context, Intent intent);
    }

    /**
     * Shared by map clicks, which set the yellow icon, and by drawCircle, which sets the red icon
     * and position. A marker is created from it only in addCenterMarker.
     */
    private MarkerOptions markerOption = new MarkerOptions().draggable(true);
    private LatLng centerLatLng = null;
    private BitmapDescriptor ICON_YELLOW = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
    private BitmapDescriptor ICON_RED = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Gathers the center of every drawn fence.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private Marker centerMarker;



    private List<SubScenicPointInfo> geoFenceList;
    /**
     * Index into geoFenceList of the next point to add.
     */
    private int currentIndext = 0;

    /**
     * 开启后点击地图可选取围栏中心点
     */
    public void setOnMapClickble(boolean isClick) {
        // Passing false leaves any existing click listener in place.
        if (isClick) {
            aMap.setOnMapClickListener(this);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        markerOption.icon(ICON_YELLOW);
        centerLatLng = latLng;
        addCenterMarker(centerLatLng);
    }

    /**
     * 添加中心点坐标图标
     */
    private void addCenterMarker(LatLng latlng) {
        // Only one center marker exists; later clicks move it instead of adding new ones.
        if (null == centerMarker) {
            centerMarker = aMap.addMarker(markerOption);
        }
        centerMarker.setPosition(latlng);
        markerList.add(centerMarker);
    }

    /**
     * 清除所有图标信息
     */
    private void removeMarkers() {

        if (null != centerMarker) {
            centerMarker.remove();
            centerMarker = null;
        }
        if (null != markerList && markerList.size() > 0) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }
    }

    /**
     * 在地图上绘制当前的地理围栏
     */
    private void drawCircle(GeoFence fence) {
        LatLng center = new LatLng(fence.getCenter().getLatitude(),
                fence.getCenter().getLongitude());
        markerOption.icon(ICON_RED).position(center);
        // The radius is in meters, taken from the fence. A fill alpha of 1 out of 255 leaves the
        // circle almost transparent, so only the blue outline shows.
        aMap.addCircle(new CircleOptions()
                .center(center)
                .radius(fence.getRadius()).strokeColor(Color.BLUE)
                .fillColor(Color.argb(1, 1, 1, 1)).strokeWidth(2));
        boundsBuilder.include(center);
    }

    public List<SubScenicPointInfo> getGeoFenceList() {
        return geoFenceList;
    }

    /**
     * Restarts the chain at index 0. The list must be non-null, because the handler reads its
     * size.
     */
    public void setGeoFenceList(List<SubScenicPointInfo> geoFenceList) {
        this.geoFenceList = geoFenceList;
        currentIndext = 0;
        handler.sendEmptyMessage(1);
    }
    /**
     * A Handler built without a Looper binds to the looper of the thread that creates this object.
     * For three points, the chain runs add 0, success, add 1, success, add 2, success, and then
     * the index 3 stops it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(currentIndext<geoFenceList.size()){
                addRoundFence(geoFenceList.get(currentIndext));

            }

        }
    };
}
