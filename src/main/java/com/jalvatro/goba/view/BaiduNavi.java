/*
 * Wraps the Baidu navigation SDK for one host activity. The caller sets the start and end
 * coordinates, then calls start, which prepares a folder on external storage and initializes the
 * navigation manager. The SDK reports success through a listener that posts a message to mHandler.
 * The handler then plans a route from the stored coordinates and launches navigation, and
 * DemoRoutePlanListener opens BNDemoGuideActivity with the start node. The coordinates are read
 * only when that message is handled, so the setters must be called before initialization succeeds;
 * any left unset stay 0.0.
 */
package com.jalvatro.goba.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.jalvatro.goba.activity.BNDemoGuideActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaiduNavi {

    /**
     * Start and end latitude and longitude in BD-09 coordinates; routeplanToNavi converts them to
     * GCJ-02 before building route nodes.
     */
    private double sLat;
    private double sLng;
    private double eLat;
    private double eLng;

    public static final String TAG = "FootFragment";
    /**
     * Extras key under which the start node is passed to BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";

    /**
     * External storage root. It stays null when storage is not mounted, and then start skips SDK
     * initialization.
     */
    private String mSDCardPath = null;
    private static final String APP_FOLDER_NAME = "BNSDKDemo";
    String authinfo = null;
    //是否初新初始化成功
    private static final int IS_BDNVIMANAGER_INITED_SUCCESS = 1793;
    private static final int IS_BDNVIMANAGER_INITED_FAIL = 1796;

    private Activity mParent;

    /**
     * Created without a Looper, so it is bound to the thread that constructs this object. Only the
     * success code leads to route planning.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_BDNVIMANAGER_INITED_SUCCESS:
                    //路径规划操作
                    routeplanToNavi(BNRoutePlanNode.CoordinateType.GCJ02);
                    break;
            }
        }
    };

    public BaiduNavi(Activity activity){
        mParent = activity;
    }

    /**
     * SDK initialization runs only when initDirs reports that the SDK folder is available on
     * external storage.
     */
    public void start(){
        if (initDirs()) {
            initNavi();
        }
        BaiduNaviManager.isNaviInited();
    }

    //创建导航SDK使用的目录
    private boolean initDirs(){
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        // The same folder name is passed to init, so the SDK works under mSDCardPath/BNSDKDemo.
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void initNavi() {

        // Points the SDK at native libraries in the BaiduNaviSDK_SO folder of external storage,
        // and is set ahead of init.
        BaiduNaviManager.getInstance().setNativeLibraryPath(mSDCardPath + "/BaiduNaviSDK_SO");
        BaiduNaviManager.getInstance().init(mParent, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // A non-zero status means key verification failed; the SDK message is kept in
                // authinfo and shown in a long toast.
                if (0 != status) {
                    authinfo = "key校验失败, " + msg;
                    Toast.makeText(mParent, authinfo, Toast.LENGTH_LONG).show();
                }
                mParent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            @Override
            public void initSuccess() {
                // Hands success over to mHandler, which does the route planning, rather than
                // planning inside the SDK callback.
                Message msg = new Message();
                msg.what = IS_BDNVIMANAGER_INITED_SUCCESS;
                mHandler.sendMessage(msg);
            }
            @Override
            public void initStart() {
            }
            @Override
            public void initFailed() {
                Toast.makeText(mParent, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
                Message msg = new Message();
                msg.what = IS_BDNVIMANAGER_INITED_FAIL;
                mHandler.sendMessage(msg);
            }
        }, null);
    }

    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Receives the SDK's route-plan result and keeps the node it was given; routeplanToNavi
     * supplies the start node.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(mParent, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            mParent.startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
        }
    }

    //路径规划操作
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
        // Each point is wrapped in a BDLocation and converted with the bd09ll2gcj type, so its
        // numbers match the GCJ02 coordinate type given to the nodes.
        BDLocation startBDLocation = new BDLocation();
        startBDLocation.setLatitude(sLat);
        startBDLocation.setLongitude(sLng);
        startBDLocation = LocationClient.getBDLocationInCoorType(startBDLocation, "bd09ll2gcj");

        BDLocation endBDLocation = new BDLocation();
        endBDLocation.setLatitude(eLat);
        endBDLocation.setLongitude(eLng);
        endBDLocation = LocationClient.getBDLocationInCoorType(endBDLocation, "bd09ll2gcj");

        BNRoutePlanNode sNode = new BNRoutePlanNode(startBDLocation.getLongitude(), startBDLocation.getLatitude(), "起点", null, coType);

        BNRoutePlanNode eNode = new BNRoutePlanNode(endBDLocation.getLongitude(), endBDLocation.getLatitude(), "终点", null, coType);

        if (sNode != null && eNode != null) {
            List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
            list.add(sNode);
            list.add(eNode);

            // The list puts the start node first and the end node second, and the start node goes
            // to the listener for the guide screen.
            BaiduNaviManager.getInstance().launchNavigator(mParent,list, 1, true, new DemoRoutePlanListener(sNode));
        }
    }

    public void setsLat(double sLat) {
        this.sLat = sLat;
    }

    public void setsLng(double sLng) {
        this.sLng = sLng;
    }

    public void seteLng(double eLng){this.eLng = eLng;}

    public void seteLat(double eLat){this.eLat = eLat;}

}
