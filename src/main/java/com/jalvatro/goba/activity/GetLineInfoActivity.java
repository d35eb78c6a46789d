/*
 * Plans walking routes through the points of a scenic area's tour lines and uploads the resulting
 * geometry and totals to the server. Points and lines are fetched in parallel, a 200 ms poller
 * joins the two replies, and setLinePoint orders a line's points before searchLine asks AMap's
 * RouteSearch for one leg at a time. onWalkRouteSearched and searchHandler hand control back and
 * forth until the last leg, then postMessage uploads the line. The submit button plans one line
 * chosen by index; the batch button walks scenicIDList from a start ID, with getAllHandler,
 * getAllLineHandler and the upload callback chaining scenics and lines. All steps share the
 * activity's fields, which each run or scenic resets, and searching keeps runs from overlapping.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.model.RouteLine;
import com.jalvatro.goba.model.SubScenicPointInfo;
import com.jalvatro.goba.type.MarkType;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.jalvatro.goba.util.amap.AMapServicesUtil;
import com.jalvatro.goba.util.amap.AMapUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the listener for its own RouteSearch; only onWalkRouteSearched does any work,
 * while the bus, drive and ride callbacks are empty.
 */
public class GetLineInfoActivity extends Activity implements
        RouteSearch.OnRouteSearchListener {
    private EditText editTextScenicID;
    private EditText editTextLineID;
    private TextView textViewResult;
    private Button buttonSubmit;
    /**
     * Lines of the current scenic, filled by LineInfoResultCallback; searchLineID and
     * searchLineIndex index into it, and the upload reads the id of the entry at searchLineID.
     */
    private List<RouteLine> routeLines = new ArrayList<>();
    /**
     * Every point in the current scenic's reply, before it is filtered by type.
     */
    private List<SubScenicPointInfo> allPoint = new ArrayList<>();
    /**
     * Only the scenic points and gates taken from allPoint; setLinePoint matches line details
     * against this list and overwrites each entry's sort.
     */
    private List<SubScenicPointInfo> pointsInfo = new ArrayList<>();
    private static final String TAG = GetLineInfoActivity.class.getSimpleName();
    private boolean hasGottenLine = false;//标记路线数据是否已获取
    private boolean hasGottenPoint = false;//标记景点数据是否已获取
    private Handler getInfoHandler;//用来标记是否获取到到所有的线路以及景点
    private Runnable getInfoRunnable;//上面的对象
    private List<SubScenicPointInfo> currentLinePoint = new ArrayList<>();//标记当前线路的，需要规划路径的点
    private int pointIndex = 0;//标记当前哪两个点
    private RouteSearch mRouteSearch;
    /**
     * First path of the latest successful walk search, read only inside onWalkRouteSearched.
     */
    private WalkPath walkPath;
    /**
     * Sum of leg durations plus 300 for each boundary between legs; reset per run in single mode
     * and per line in batch mode.
     */
    private long durationSum;
    /**
     * Sum of the distances of the legs that succeeded, reset at the same points as durationSum.
     */
    private double distanceSum;
    private boolean searching = false;//是否正在查询
    /**
     * Log shown in textViewResult; each step appends to it and sets the whole text again. It is
     * replaced per run, and per scenic in batch mode.
     */
    private StringBuffer searchResult;
    private String searchScenicID;
    /**
     * An index into routeLines, not a line's own id; 0 when the field is left blank.
     */
    private int searchLineID;
    /**
     * Upload payload for the current line: a "lat,lon|" entry for each leg's start and each
     * polyline vertex, ending with the last point and no trailing bar.
     */
    private StringBuffer lineLatLon;
    private EditText editTextBeginID;
    private Button buttonGetAll;
    /**
     * Scenic ID typed as the batch starting point; text that matches no entry starts the batch
     * from the first one.
     */
    private String searchAllBeginID;
    /**
     * True while the batch chain runs; it makes the walk callback skip failed legs and makes the
     * upload callback move on to the next line.
     */
    private boolean searchAll = false;
    /**
     * Index into scenicIDList of the next scenic to fetch; it is advanced as soon as that scenic's
     * fetch starts.
     */
    private int searchScenicIndex;
    /**
     * Index of the next line of the current scenic to plan, set back to 0 for each scenic.
     */
    private int searchLineIndex;
    //设置全池智能跑图的景点ID
    private static final String[] scenicIDList = {"3", "14", "19", "21", "23", "24", "35", "51", "57", "59", "62", "63",
            "65", "90", "91", "92", "97", "100", "103", "105", "106", "107", "108", "110", "119",
            "121", "124", "129", "131", "132", "134", "139", "141", "143", "145", "149", "150",
            "156", "160", "163", "167", "169", "170", "171", "172", "174", "180", "183", "184",
            "187", "188", "190", "191", "193", "197", "201", "203", "204", "206", "207", "209",
            "215", "370", "371", "389", "407", "491", "499", "502", "515", "552", "556", "653",
            "663", "670", "671", "698", "704", "707", "723", "729", "778", "852", "904", "963",
            "966", "967", "1005", "1028", "1058", "1128", "1131", "1148", "1162", "1166", "1170", "1191",
            "1287", "1395", "1414", "1415", "1427", "1432", "1433", "1447", "1462", "1465", "1478", "1497",
            "1505", "1511", "1512", "1514", "1517", "1519", "1520", "1548", "1555", "1592", "1594", "1595",
            "1598", "1607", "1616", "1618", "1619", "1620", "1622", "1625", "1641", "1644", "1655", "1662",
            "1663", "1671", "1698", "1701", "1713", "1725", "1728", "1731", "1732", "1733", "1734", "1735",
            "1736", "1737"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_line_info);
        initViewAndListener();
    }

    private void initViewAndListener() {
        editTextScenicID = (EditText) findViewById(R.id.get_line_info_scenic_id);
        editTextLineID = (EditText) findViewById(R.id.get_line_info_line_id);
        textViewResult = (TextView) findViewById(R.id.get_line_info_result);
        buttonSubmit = (Button) findViewById(R.id.get_line_info_submit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searching blocks a second run while one is in progress. In single mode it is
                // cleared when the line's planning ends or a fetch or search fails. In batch mode
                // it is cleared after the last scenic or when a request fails.
                if (!searching) {
                    // Clearing batch mode makes the callbacks stop after this one line instead of
                    // chaining on.
                    searchAll = false;
                    //重置所有数据
                    routeLines = new ArrayList<>();
                    allPoint = new ArrayList<>();
                    pointsInfo = new ArrayList<>();
                    hasGottenLine = false;
                    hasGottenPoint = false;
                    searchResult = new StringBuffer();
                    searchScenicID = editTextScenicID.getText().toString();
                    lineLatLon = new StringBuffer();
                    // A blank line field selects the first line; any other text is parsed as the
                    // index into routeLines.
                    if (editTextLineID.getText().toString().equals("")) {
                        searchLineID = 0;
                    } else {
                        searchLineID = Integer.parseInt(editTextLineID.getText().toString());
                    }
                    // Without a scenic ID nothing starts, and searching stays false so the button
                    // can be pressed again.
                    if (!searchScenicID.equals("")) {
                        searching = true;
                        durationSum = 0;
                        distanceSum = 0;
                        // Both requests run in parallel; setGetInfoHandler is what waits for the
                        // two of them before planning starts.
                        getNetPoint(searchScenicID);
                        getNetLine(searchScenicID);
                        setGetInfoHandler();
                    } else {
                        Toast.makeText(GetLineInfoActivity.this, "景点ID不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        editTextBeginID = (EditText) findViewById(R.id.get_line_info_begin_id);
        buttonGetAll = (Button) findViewById(R.id.get_line_info_all);
        buttonGetAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searching) {
                    searchAllBeginID = editTextBeginID.getText().toString();
                    searchAll = true;
                    searching = true;
                    searchScenicIndex = 0;
                    // Linear search for the typed start ID: "19" gives index 2, so the batch skips
                    // "3" and "14"; with no match the index stays 0.
                    for (int i = 0; i < scenicIDList.length; i++) {
                        if (scenicIDList[i].equals(searchAllBeginID)) {
                            searchScenicIndex = i;
                            break;
                        }
                    }
                    // The message carries no data; getAllHandler reads only searchScenicIndex.
                    getAllHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 获取网络数据
     *
     * @param scenicID 景点ID
     */
    private void getNetPoint(String scenicID) {
        // The reply goes to PointInfoResultCallback, which fills allPoint and pointsInfo and then
        // sets hasGottenPoint.
        OkHttpClientManager.getAsyn(Config.SrvIp + "/TourGuide/getPointsByScenicId?scenicId=" + scenicID,
                new PointInfoResultCallback());
    }

    /**
     * 获取网络数据
     *
     * @param scenicID 景点ID
     */
    private void getNetLine(String scenicID) {
        // The reply goes to LineInfoResultCallback, which fills routeLines and then sets
        // hasGottenLine.
        OkHttpClientManager.getAsyn(Config.SrvIp + "/TourGuide/getLineByScenicId?scenicId=" + scenicID,
                new LineInfoResultCallback());
    }

    /**
     * 设置查询景点以及路线信息的Hnadler
     */
    private void setGetInfoHandler() {
        // Removing the old runnable first keeps an earlier poll loop, which reschedules itself,
        // from running alongside the new one.
        if (getInfoHandler != null) {
            getInfoHandler.removeCallbacks(getInfoRunnable);
        }
        getInfoHandler = new Handler();
        getInfoRunnable = new Runnable() {
            @Override
            public void run() {
                // The two fetches are asynchronous and may finish in either order, so this polls
                // every 200 ms until both flags are set. A failed fetch removes this runnable, so
                // the polling stops.
                if (hasGottenLine && hasGottenPoint) {
                    if (searchAll) {
                        searchResult.append("查询成功，请稍候，正在规划路径\n");
                        textViewResult.setText(searchResult.toString());
                        // Batch mode plans every line of the scenic through getAllLineHandler
                        // instead of one chosen index.
                        getAllLineHandler.sendEmptyMessage(1);
                    } else {
                        searchResult.append("查询成功，请稍候，正在规划路径\n");
                        textViewResult.setText(searchResult.toString());
                        // searchLineID is an index, so with 3 lines only 0 to 2 are valid; 3
                        // reports the error and ends the run without any upload.
                        if (searchLineID >= routeLines.size()) {
                            searching = false;
                            searchResult.append("lineID错误，请输入小于" + routeLines.size() + "的数字\n");
                            textViewResult.setText(searchResult.toString());
                        } else {
                            setLinePoint(routeLines.get(searchLineID));
                        }
                    }
                    // Clearing the flags without rescheduling ends the loop; the next scenic's or
                    // run's fetches set them again.
                    hasGottenLine = false;
                    hasGottenPoint = false;
                } else {
                    getInfoHandler.postDelayed(getInfoRunnable, 200);
                }

            }
        };
        getInfoHandler.post(getInfoRunnable);
    }

    /**
     * 设置每条路线的所有景点，并根据sort进行排序
     *
     * @param routeLine 线路对象
     */
    public void setLinePoint(RouteLine routeLine) {
        // Collects the line's matched points in route order.
        List<SubScenicPointInfo> infos = new ArrayList<>();
        List<RouteLine.LineDetailsBean> lineDetails = routeLine.getLineDetails();
        if (lineDetails != null && lineDetails.size() > 0) {
            // Every candidate's sort is reset so that a point this line does not match drops the
            // order it got from a previous line.
            for (SubScenicPointInfo info : pointsInfo) {
                info.setSort(-1);
            }
            //先排序
            Map<Integer, RouteLine.LineDetailsBean> lineDetailMap = new HashMap<>();
            List<Integer> lineSort = new ArrayList<>();
            for (int i = 0; i < lineDetails.size(); i++) {
                lineDetailMap.put(lineDetails.get(i).getSort(), lineDetails.get(i));
                lineSort.add(lineDetails.get(i).getSort());
            }
            Collections.sort(lineSort);
            // Rebuilt in ascending sort order: details with sort 3, 1, 2 come back as 1, 2, 3.
            lineDetails.clear();
            for (int i = 0; i < lineSort.size(); i++) {
                lineDetails.add(lineDetailMap.get(lineSort.get(i)));
            }
            // For each detail in order, every point in pointsInfo with the same id is added. A
            // detail whose point is not a scenic point or gate matches nothing and is dropped.
            for (int i = 0; i < lineDetails.size(); i++) {
                for (int j = 0; j < pointsInfo.size(); j++) {
                    if (pointsInfo.get(j).getId() == lineDetails.get(i).getPointId()) {
                        pointsInfo.get(j).setSort(lineDetails.get(i).getSort());
                        infos.add(pointsInfo.get(j));
                    }
                }
            }
            // A leg needs two points, so a line with fewer goes up like one without details.
            if (infos.size() > 1) {
                searchLine(infos);
            } else {
                Toast.makeText(this, "对不起，暂时没有线路数据！", Toast.LENGTH_LONG).show();
                // The line is still uploaded, with an empty points string and zero distance and
                // duration, so in batch mode the upload callback moves on to the next line.
                postMessage();
            }
        } else {
            Toast.makeText(this, "对不起，暂时没有线路数据！", Toast.LENGTH_LONG).show();
            postMessage();
        }
    }

    /**
     * 查询路线，关键方法
     *
     * @param currentLinePoints 查询的点
     */
    public void searchLine(List<SubScenicPointInfo> currentLinePoints) {
        // 获取RouteSearch 对象
        currentLinePoint = currentLinePoints;
        // A new RouteSearch is made for each line, with this activity as listener; its results
        // arrive in onWalkRouteSearched.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        // pointIndex is the start of the leg in flight; the walk callback advances it and
        // searchHandler decides whether another leg follows.
        pointIndex = 0;
        searchRouteResult(pointIndex);
    }

    /**
     * 开始搜索
     *
     * @param index
     */
    public void searchRouteResult(int index) {
        // 吧两个点的经纬度交给 LatLonPoint
        LatLonPoint latLonPoint1 = new LatLonPoint(currentLinePoint.get(index).getLat(), currentLinePoint.get(index).getLon());
        // index + 1 must exist, so only indices below size - 1 are valid; searchHandler checks
        // this before each further leg, and searchLine must have set currentLinePoint and
        // mRouteSearch.
        LatLonPoint latLonPoint2 = new LatLonPoint(currentLinePoint.get(index + 1).getLat(), currentLinePoint.get(index + 1).getLon());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(latLonPoint1, latLonPoint2);
        // 第一个参数表示路径规划的起点和终点
        // 第二个参数表示步行路径规划的模式
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        //开始搜索
        mRouteSearch.calculateWalkRouteAsyn(query);
    }

    /**
     * Runs after each leg. With n points there are n - 1 legs, and pointIndex here is already the
     * start index of the next leg.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pointIndex < currentLinePoint.size() - 1) {
                // 300 is added between legs: 4 points give 3 legs and 2 additions, 600 in all, on
                // top of the legs' own durations.
                durationSum = durationSum + 300;
                searchRouteResult(pointIndex);
            } else if (pointIndex == currentLinePoint.size() - 1) {
                // In batch mode searching stays true, and the upload callback moves on to the next
                // line.
                if (!searchAll) {
                    searching = false;
                }
                // The int casts feed AMapUtil's formatters; the same formatted strings are what
                // postMessage uploads.
                searchResult.append("durationSum:" + AMapUtil.getFriendlyTime((int) durationSum) + ",  ");
                searchResult.append("distanceSum:" + AMapUtil.getFriendlyLength((int) distanceSum) + "\n");
                lineLatLon.append(currentLinePoint.get(pointIndex).getLat() + "," + currentLinePoint.get(pointIndex).getLon());
                searchResult.append("lineID:" + routeLines.get(searchLineID).getId() + "查询完毕" + "\n");
                textViewResult.setText(searchResult.toString());
                postMessage();
            }
        }
    };

    /**
     * 公交搜索回调
     *
     * @param busRouteResult
     * @param i
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * 汽车搜索回调
     *
     * @param driveRouteResult
     * @param i
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * 步行搜索回调
     *
     * @param walkRouteResult
     * @param errorCode
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
        // Each accepted leg appends its start point and then every polyline vertex of its steps,
        // each as "lat,lon|".
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().size() > 0) {
                    // Only the first returned path counts toward the totals and the geometry.
                    walkPath = walkRouteResult.getPaths().get(0);
                    durationSum = durationSum + walkPath.getDuration();
                    distanceSum = distanceSum + walkPath.getDistance();
                    lineLatLon.append(currentLinePoint.get(pointIndex).getLat() + "," + currentLinePoint.get(pointIndex).getLon() + "|");
                    List<WalkStep> walkSteps = walkPath.getSteps();
                    for (int i = 0; i < walkSteps.size(); i++) {
                        WalkStep walkStep = walkSteps.get(i);
                        List<LatLonPoint> polyline = walkStep.getPolyline();
                        for (int j = 0; j < polyline.size(); j++) {
                            LatLng latLng = AMapServicesUtil.convertToLatLng(polyline.get(j));
                            lineLatLon.append(latLng.latitude + "," + latLng.longitude + "|");
                        }
                    }
                    // The index moves to the next leg only after this leg's geometry is stored,
                    // because searchHandler reads the new pointIndex.
                    pointIndex++;
                    searchHandler.sendEmptyMessage(1);
                } else {
                    // In single mode the chain ends here with no upload. In batch mode the leg is
                    // skipped: pointIndex still advances, so that leg's distance, duration and
                    // points are left out of the upload.
                    searching = false;
                    Toast.makeText(this, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
                    if (searchAll) {
                        pointIndex++;
                        searchHandler.sendEmptyMessage(1);
                    }
                }
            } else {
                searching = false;
                Toast.makeText(this, "对不起，没有搜索到相关数据!", Toast.LENGTH_SHORT).show();
                if (searchAll) {
                    pointIndex++;
                    searchHandler.sendEmptyMessage(1);
                }
            }
        } else {
            searching = false;
            // The raw error code is the toast text.
            Toast.makeText(this, String.valueOf(errorCode), Toast.LENGTH_SHORT).show();
            if (searchAll) {
                pointIndex++;
                searchHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 自行车回调
     *
     * @param rideRouteResult
     * @param i
     */
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 一条线路完毕，开始上传
     */
    private void postMessage() {
        // A single run ends with its upload, so another may be started.
        if (!searchAll) {
            searching = false;
        }
        searchResult.append("正在上传数据\n");
        textViewResult.setText(searchResult.toString());
        // All four values are sent as strings; distance and duration go in the formatted form
        // shown in the log, not as raw numbers.
        Map<String, String> map = new HashMap<>();
        // searchLineID must index routeLines here: in single mode the poller bounds-checks it, and
        // in batch mode getAllLineHandler sets it only below routeLines.size().
        map.put("lineId", String.valueOf(routeLines.get(searchLineID).getId()));
        map.put("points", lineLatLon.toString());
        map.put("distance", AMapUtil.getFriendlyLength((int) distanceSum));
        map.put("duration", AMapUtil.getFriendlyTime((int) durationSum));
        OkHttpClientManager.postAsyn(Config.SrvIp + "/TourGuide/generateLinePointData",
                new PostMessageCallback(),
                map);
    }

    /**
     * Plans one line of the current scenic per message; in batch mode each upload reply sends the
     * next message, so lines run strictly one after another.
     */
    private Handler getAllLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (searchLineIndex < routeLines.size()) {
                durationSum = 0;
                distanceSum = 0;
                // Per-line state is reset before planning, since setLinePoint may go straight to
                // postMessage when fewer than two points match.
                lineLatLon = new StringBuffer();
                searchLineID = searchLineIndex;
                currentLinePoint = new ArrayList<>();
                setLinePoint(routeLines.get(searchLineID));
                // Incremented after setLinePoint starts the line, so the next message picks the
                // following line.
                searchLineIndex++;
            } else {
                // After a scenic's last line, the next scenic is fetched 10000 ms later; a scenic
                // with no lines reaches this branch on its first message.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getAllHandler.sendEmptyMessage(1);
                    }
                }, 10000);
            }
        }
    };

    /**
     * Fetches one scenic per message and advances searchScenicIndex; the poller then hands over to
     * getAllLineHandler.
     */
    private Handler getAllHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (searchScenicIndex < scenicIDList.length) {
                routeLines = new ArrayList<>();
                allPoint = new ArrayList<>();
                pointsInfo = new ArrayList<>();
                hasGottenLine = false;
                hasGottenPoint = false;
                searchLineIndex = 0;
                // The log is cleared per scenic, so the view shows only the current scenic's
                // progress.
                searchResult = new StringBuffer();
                searchScenicID = scenicIDList[searchScenicIndex];
                getNetPoint(searchScenicID);
                getNetLine(searchScenicID);
                setGetInfoHandler();
                searchScenicIndex++;
            } else {
                // After the last scenic both flags clear and either button can start a new run.
                searching = false;
                searchAll = false;
                searchResult = new StringBuffer();
                searchResult.append("查询景点数据完毕" + "\n");
                textViewResult.setText(searchResult.toString());
            }
        }
    };

    /**
     * 获取景点数据
     */
    private class PointInfoResultCallback extends OkHttpClientManager.ResultCallback<String> {

        /**
         * 获得数据
         *
         * @param response
         */
        @Override
        public void onResponse(String response) {
            try {
                // Only the "data" array is read. A reply without it lands in the catch, which
                // reports failure, clears searching and stops the poller.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                List<SubScenicPointInfo> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<SubScenicPointInfo>>() {
                }.getType());
                // allPoint is reset before each fetch, so it holds only this reply, and the loop
                // copies just scenic points and gates into pointsInfo; points of other types are
                // never planned.
                allPoint.addAll(list);
                for (int i = 0; i < allPoint.size(); i++) {
                    if (allPoint.get(i).getType() == MarkType.SCENIC_POINT.getValue() || allPoint.get(i).getType() == MarkType.GATE.getValue()) {
                        pointsInfo.add(allPoint.get(i));
                    }
                }
                searchResult.append("ScenicID:" + searchScenicID + "查询景点数据成功" + "\n");
                textViewResult.setText(searchResult.toString());
                // Set last, after pointsInfo is complete, because the poller starts planning as
                // soon as both flags are true.
                hasGottenPoint = true;
            } catch (JSONException e) {
                searching = false;
                getInfoHandler.removeCallbacks(getInfoRunnable);
                searchResult.append("很遗憾，ScenicID:" + searchScenicID + "查询景点数据失败了" + "\n");
                textViewResult.setText(searchResult.toString());
                e.printStackTrace();
            }
        }

        /**
         * 获取数据失败
         * @param request
         * @param e
         */
        @Override
        public void onError(Request request, Exception e) {
            // Only this error path writes to ExtUtils.errorLog; the others just update the view.
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
            searching = false;
            // Stops the poller; the other fetch may still finish and set its flag, but nothing
            // reads it before the next run resets it.
            getInfoHandler.removeCallbacks(getInfoRunnable);
            searchResult.append("很遗憾，ScenicID:" + searchScenicID + "查询景点数据失败了" + "\n");
            textViewResult.setText(searchResult.toString());
        }
    }

    /**
     * 获取线路数据
     */
    private class LineInfoResultCallback extends OkHttpClientManager.ResultCallback<String> {

        /**
         * 获取到数据
         *
         * @param response
         */
        @Override
        public void onResponse(String response) {
            try {
                // A reply without a "data" array lands in the catch, which reports failure and
                // stops the poller.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                List<RouteLine> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<RouteLine>>() {
                }.getType());
                routeLines.addAll(list);
                searchResult.append("ScenicID:" + searchScenicID + "查询线路数据成功，共有" + String.valueOf(routeLines.size()) + "条线路" + "\n");
                textViewResult.setText(searchResult.toString());
                // Set only after routeLines is filled, since the poller reads it right away once
                // both flags are true.
                hasGottenLine = true;
            } catch (JSONException e) {
                searching = false;
                getInfoHandler.removeCallbacks(getInfoRunnable);
                searchResult.append("很遗憾，ScenicID:" + searchScenicID + "查询线路数据失败了" + "\n");
                textViewResult.setText(searchResult.toString());
                e.printStackTrace();
            }

        }

        /**
         * 获取数据失败
         * @param request
         * @param e
         */
        @Override
        public void onError(Request request, Exception e) {
            searching = false;
            // As with the point fetch, the poller stops and, in batch mode, no further scenic is
            // requested.
            getInfoHandler.removeCallbacks(getInfoRunnable);
            searchResult.append("很遗憾，ScenicID:" + searchScenicID + "查询线路数据失败了" + "\n");
            textViewResult.setText(searchResult.toString());
        }
    }

    /**
     * 上传线路数据的Callback
     */
    private class PostMessageCallback extends OkHttpClientManager.ResultCallback<String> {

        /**
         * 返回结果，status为1表示上传成功
         *
         * @param response
         */
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing status raises JSONException and is reported as a failure, the same as
                // any status other than 1.
                int result = jsonObject.getInt("status");
                if (result != 1) {
                    searchResult.append("很遗憾，ScenicID:" + searchScenicID + ",lineID:" + routeLines.get(searchLineID).getId() + ",上传失败" + "\n");
                    if (searchAll) {
                        searchResult.append("10s后查询下一景点" + "\n");
                        // Success and failure alike move on to the next line in batch mode; the
                        // 10000 ms wait itself happens only once a scenic's lines are used up.
                        getAllLineHandler.sendEmptyMessage(1);
                    }
                    textViewResult.setText(searchResult.toString());
                } else {
                    searchResult.append("ScenicID:" + searchScenicID + ",lineID:" + routeLines.get(searchLineID).getId() + ",上传成功" + "\n");
                    if (searchAll) {
                        searchResult.append("10s后查询下一景点" + "\n");
                        getAllLineHandler.sendEmptyMessage(1);
                    }
                    textViewResult.setText(searchResult.toString());
                }
            } catch (JSONException e) {
                searchResult.append("很遗憾，ScenicID:" + searchScenicID + ",lineID:" + routeLines.get(searchLineID).getId() + ",上传失败" + "\n");
                if (searchAll) {
                    searchResult.append("10s后查询下一景点" + "\n");
                    getAllLineHandler.sendEmptyMessage(1);
                }
                textViewResult.setText(searchResult.toString());
                e.printStackTrace();
            }
        }

        /**
         * 上传出错
         *
         * @param request
         * @param e
         */
        @Override
        public void onError(Request request, Exception e) {
            // Unlike onResponse, this does not send to getAllLineHandler, so a batch run stops at
            // this line with searching cleared.
            searching = false;
            searchResult.append("很遗憾，ScenicID:" + searchScenicID + ",lineID:" + routeLines.get(searchLineID).getId() + ",上传失败" + "\n");
            textViewResult.setText(searchResult.toString());
        }
    }
}
