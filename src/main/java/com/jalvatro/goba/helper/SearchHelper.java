/*
 * Turns a recognised Chinese utterance into a start and destination coordinate and, when both are
 * found, starts an asynchronous walking route search whose callback speaks the estimated time and
 * distance. getSEPlaceByKeyword fills the shared fields fromName, toName, type, sLatLng and
 * eLatLng, which routeSearch, onWalkRouteSearched and the two getters read afterwards.
 * Destinations are first matched by scenic point name and then, failing that, by facility category
 * through one of two injected helpers, so the matching setter must be called before a category
 * question is parsed. The same keyword tables also drive answers about whether a facility exists,
 * how many there are, which scenic points are must-see, and the introduction text of a named area
 * or point.
 */
package com.jalvatro.goba.helper;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.jalvatro.goba.model.ScenicInfo;
import com.jalvatro.goba.model.SubScenicPointInfo;
import com.jalvatro.goba.type.MarkType;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.amap.AMapUtil;

import java.util.List;

/**
 * Registers itself as the route search listener, so results come back to this object; only walk
 * routes are ever requested.
 */
public class SearchHelper implements RouteSearch.OnRouteSearchListener {

    /**
     * Context passed to each new RouteSearch built in routeSearch.
     */
    private Context mContext;
    private RouteSearch mRouteSearch;

    /**
     * Resolved start and end coordinates; both are set back to null at the start of every
     * getSEPlaceByKeyword call and stay null when nothing matches.
     */
    private LatLng sLatLng;
    private LatLng eLatLng;
    /**
     * Holds type_distance, type_duration or the empty string; set while parsing and read later in
     * onWalkRouteSearched to decide whether to speak.
     */
    private String type;
    /**
     * Friendly text forms of the first walk path's time and length, filled only by the walk
     * callback.
     */
    private String duration;
    private String distance;

    /**
     * Tags stored in type and compared with equals in the callback; the strings themselves are
     * never shown to the user.
     */
    private String type_duration = "DURATION";
    private String type_distance = "DISTANCE";

    /**
     * Speech output used to announce the route estimate.
     */
    private ASRHelperBase asrHelperBase;

    /**
     * Raw start and destination phrases cut from the utterance before keyword trimming and point
     * matching.
     */
    private String fromName;
    private String toName;

    /**
     * Category lookup used when isSimulateNav is true; null until setPublicAMapHelper is called.
     */
    private PublicAMapHelper2 publicAMapHelper = null;

    /**
     * Category lookup used when isSimulateNav is false; null until setConstantlyTourHelper is
     * called.
     */
    private ConstantlyTourHelper constantlyTourHelper = null;


    /**
     * type starts as the empty string so the equals calls in onWalkRouteSearched never run on
     * null.
     */
    public SearchHelper(Context mContext, ASRHelperBase asrHelperBase) {
        this.type = "";
        this.mContext = mContext;
        this.asrHelperBase = asrHelperBase;

    }


    public void setPublicAMapHelper(PublicAMapHelper2 publicAMapHelper) {
        this.publicAMapHelper = publicAMapHelper;
    }

    public void setConstantlyTourHelper(ConstantlyTourHelper constantlyTourHelper) {
        this.constantlyTourHelper = constantlyTourHelper;
    }

    /*
     *  用途：用关键词获取出发地目的地
     */
    public boolean  getSEPlaceByKeyword(List<SubScenicPointInfo> subScenicPointInfoList, String unParsedData, LatLng currnetLatLng, boolean isSimulateNav) {
        // True only when both coordinates were resolved and a route search was started, not when a
        // route was found.
        boolean flag = false;
        Log.i("tag", "用关键词获取出发地目的地");

        // Clearing every parse field first keeps a previous utterance from leaking into this one's
        // matching or into the callback's type check.
        fromName = "";
        toName = "";
        duration = "";
        distance = "";
        sLatLng = null;
        eLatLng = null;
        type = "";

        /*
        若包含“从”，“到”;“从”，“到”均存在，且“从”的位置在“到”之前
         */
        if (unParsedData.contains("从") && unParsedData.contains("到") && unParsedData.indexOf("从") < unParsedData.indexOf("到")) {
            // Example: "从大门到索道" has 从 at 0 and 到 at 3, so fromName is substring(1,3) "大门" and
            // toName is substring(4) "索道". indexOf always takes the first occurrence of each
            // character.
            fromName = unParsedData.substring(unParsedData.indexOf("从") + 1, unParsedData.indexOf("到"));
            toName = unParsedData.substring(unParsedData.indexOf("到") + 1);
        }

        // Each pattern assigns unconditionally, so later blocks override earlier ones; an
        // utterance matching both 从…到 and 从…回 ends with the 从…回 split.
        if (unParsedData.contains("从") && unParsedData.contains("去") && unParsedData.indexOf("从") < unParsedData.indexOf("去")) {
            fromName = unParsedData.substring(unParsedData.indexOf("从") + 1, unParsedData.indexOf("去"));
            toName = unParsedData.substring(unParsedData.indexOf("去") + 1);

        }

        if (unParsedData.contains("从") && unParsedData.contains("来") && unParsedData.indexOf("从") < unParsedData.indexOf("来")) {
            fromName = unParsedData.substring(unParsedData.indexOf("从") + 1, unParsedData.indexOf("来"));
            toName = unParsedData.substring(unParsedData.indexOf("来") + 1);

        }

        if (unParsedData.contains("从") && unParsedData.contains("回") && unParsedData.indexOf("从") < unParsedData.indexOf("回")) {
            fromName = unParsedData.substring(unParsedData.indexOf("从") + 1, unParsedData.indexOf("回"));
            toName = unParsedData.substring(unParsedData.indexOf("回") + 1);

        }

        /*
        若包含“由”，“到”;“由”，“到”均存在，且“由”的位置在“到”之前
         */

        if (unParsedData.contains("由") && unParsedData.contains("到") && unParsedData.indexOf("由") < unParsedData.indexOf("到")) {
            fromName = unParsedData.substring(unParsedData.indexOf("由") + 1, unParsedData.indexOf("到"));
            toName = unParsedData.substring(unParsedData.indexOf("到") + 1);
        }

        if (unParsedData.contains("由") && unParsedData.contains("去") && unParsedData.indexOf("由") < unParsedData.indexOf("去")) {
            fromName = unParsedData.substring(unParsedData.indexOf("由") + 1, unParsedData.indexOf("去"));
            toName = unParsedData.substring(unParsedData.indexOf("去") + 1);

        }

        if (unParsedData.contains("由") && unParsedData.contains("来") && unParsedData.indexOf("由") < unParsedData.indexOf("来")) {
            fromName = unParsedData.substring(unParsedData.indexOf("由") + 1, unParsedData.indexOf("来"));
            toName = unParsedData.substring(unParsedData.indexOf("来") + 1);

        }

        if (unParsedData.contains("由") && unParsedData.contains("回") && unParsedData.indexOf("由") < unParsedData.indexOf("回")) {
            fromName = unParsedData.substring(unParsedData.indexOf("由") + 1, unParsedData.indexOf("回"));
            toName = unParsedData.substring(unParsedData.indexOf("回") + 1);

        }

        /*
        若包含“去”,"到",“回”，仅获取目的地
         */
        if (unParsedData.startsWith("去")) {
            toName = unParsedData.substring(unParsedData.indexOf("去") + 1);

        }

        if (unParsedData.startsWith("到")) {
            toName = unParsedData.substring(unParsedData.indexOf("到") + 1);

        }

        if (unParsedData.startsWith("回")) {
            toName = unParsedData.substring(unParsedData.indexOf("回") + 1);

        }

        // Two-character verbs skip both characters with +2. Example: "我想去索道" finds 想去 at 1, so
        // toName becomes substring(3) "索道". These run after the 从/由 blocks and replace their
        // toName.
        if (unParsedData.contains("想去")) {
            toName = unParsedData.substring(unParsedData.indexOf("想去") + 2);

        }

        if (unParsedData.contains("想到")) {
            toName = unParsedData.substring(unParsedData.indexOf("想到") + 2);

        }

        if (unParsedData.contains("想回")) {
            toName = unParsedData.substring(unParsedData.indexOf("想回") + 2);

        }

        if (unParsedData.contains("要去")) {
            toName = unParsedData.substring(unParsedData.indexOf("要去") + 2);

        }

        if (unParsedData.contains("要到")) {
            toName = unParsedData.substring(unParsedData.indexOf("要到") + 2);

        }

        if (unParsedData.contains("要回")) {
            toName = unParsedData.substring(unParsedData.indexOf("要回") + 2);

        }

        /*
        “导航”（或“带我”的情况）
         */
        if ((unParsedData.contains("导航")||unParsedData.contains("带我"))&&unParsedData.contains("去")) {
            toName = unParsedData.substring(unParsedData.indexOf("去") + 1);

        }

        if ((unParsedData.contains("导航")||unParsedData.contains("带我"))&&unParsedData.contains("到")) {
            toName = unParsedData.substring(unParsedData.indexOf("到") + 1);

        }

        if ((unParsedData.contains("导航")||unParsedData.contains("带我"))&&unParsedData.contains("来")) {
            toName = unParsedData.substring(unParsedData.indexOf("来") + 1);

        }

        if ((unParsedData.contains("导航")||unParsedData.contains("带我"))&&unParsedData.contains("回")) {
            toName = unParsedData.substring(unParsedData.indexOf("回") + 1);

        }


        /*
        针对问路径所需的时间或距离
         */
        if (toName.contains("多远") || toName.contains("距离")) {
            type = type_distance;
        }

        if (toName.contains("多久") || toName.contains("时间") || toName.contains("时长")) {
            type = type_duration;

        }


        /*
        消除出发地中“走”，“步行”等干扰词
         */
        if (fromName.length() > 0) {
            if (fromName.contains("走")) {
                fromName = fromName.substring(0, fromName.lastIndexOf("走"));

            }

            if (fromName.contains("步行")) {
                fromName = fromName.substring(0, fromName.lastIndexOf("步"));

            }
            if (fromName.contains("导航")) {
                fromName = fromName.substring(0, fromName.lastIndexOf("导航"));

            }
            if (fromName.contains("出发")) {
                fromName = fromName.substring(0, fromName.lastIndexOf("出发"));

            }
        }

        /*
        消除目的地中多久等干扰词
         */
        if (toName.length() > 0) {
            if (toName.contains("多久")) {
                toName = toName.substring(0, toName.lastIndexOf("多久"));

            }
            if (toName.contains("多长时间")) {
                toName = toName.substring(0, toName.lastIndexOf("多长时间"));

            }

            if (toName.contains("要多")) {
                toName = toName.substring(0, toName.lastIndexOf("要多"));

            }

            if (toName.contains("有多远")) {
                toName = toName.substring(0, toName.lastIndexOf("有多远"));

            }
            if (toName.contains("多")) {
                toName = toName.substring(0, toName.lastIndexOf("多"));

            }
        }


        // Matching is by substring containment over the whole list, so every matching point
        // overwrites the previous one and the last match in list order is kept for each end.
        for (SubScenicPointInfo subScenicPointInfo : subScenicPointInfoList) {
            if (fromName.contains(subScenicPointInfo.getName())) {

                sLatLng = subScenicPointInfo.getLatLng();
                Log.i("tag", "出发地：" + subScenicPointInfo.getName());
            }
            if (toName.contains(subScenicPointInfo.getName())) {

                eLatLng = subScenicPointInfo.getLatLng();
                Log.i("tag", "目的地：" + subScenicPointInfo.getName());
            }

        }


        // 以当前地点作为起点
        if (fromName.contains("这") || fromName.contains("这里") || fromName.contains("当前位置")) {
            if (currnetLatLng != null) {
                sLatLng = currnetLatLng;
            }
        }

        //未识别出发地时以当前地点作为起点
        if (sLatLng == null && currnetLatLng != null) {
            sLatLng = currnetLatLng;
        }

        // Category lookup is tried only when no point name matched the destination. The first
        // matching branch wins, so order matters: 买 with 喝 is a shopping point before 吃 is
        // checked, and the single character 住 already selects hotel. If no branch matches, eLatLng
        // stays null and the method returns false.
        if (eLatLng == null) {
            if (isSimulateNav){
                if (toName.contains("购物点") || toName.contains("买东西") || (toName.contains("买") && toName.contains("喝")) || toName.contains("小卖部") || toName.contains("便利店")) {//购物点
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.SHOPPING.getValue());
                } else if (toName.contains("游览车") || toName.contains("观光车")) {//游览车
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.TOUR_BUS.getValue());
                } else if (toName.contains("厕所") || toName.contains("卫生间") || toName.contains("洗手间") || toName.contains("wc") || toName.contains("方便一下")) {//厕所
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.TOILET.getValue());
                } else if (toName.contains("大门")) {//大门
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.GATE.getValue());
                } else if (toName.contains("停车场") || toName.contains("停车")) {//停车场
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.PARK.getValue());
                } else if (toName.contains("售票处") || toName.contains("买票")) {//售票处
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.TICKET.getValue());
                } else if ((toName.contains("酒店") || toName.contains("住宿")) || toName.contains("住") || toName.contains("过夜")) {//酒店
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.HOTEL.getValue());
                } else if ((toName.contains("吃饭") || toName.contains("吃东西") || toName.contains("吃")) || toName.contains("餐馆") || toName.contains("餐厅")) {//餐厅
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.RESTAURANT.getValue());
                } else if (toName.contains("索道")) {//索道
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.CABLEWAY.getValue());
                } else if ((toName.contains("咨询中心") || toName.contains("服务中心"))) {//咨询处
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.CONSULTATION.getValue());
                } else if (toName.contains("管理处")) {//管理处
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.SUPERVISE.getValue());
                } else if (toName.contains("休息点") || toName.contains("休息")) {//休息点
                    eLatLng = publicAMapHelper.getplanPoint(MarkType.REST.getValue());
                }
            }else{
                if (toName.contains("购物点") || toName.contains("买东西") || (toName.contains("买") && toName.contains("喝")) || toName.contains("小卖部") || toName.contains("便利店")) {//购物点
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.SHOPPING, null, currnetLatLng);
                } else if (toName.contains("游览车") || toName.contains("观光车")) {//游览车
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.TOUR_BUS, null, currnetLatLng);
                } else if (toName.contains("厕所") || toName.contains("卫生间") || toName.contains("洗手间") || toName.contains("wc") || toName.contains("方便一下")) {//厕所
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.TOILET, null, currnetLatLng);
                } else if (toName.contains("大门")) {//大门
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.GATE, null, currnetLatLng);
                } else if (toName.contains("停车场") || toName.contains("停车")) {//停车场
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.PARK, null, currnetLatLng);
                } else if (toName.contains("售票处") || toName.contains("买票")) {//售票处
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.TICKET, null, currnetLatLng);
                } else if ((toName.contains("酒店") || toName.contains("住宿")) || toName.contains("住") || toName.contains("过夜")) {//酒店
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.HOTEL, null, currnetLatLng);
                } else if ((toName.contains("吃饭") || toName.contains("吃东西") || toName.contains("吃")) || toName.contains("餐馆") || toName.contains("餐厅")) {//餐厅
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.RESTAURANT, null, currnetLatLng);
                } else if (toName.contains("索道")) {//索道
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.CABLEWAY, null, currnetLatLng);
                } else if ((toName.contains("咨询中心") || toName.contains("服务中心"))) {//咨询处
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.CONSULTATION, null, currnetLatLng);
                } else if (toName.contains("管理处")) {//管理处
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.SUPERVISE, null, currnetLatLng);
                } else if (toName.contains("休息点") || toName.contains("休息")) {//休息点
                    eLatLng = constantlyTourHelper.searchPoint(MarkType.REST, null, currnetLatLng);
                }
            }

        }

        // routeSearch reads both coordinates directly, so it is only reached once both are
        // non-null; its result arrives later through onWalkRouteSearched.
        if (sLatLng != null && eLatLng != null) {
            routeSearch();
            flag = true;
        }
        return flag;

    }

    private String getAnswer() {
        return null;
    }

    /**
     * A fresh RouteSearch is built per request and this object is registered as its listener
     * before the walk query is sent. The 0 passed to WalkRouteQuery is the route mode argument of
     * the map library.
     */
    private void routeSearch() {
        mRouteSearch = new RouteSearch(mContext);
        mRouteSearch.setRouteSearchListener(this);
        LatLonPoint mStartPoint = new LatLonPoint(sLatLng.latitude, sLatLng.longitude);
        LatLonPoint mEndPoint = new LatLonPoint(eLatLng.latitude, eLatLng.longitude);

        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
        mRouteSearch.calculateWalkRouteAsyn(query);
    }

    /**
     * Bus, drive and ride results are never requested by routeSearch, so these callbacks do
     * nothing.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

    }

    /**
     * Only the first returned path is used, and only when at least one path is present; errorCode
     * is not examined. Duration and distance are truncated to int before formatting.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
        if (walkRouteResult != null && walkRouteResult.getPaths() != null
                && walkRouteResult.getPaths().size() > 0) {
            final WalkPath walkPath = walkRouteResult.getPaths().get(0);
            duration = AMapUtil.getFriendlyTime((int) walkPath.getDuration());
            distance = AMapUtil.getFriendlyLength((int) walkPath.getDistance());

            // Both branches speak the same sentence with time and length; when type is empty
            // nothing is spoken, though duration and distance are still stored.
            if (type.equals(type_distance)) {
                asrHelperBase.startSpeaking("您好，大概需要" + duration + "，大概" + distance);
            } else if (type.equals(type_duration)) {
                asrHelperBase.startSpeaking("您好，大概需要" + duration + "，大概" + distance);
            }


        }


    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    /*
   用途：搜索周边设施
   * @param subScenicPointInfoList 景点集合
    * @param unParsedData 用户输入
     */

    public String serachFacility(List<SubScenicPointInfo> subScenicPointInfoList, String unParsedData) {
        String info = "";

        //判断特定设施的存在与否
        if (unParsedData.contains("有没有") || (unParsedData.contains("有") && unParsedData.contains("吗"))) {


            if (unParsedData.contains("购物点") || unParsedData.contains("买东西") || (unParsedData.contains("买") && unParsedData.contains("喝")) || unParsedData.contains("小卖部") || unParsedData.contains("便利店")|| (unParsedData.contains("买") && unParsedData.contains("水"))) {//购物点
                info = isFacility(subScenicPointInfoList, MarkType.SHOPPING.getValue());
            } else if (unParsedData.contains("游览车") || unParsedData.contains("观光车")) {//游览车
                info = isFacility(subScenicPointInfoList, MarkType.TOUR_BUS.getValue());
            } else if (unParsedData.contains("厕所") || unParsedData.contains("卫生间") || unParsedData.contains("洗手间") || unParsedData.contains("wc")) {//厕所
                info = isFacility(subScenicPointInfoList, MarkType.TOILET.getValue());
            } else if (unParsedData.contains("大门")) {//大门
                info = isFacility(subScenicPointInfoList, MarkType.GATE.getValue());
            } else if (unParsedData.contains("停车场") || unParsedData.contains("停车")) {//停车场
                info = isFacility(subScenicPointInfoList, MarkType.PARK.getValue());
            } else if (unParsedData.contains("售票处") || unParsedData.contains("买票")) {//售票处
                info = isFacility(subScenicPointInfoList, MarkType.TICKET.getValue());
            } else if ((unParsedData.contains("酒店") || unParsedData.contains("住宿") || unParsedData.contains("住") || unParsedData.contains("过夜"))) {//酒店
                info = isFacility(subScenicPointInfoList, MarkType.HOTEL.getValue());
            } else if (unParsedData.contains("吃饭") ||unParsedData.contains( "吃东西") ||unParsedData.contains( "吃") ||unParsedData.contains( "餐馆") ||unParsedData.contains( "餐厅")) {//餐厅
                info = isFacility(subScenicPointInfoList, MarkType.RESTAURANT.getValue());
            } else if (unParsedData.contains("索道")) {//索道
                info = isFacility(subScenicPointInfoList, MarkType.CABLEWAY.getValue());
            } else if ((unParsedData.contains("咨询中心") || unParsedData.contains("服务中心"))) {//咨询处
                info = isFacility(subScenicPointInfoList, MarkType.CONSULTATION.getValue());
            } else if (unParsedData.contains("管理处")) {//管理处
                info = isFacility(subScenicPointInfoList, MarkType.SUPERVISE.getValue());
            } else if (unParsedData.contains("休息点") || unParsedData.contains("休息")) {//休息点
                info = isFacility(subScenicPointInfoList, MarkType.REST.getValue());
            }
        } else if (unParsedData.contains("有")&& (unParsedData.contains("几个")|| unParsedData.contains("多少个"))) { // 设施的数量

            if (unParsedData.contains("购物点") || unParsedData.contains("买东西") || (unParsedData.contains("买") && unParsedData.contains("喝")) || unParsedData.contains("小卖部") || unParsedData.contains("便利店")|| (unParsedData.contains("买") && unParsedData.contains("水"))) {//购物点
                info = getQuantity(subScenicPointInfoList, MarkType.SHOPPING.getValue());
            } else if (unParsedData.contains("游览车") || unParsedData.contains("观光车")) {//游览车
                info = getQuantity(subScenicPointInfoList, MarkType.TOUR_BUS.getValue());
            } else if (unParsedData.contains("厕所") || unParsedData.contains("卫生间") || unParsedData.contains("洗手间") || unParsedData.contains("wc")) {//厕所
                info = getQuantity(subScenicPointInfoList, MarkType.TOILET.getValue());
            } else if (unParsedData.contains("大门")) {//大门
                info = getQuantity(subScenicPointInfoList, MarkType.GATE.getValue());
            } else if (unParsedData.contains("停车场") || unParsedData.contains("停车")) {//停车场
                info = getQuantity(subScenicPointInfoList, MarkType.PARK.getValue());
            } else if (unParsedData.contains("售票处") || unParsedData.contains("买票")) {//售票处
                info = getQuantity(subScenicPointInfoList, MarkType.TICKET.getValue());
            } else if ((unParsedData.contains("酒店") || unParsedData.contains("住宿") || unParsedData.contains("住") || unParsedData.contains("过夜"))) {//酒店
                info = getQuantity(subScenicPointInfoList, MarkType.HOTEL.getValue());
            } else if (unParsedData.contains("吃饭") ||unParsedData.contains( "吃东西") ||unParsedData.contains( "吃") ||unParsedData.contains( "餐馆") ||unParsedData.contains( "餐厅")) {//餐厅
                info = getQuantity(subScenicPointInfoList, MarkType.RESTAURANT.getValue());
            } else if (unParsedData.contains("索道")) {//索道
                info = getQuantity(subScenicPointInfoList, MarkType.CABLEWAY.getValue());
            } else if ((unParsedData.contains("咨询中心") || unParsedData.contains("服务中心"))) {//咨询处
                info = getQuantity(subScenicPointInfoList, MarkType.CONSULTATION.getValue());
            } else if (unParsedData.contains("管理处")) {//管理处
                info = getQuantity(subScenicPointInfoList, MarkType.SUPERVISE.getValue());
            } else if (unParsedData.contains("休息点") || unParsedData.contains("休息")) {//休息点
                info = getQuantity(subScenicPointInfoList, MarkType.REST.getValue());
            }
        }else if (unParsedData.contains("有")&& (unParsedData.contains("好玩的")||unParsedData.contains("必玩")||unParsedData.contains("一定要去")||unParsedData.contains("一定得去"))&&unParsedData.contains("景点")){
           //查询必玩景点
            StringBuffer sceiceNames=new StringBuffer("有");
            for (SubScenicPointInfo sspi : subScenicPointInfoList) {
                if(sspi.getType()==MarkType.SCENIC_POINT.getValue()&&sspi.getIsMust()==1){
                    sceiceNames.append(sspi.getName()).append(",");
                }
            }
            int end = sceiceNames.lastIndexOf(",");
            info = end >= 0 ? sceiceNames.substring(0, end) : "没有";

        }
        return info;
    }

    /*
    用途：查询某类设施的数量
     */
    public String getQuantity(List<SubScenicPointInfo> pointInfoList, int type) {
        int quantity = 0;
        if (type == MarkType.SHOPPING.getValue()) {//购物点
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.TOUR_BUS.getValue()) {//游览车
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.TOILET.getValue()) {//厕所
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.GATE.getValue()) {//大门
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.PARK.getValue()) {//停车场
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.TICKET.getValue()) {//售票处
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.HOTEL.getValue()) {//酒店
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.RESTAURANT.getValue()) {//餐厅
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.CABLEWAY.getValue()) {//索道
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.CONSULTATION.getValue()) {//咨询处
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.SUPERVISE.getValue()) {//管理处
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.REST.getValue()) {//休息点
            quantity = getCount(pointInfoList, quantity, type);
        }

        String info = "";
        if (quantity > 0) {
            info += "有" + quantity + "个";
        } else {
            info += "没有";
        }

        return info;
    }

    /*
    判断某类设施是否是存在的
     */
    public String isFacility(List<SubScenicPointInfo> pointInfoList, int type) {
        int quantity = 0;
        if (type == MarkType.SHOPPING.getValue()) {//购物点
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.TOUR_BUS.getValue()) {//游览车
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.TOILET.getValue()) {//厕所
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.GATE.getValue()) {//大门
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.PARK.getValue()) {//停车场
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.TICKET.getValue()) {//售票处
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.HOTEL.getValue()) {//酒店
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.RESTAURANT.getValue()) {//餐厅
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.CABLEWAY.getValue()) {//索道
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.CONSULTATION.getValue()) {//咨询处
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.SUPERVISE.getValue()) {//管理处
            quantity = getCount(pointInfoList, quantity, type);
        } else if (type == MarkType.REST.getValue()) {//休息点
            quantity = getCount(pointInfoList, quantity, type);
        }

        String info = "";
        if (quantity > 0) {
            info += "有的";
        } else {
            info += "没有";
        }

        return info;
    }

    /**
     * Adds matching points to the starting value passed in, which both callers give as 0, so the
     * result is the number of points in the list whose type equals the argument.
     */
    private int getCount(List<SubScenicPointInfo> pointInfoList, int quantity, int type) {
        for (SubScenicPointInfo sspi : pointInfoList) {
            if (sspi.getType() == type)
                quantity++;
        }
        return quantity;
    }

    /*
    用途：讲解景点
     */
    public String narrateScenic(ScenicInfo scenicInfo, List<SubScenicPointInfo> scenicPointList, String inputResult) {
        String info = "";

        //判断是否是整个景区
        if (scenicInfo != null) {
            if (inputResult.contains(scenicInfo.getName())) {
                info = scenicInfo.getIntro();
                return info;
            }
        }

        for (SubScenicPointInfo sspi : scenicPointList) {
            if (sspi.getType() == MarkType.SCENIC_POINT.getValue() && inputResult.contains(sspi.getName())) {
                info = sspi.getIntro();
                return info;

            }
        }

        return info;
    }

    /**
     * Return the coordinates from the latest getSEPlaceByKeyword call; either may be null when
     * that parse could not resolve it.
     */
    public LatLng getsLatLng() {
        return sLatLng;
    }

    public LatLng geteLatLng() {
        return eLatLng;
    }
}
