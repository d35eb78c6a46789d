/*
 * Lets JavaScript in a WebView page drive native screens of MainActivity. Some bridge methods call
 * the parent activity directly or start a map screen at once. Most instead copy their arguments
 * into a Bundle, tag a Message with a fixed code and post it to the shared handler. The handler
 * switches on that code, reads the values back and then starts an activity, calls back into the
 * parent, or opens the DIOpenSDK page. Most cases open WebviewActivity with a url and often share
 * extras (firstPlace, secondPlace, title, message, imageUrl, shareType). Each bridge method and
 * its matching case must use the same Bundle keys, because a key that was never written reads back
 * as null.
 */
package com.jalvatro.goba.js;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.baidu.android.common.logging.Log;
import com.jalvatro.goba.activity.BaiduMapActivity;
import com.jalvatro.goba.activity.ConstantlyTourMapActivity;
import com.jalvatro.goba.activity.GaodeCalculateRouteCalculateActivity;
import com.jalvatro.goba.activity.ImageActivity;
import com.jalvatro.goba.activity.MainActivity;
import com.jalvatro.goba.activity.NoopsycheTourMapAcitvity;
import com.jalvatro.goba.activity.WebviewActivity;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.type.PageType;
import com.jalvatro.goba.util.CacheData;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.sdu.didi.openapi.DIOpenSDK;

import java.util.HashMap;

/**
 * 对话js
 */
public class ChattingJs {
    /**
     * Stored at construction but not read by any method shown; every screen start and callback
     * goes through parent instead.
     */
    private Context context;
    /**
     * Target of every direct callback and the Context used for each Intent and startActivity call,
     * so the bridge only works while this activity is usable.
     */
    private MainActivity parent;
    /**
     * Message codes shared by the bridge methods and the handler's switch. They must stay pairwise
     * distinct, because duplicate case labels do not compile. A code with no case would reach the
     * default branch and be dropped.
     */
    private static final int TO_GET_ANS = 4097, TO_SEND_SMS = 4098, TO_SHOW_IMG = 4099, TO_NAVIGATE = 4100, TO_DIDI = 4101
            , TO_FLIGHTLIST = 4102, TO_IFLIGHTLIST = 4105, TO_TICKET = 4104, TO_FEIJIPIAO = 4103, TO_HOTEL_DETAIL = 4112;
    /**
     * Second group of codes. It is kept apart from the first group only by value; TO_NAVIGATION
     * (route planning) is a separate code from TO_NAVIGATE (tour map).
     */
    private static final int TO_HOTEL_LIST = 65553, TO_VISA = 65561, TO_RESTAURANT = 65556, TO_CATE = 65557, TO_LINE = 65558, TO_TRAINLIST = 65559, TO_TRAINSEARCH = 65560, TO_NAVIGATION = 65570;
    private static final int TO_SHOPPING_PLACE = 65554;
    private static final int TO_SPECIALTY = 65555;
    /**
     * Codes for flight screens that open a url supplied by the page, rather than one the handler
     * builds itself.
     */
    private static final int TO_FLIGHTLIST2 = 65568, TO_IFLIGHTLIST2 = 65569, TO_FLIGHTLISTDETAIL = 65571, TO_IFLIGHTLISTDETAIL = 65572;

    /**
     * Nothing is posted here, but the handler field is initialised before this body runs, so it
     * exists before any JavaScript call can arrive.
     */
    public ChattingJs(Context context, MainActivity parent) {
        this.context = context;
        this.parent = parent;
    }

    @JavascriptInterface
    public void onRequest() {

    }

    @JavascriptInterface
    public void onplayer(String title){
        // Forwards the title straight to the parent on the thread that made the JavaScript call;
        // it does not go through the handler.
        parent.showPlayer(title);
    }

    @JavascriptInterface
    public void toedit(String str) {
        // Logs the text, then passes it unchanged to the parent's edit flow. This call is also
        // direct, not queued.
        Log.i("USER EDIT STR ", str);
        parent.toEdit(str);

    }

    /**
     * 显示菜单
     *
     * @param msgid
     */
    @JavascriptInterface
    public void toShowMenu(String msgid) {
        Log.i("聊天记录id=", msgid);
        // Passes the message id through as a String; any parsing is left to the parent.
        parent.toShowMenu(msgid);
    }

    /**
     * @param text      分享内容
     * @param id        图片、语音路径
     * @param type      使用缺陷类型
     * @param shareType 分享种类
     */
    @JavascriptInterface
    public void longClick(final String text, String id, int type, final int shareType) {
        // Logs each argument one at a time; the two ints are turned into strings by appending "".
        ExtUtils.errorLog("text", text);
        ExtUtils.errorLog("id", id);
        ExtUtils.errorLog("type", type + "");
        ExtUtils.errorLog("shareType", shareType + "");
        // Note the order: showMenuDialog receives id before text, which is the reverse of this
        // method's parameter order.
        parent.showMenuDialog(id, text, type, shareType);
    }

    @JavascriptInterface
    public void onAnswer() {

    }

    @JavascriptInterface
    public String getChatId() {
        // Turns the cached int user id into a String for the page, with 0 passed as the fallback
        // value, so an absent id shows up as "0".
        return "" + SharedPreferencesUtil.getInstance().getInt("cache_user_id", 0);
    }

    /**
     * 显示地图
     *
     * @param lat
     * @param lng
     */
    @JavascriptInterface
    public void onshowmap(String lat, String lng) {


        // Starts the map screen right away instead of posting to the handler. The coordinates stay
        // Strings, and the action extra "NORMAL_MAP" tells BaiduMapActivity which mode to use.
        Intent intent = new Intent();
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("action", "NORMAL_MAP");
        intent.setClass(parent, BaiduMapActivity.class);
        parent.startActivity(intent);
    }

    /**
     * 导航页面
     *
     * @param sLat
     * @param sLng
     * @param eLat
     * @param eLng
     */
    @JavascriptInterface
    public void toNavigation(String sLat, String sLng, String eLat, String eLng) {
        // Posts the four coordinates as raw Strings. They are parsed to doubles only in the
        // TO_NAVIGATION case, so bad input fails there and not in this call.
        Message msg = new Message();
        msg.what = TO_NAVIGATION;
        Bundle data = new Bundle();
        data.putString("sLat", sLat);
        data.putString("sLng", sLng);
        data.putString("eLat", eLat);
        data.putString("eLng", eLng);
        msg.setData(data);
        // JavascriptInterface methods run on a WebView background thread; posting the message
        // moves the activity start onto the handler's Looper thread.
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void tofeedback(String ansid) {

    }

    /**
     * 删除消息
     *
     * @param msgID
     */
    @JavascriptInterface
    public void toDeleteMsgByID(String msgID) {
        // Trims spaces before parsing, so " 12 " becomes 12. A null id throws at trim, and text
        // that is not an int throws NumberFormatException from Integer.valueOf.
        msgID = msgID.trim();
        // Integer.valueOf returns an Integer, which is unboxed if toDelete takes an int.
        parent.toDelete(Integer.valueOf(msgID));
    }

    @JavascriptInterface
    public void onpageloaded() {
        // A message with only a code and no Bundle. Its case just calls parent.toGetAns() on the
        // handler's thread.
        Message msg = new Message();
        msg.what = TO_GET_ANS;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void tochange() {
        // Also carries no data. The case always sends the fixed text "换一批" through parent.sendSMS.
        Message msg = new Message();
        msg.what = TO_SEND_SMS;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onshowpic(int id, String searchWord, String firstImage) {
        // Packs the image query for ImageActivity. The int id is stored as a String, so 7 becomes
        // "7".
        Message msg = new Message();
        msg.what = TO_SHOW_IMG;
        Bundle data = new Bundle();
        data.putString("id", "" + id);
        data.putString("searchWord", searchWord);
        data.putString("firstImage", firstImage);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 酒店详情
     *
     * @param hotelDetailUrl
     * @param hotelName
     * @param hotelImageUrl
     */
    @JavascriptInterface
    public void hotelDetail(String hotelDetailUrl, String hotelName, String hotelImageUrl) {
        // The handler reuses hotelName both as firstPlace and inside the share title, and
        // hotelImageUrl becomes the share image.
        Message msg = new Message();
        msg.what = TO_HOTEL_DETAIL;
        Bundle data = new Bundle();
        data.putString("hotelDetailUrl", hotelDetailUrl);
        data.putString("hotelName", hotelName);
        data.putString("hotelImageUrl", hotelImageUrl);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 更多酒店
     *
     * @param hotelListUrl
     */
    @JavascriptInterface
    public void showMoreHotel(String hotelListUrl) {
        // Only a url is carried, so the hotel list opens in WebviewActivity with no share extras.
        Message msg = new Message();
        msg.what = TO_HOTEL_LIST;
        Bundle data = new Bundle();
        data.putString("hotelListUrl", hotelListUrl);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void onNavigate(String id, String lat, String lng, String isReal, String scenicName) {
        // isReal arrives as text and is turned into a boolean here. The other four values stay
        // Strings and go to the map activity as they are.
        Message msg = new Message();
        msg.what = TO_NAVIGATE;
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("lat", lat);
        data.putString("lng", lng);
        data.putString("scenicName", scenicName);
        // Boolean.parseBoolean is true only for "true" in any letter case; "1", "yes", "" or null
        // all give false.
        data.putBoolean("isReal", Boolean.parseBoolean(isReal));
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 调用滴滴
     *
     * @param fromLat 起点纬度
     * @param fromLng 起点经度
     * @param fromname 起点名称
     * @param toLat 终点维度
     * @param toLng 终点经度
     * @param toname 终点名称
     * @param biz 为合作id
     * @param phone 为用户手机号
     * @param maptype 地图类型
     */
    @JavascriptInterface
    public void toDidi(String fromLat, String fromLng, String fromname, String toLat, String toLng, String toname, String biz, String phone, String maptype) {
        // The keys written here are all lower case ("fromlat", "bizid", and so on). The TO_DIDI
        // case reads them back under the same names and copies them into the map the SDK receives.
        Message msg = new Message();
        msg.what = TO_DIDI;
        Bundle data = new Bundle();
        data.putString("fromlat", fromLat);
        data.putString("fromlng", fromLng);
        data.putString("fromname", fromname);
        data.putString("tolat", toLat);
        data.putString("tolng", toLng);
        data.putString("toname", toname);
        data.putString("bizid", biz);
        data.putString("phone", phone);
        data.putString("maptype", maptype);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到飞机票列表页
     *
     * @param takeoffCityCode 起点城市代码
     * @param arrivalCityCode 终点城市代码
     * @param takeoffDate     日期
     * @param refid           用户id
     */
    @JavascriptInterface
    public void toFlightlist(String takeoffCityCode, String arrivalCityCode, String takeoffDate, String refid, String fromPlace, String toPlace) {
        // Six-argument form. It carries city codes, date and refid, and the handler builds the
        // flight list url from them. fromPlace and toPlace are used only for the share text.
        Message msg = new Message();
        msg.what = TO_FLIGHTLIST;
        Bundle data = new Bundle();
        data.putString("takeoffCityCode", takeoffCityCode);
        data.putString("arrivalCityCode", arrivalCityCode);
        data.putString("takeoffDate", takeoffDate);
        data.putString("refid", refid);
        data.putString("fromPlace", fromPlace);
        data.putString("toPlace", toPlace);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到国际机票搜索引擎
     *
     * @param takeoffCityCode 起点城市代码
     * @param arrivalCityCode 终点城市代码
     * @param takeoffCityName 起点城市名称
     * @param arrivalCityName 终点城市名称
     * @param takeoffDate     起点日期
     * @param refid           用户id
     */
    @JavascriptInterface
    public void toFlightlist(String takeoffCityCode, String arrivalCityCode, String takeoffCityName, String arrivalCityName, String takeoffDate, String refid, String fromPlace, String toPlace) {
        // Eight-argument overload of toFlightlist; the argument count tells the two apart. This
        // one adds the city names and queues TO_IFLIGHTLIST, whose url also carries beginCity and
        // arrCity.
        Message msg = new Message();
        msg.what = TO_IFLIGHTLIST;
        Bundle data = new Bundle();
        data.putString("takeoffCityCode", takeoffCityCode);
        data.putString("arrivalCityCode", arrivalCityCode);
        data.putString("takeoffCityName", takeoffCityName);
        data.putString("arrivalCityName", arrivalCityName);
        data.putString("takeoffDate", takeoffDate);
        data.putString("refid", refid);
        data.putString("fromPlace", fromPlace);
        data.putString("toPlace", toPlace);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 打开航班详情页
     *
     * @param mdata
     * @param mdatakey
     * @param flyoffCity
     * @param arriveCity
     * @param url
     */
    @JavascriptInterface
    public void toFlightTicketDetail(String mdata, String mdatakey, String flyoffCity, String arriveCity, String url) {
        // The parameter names differ from the keys: mdata is stored as "data", mdatakey as
        // "datakey", and the cities as "FlyoffCity" and "ArriveCity". The handler reads them back
        // with exactly these spellings.
        Message msg = new Message();
        msg.what = TO_FLIGHTLISTDETAIL;
        Bundle data = new Bundle();
        data.putString("data", mdata);
        data.putString("datakey", mdatakey);
        data.putString("FlyoffCity", flyoffCity);
        data.putString("ArriveCity", arriveCity);
        data.putString("url", url);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 打开国际机票详情页
     *
     * @param url
     */
    @JavascriptInterface
    public void toIFlightTickDetail(String url) {
        // Only the url is carried; the detail page opens with no share extras and no pageType.
        Message msg = new Message();
        msg.what = TO_IFLIGHTLISTDETAIL;
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到飞机票的筛选页
     *
     * @param refid 用户id
     */
    @JavascriptInterface
    public void toFeijipiao(String refid) {

        // Only refid is sent. The handler builds the url from it and fills the share extras with
        // blank places and a fixed title.
        Message msg = new Message();
        msg.what = TO_FEIJIPIAO;
        Bundle data = new Bundle();
        data.putString("refid", refid);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到火车票列表页
     *
     * @param dStationName
     * @param aStationName
     * @param dDate
     */
    @JavascriptInterface
    public void toRailwayTicket(String dStationName, String aStationName, String dDate) {
        // The station names and date go into the train list url's query unchanged; they also fill
        // firstPlace, secondPlace and the share title.
        Message msg = new Message();
        msg.what = TO_TRAINLIST;
        Bundle data = new Bundle();
        data.putString("dStationName", dStationName);
        data.putString("aStationName", aStationName);
        data.putString("dDate", dDate);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到火车票筛选页
     */
    @JavascriptInterface
    public void toHuochepiao() {
        // Posts an empty Bundle. Its case builds everything from fixed values and does not read
        // it.
        Message msg = new Message();
        msg.what = TO_TRAINSEARCH;
        Bundle data = new Bundle();
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 去门票页面，展示门票列表
     *
     * @param url
     * @param ns  门票名称
     */
    @JavascriptInterface
    public void toTicket(String url, String ns, String imageUrl) {
        // The share title and message are built here, at call time, not in the handler. The
        // TO_TICKET case copies them through unchanged. For example, ns "X" gives
        // "我用呱呱旅游，预订X门票只是一句话的事情！".
        Message msg = new Message();
        msg.what = TO_TICKET;
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("firstPlace", ns);
        data.putString("title", "我用呱呱旅游，预订" + ns + "门票只是一句话的事情！");
        data.putString("message", "门票查询预订，只是一句话的事情，体验不一样的旅游，省心是关键！");
        data.putString("imageUrl", imageUrl);
        // Stored with putInt, so the case must read it with getInt; a getString on this key would
        // return null.
        data.putInt("shareType", 4);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 去商圈
     *
     * @param url
     * @param city 城市名称
     * @param name 商圈名称
     */
    @JavascriptInterface
    public void toShoppingPlace(String url, String city, String name, String imageUrl) {
        // The city and name become firstPlace and secondPlace. The handler also joins them into
        // the share title, and imageUrl from the page replaces the default icon.
        Message msg = new Message();
        msg.what = TO_SHOPPING_PLACE;
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("city", city);
        data.putString("name", name);
        data.putString("imageUrl", imageUrl);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 去特产
     *
     * @param url
     * @param city 城市名称
     * @param name 特产名称
     */
    @JavascriptInterface
    public void toSpecialty(String url, String city, String name, String imageUrl) {
        // Same keys as toShoppingPlace. Only the message code differs, and that code is what makes
        // the handler use shareType 7 instead of 8.
        Message msg = new Message();
        msg.what = TO_SPECIALTY;
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("city", city);
        data.putString("name", name);
        data.putString("imageUrl", imageUrl);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到飞机票的引擎页面
     *
     * @param url 引擎地址
     */
    @JavascriptInterface
    public void toFlightList2(String url) {
        // Passes an engine url supplied by the page, which the case opens as it is, with no share
        // extras.
        Message msg = new Message();
        msg.what = TO_FLIGHTLIST2;
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        handler.sendMessage(msg);
    }


    /**
     * 跳转到国际机票的引擎页面
     *
     * @param url 引擎地址
     */
    @JavascriptInterface
    public void toIFlightList2(String url) {
        // Works like toFlightList2 but under its own code, so the two can be handled apart later;
        // today both cases do the same thing.
        Message msg = new Message();
        msg.what = TO_IFLIGHTLIST2;
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到餐馆
     *
     * @param url
     * @param city
     */
    @JavascriptInterface
    public void toRestaurant(String url, String city, String imageUrl) {
        // The city fills firstPlace and the share title, and imageUrl is forwarded. TO_RESTAURANT
        // differs from TO_CATE only in title text and shareType.
        Message msg = new Message();
        msg.what = TO_RESTAURANT;
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("city", city);
        data.putString("imageUrl", imageUrl);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到美食
     *
     * @param url
     * @param city
     */
    @JavascriptInterface
    public void toCate(String url, String city, String imageUrl) {
        // Same Bundle layout as toRestaurant. The TO_CATE case sends shareType 9 and a "美食" title
        // instead.
        Message msg = new Message();
        msg.what = TO_CATE;
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("city", city);
        data.putString("imageUrl", imageUrl);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转到线路页
     *
     * @param url
     */
    @JavascriptInterface
    public void toLine(String url) {
        // Only the url is carried, so the route page opens with no share extras.
        Message msg = new Message();
        msg.what = TO_LINE;
        Bundle data = new Bundle();
        data.putString("url", url);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 跳转的签证国家和目的地详情
     *
     * @param url          详情的url
     * @param country      国家或目的地（显示在头部）
     * @param productCount 产品的数量（显示在头部）
     */
    @JavascriptInterface
    public void toVisaDetail(String url, String country, String productCount) {
        // productCount stays a String and is wrapped into the "listCount" label by the handler.
        // The country becomes the page title.
        Message msg = new Message();
        msg.what = TO_VISA;
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("country", country);
        data.putString("productCount", productCount);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this ChattingJs. That thread must have a Looper, or construction throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.getData() is never null, because it makes an empty Bundle when none was set.
            // Codes posted without data (TO_GET_ANS, TO_SEND_SMS) are therefore safe here.
            Bundle data = msg.getData();
            // Used only by the TO_SHOW_IMG case; the empty defaults are overwritten before use.
            String id = "", searchWord = "", firstImage = "";
            // Default share image, built from Config.SrvIp. It is used by the flight and train
            // cases; the hotel, ticket, shopping, specialty, restaurant and cate cases take the
            // page's imageUrl instead.
            String imageUrl = Config.SrvIp + "/resources/images/icon.png";
            Intent intent;
            // Each case starts at most one screen or makes one parent call. Any code not listed
            // falls into default and is ignored.
            switch (msg.what) {
                case TO_GET_ANS:
                    parent.toGetAns();
                    break;
                case TO_SEND_SMS:
                    // The literal "换一批" is sent as if the user had typed it, asking for a fresh
                    // batch of results.
                    parent.sendSMS("换一批");
                    break;
                case TO_SHOW_IMG:
                    // Copies the three values from the Bundle into Intent extras with the same
                    // keys.
                    id = data.getString("id");
                    searchWord = data.getString("searchWord");
                    firstImage = data.getString("firstImage");
                    intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("searchWord", searchWord);
                    intent.putExtra("firstImage", firstImage);
                    intent.setClass(parent, ImageActivity.class);
                    parent.startActivity(intent);
                    break;
                case TO_NAVIGATE:
                    intent = new Intent();
                    // 实时导览与智能导览使用不同的地图页面
                    boolean isReal = data.getBoolean("isReal");
                    // isReal was parsed in onNavigate, so only a case-insensitive "true" reaches
                    // ConstantlyTourMapActivity; anything else, including null, falls through to
                    // the other map.
                    if (isReal) {
                        intent.setClass(parent, ConstantlyTourMapActivity.class);
                    } else {
                        intent.setClass(parent, NoopsycheTourMapAcitvity.class);
                    }

                    intent.putExtra("action", "START_NAVIGATE");
                    intent.putExtra("lat", data.getString("lat"));
                    intent.putExtra("lng", data.getString("lng"));
                    intent.putExtra("id", data.getString("id"));
                    intent.putExtra("scenicName", data.getString("scenicName"));
                    parent.startActivity(intent);
                    break;
                case TO_DIDI:
                    // Rebuilds the Bundle as a HashMap under identical keys, because showDDPage
                    // takes a map. A key the page never set becomes a null value in the map.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("fromlat", data.getString("fromlat"));
                    map.put("fromlng", data.getString("fromlng"));
                    map.put("fromname", data.getString("fromname"));
                    map.put("tolat", data.getString("tolat"));
                    map.put("tolng", data.getString("tolng"));
                    map.put("toname", data.getString("toname"));
                    map.put("bizid", data.getString("bizid"));
                    map.put("phone", data.getString("phone"));
                    map.put("maptype", data.getString("maptype"));
                    // The SDK page is opened with the activity returned by CacheData, not with
                    // parent.
                    DIOpenSDK.showDDPage(CacheData.getInstance().getMain(), map);
                    break;
                case TO_FLIGHTLIST:
                    Intent flightListIntent = new Intent(parent, WebviewActivity.class);
                    // The url is joined from raw values. For codes "AAA" and "BBB", date D and
                    // refid R, the path ends in AAA_BBB.html?flyofftime=D&refid=R. No encoding is
                    // applied, and a missing key is inserted as the text "null".
                    String url = "http://m.ly.com/flightnew/" + data.getString("takeoffCityCode") + "_" + data.getString("arrivalCityCode") + ".html?flyofftime=" + data.getString("takeoffDate") + "&refid=" + data.getString("refid");
                    String fromPlace1 = data.getString("fromPlace");
                    String toPlace1 = data.getString("toPlace");
                    flightListIntent.putExtra("url", url);
                    flightListIntent.putExtra("firstPlace", fromPlace1);
                    flightListIntent.putExtra("secondPlace", toPlace1);
                    flightListIntent.putExtra("title", "我用呱呱旅游，为你找到" + fromPlace1 + "到" + toPlace1 + "的特价机票！");
                    flightListIntent.putExtra("message", "就只是一句话而已，真的，就这么简单！只要吩咐一声，呱呱就能为您找到符合要求的航班，真正的说走就走！");
                    flightListIntent.putExtra("imageUrl", imageUrl);
                    flightListIntent.putExtra("shareType", 2);
                    parent.startActivity(flightListIntent);
                    break;
                case TO_FLIGHTLIST2:
                    Intent flightList2Intent = new Intent(parent, WebviewActivity.class);
                    String flightList2Url = data.getString("url");
                    flightList2Intent.putExtra("url", flightList2Url);
                    parent.startActivity(flightList2Intent);
                    break;
                case TO_IFLIGHTLIST:
                    Intent iFlightTicketIntent = new Intent(parent, WebviewActivity.class);
                    // Like TO_FLIGHTLIST, but it also puts the city names into beginCity and
                    // arrCity, leaves arrivaltime blank and sets space=Y. All values are joined in
                    // raw, without encoding.
                    String iFlightTicketUrl = "http://m.ly.com/iflight/" + data.getString("takeoffCityCode") + "_" + data.getString("arrivalCityCode") +
                            ".html?beginCity=" + data.getString("takeoffCityName") + "&arrCity=" + data.getString("arrivalCityName") + "&arrivaltime=&FlyOffTime=" +
                            data.getString("takeoffDate") + "&space=Y&refid=" + data.getString("refid");
                    String fromPlace = data.getString("fromPlace");
                    String toPlace = data.getString("toPlace");

                    iFlightTicketIntent.putExtra("url", iFlightTicketUrl);
                    iFlightTicketIntent.putExtra("firstPlace", fromPlace);
                    iFlightTicketIntent.putExtra("secondPlace", toPlace);
                    iFlightTicketIntent.putExtra("title", "我用呱呱旅游，为你找到" + fromPlace + "到" + toPlace + "的特价机票！");
                    iFlightTicketIntent.putExtra("message", "就只是一句话而已，真的，就这么简单！只要吩咐一声，呱呱就能为您找到符合要求的航班，真正的说走就走！");
                    iFlightTicketIntent.putExtra("imageUrl", imageUrl);
                    iFlightTicketIntent.putExtra("shareType", 2);
                    parent.startActivity(iFlightTicketIntent);
                    break;
                case TO_IFLIGHTLIST2:
                    Intent iFlightList2Intent = new Intent(parent, WebviewActivity.class);
                    String iFlightList2Url = data.getString("url");
                    iFlightList2Intent.putExtra("url", iFlightList2Url);
                    parent.startActivity(iFlightList2Intent);
                    break;
                case TO_FLIGHTLISTDETAIL:
                    // Forwards the five detail values, plus a pageType code that tells
                    // WebviewActivity to treat the page as a flight ticket detail.
                    Intent flightDetailIntent = new Intent(parent, WebviewActivity.class);
                    flightDetailIntent.putExtra("url", data.getString("url"));
                    flightDetailIntent.putExtra("data", data.getString("data"));
                    flightDetailIntent.putExtra("datakey", data.getString("datakey"));
                    flightDetailIntent.putExtra("FlyoffCity", data.getString("FlyoffCity"));
                    flightDetailIntent.putExtra("ArriveCity", data.getString("ArriveCity"));
                    flightDetailIntent.putExtra("pageType", PageType.FLIGHTTICKETDETAIL.getCode());
                    parent.startActivity(flightDetailIntent);
                    break;
                case TO_IFLIGHTLISTDETAIL://国际机票详情
                    Intent iFlightDetailIntent = new Intent(parent, WebviewActivity.class);
                    iFlightDetailIntent.putExtra("url", data.getString("url"));
                    parent.startActivity(iFlightDetailIntent);
                    break;
                case TO_FEIJIPIAO:
                    Intent fijipiaoIntent = new Intent(parent, WebviewActivity.class);
                    // The url holds only refid. firstPlace and secondPlace are blank, so the title
                    // names no route.
                    String url2 = "http://m.ly.com/flightnew/?refid=" + data.getString("refid");
                    fijipiaoIntent.putExtra("url", url2);
                    fijipiaoIntent.putExtra("firstPlace", "");
                    fijipiaoIntent.putExtra("secondPlace", "");
                    fijipiaoIntent.putExtra("title", "我用呱呱旅游，为你找到的特价机票！");
                    fijipiaoIntent.putExtra("message", "就只是一句话而已，真的，就这么简单！只要吩咐一声，呱呱就能为您找到符合要求的航班，真正的说走就走！");
                    fijipiaoIntent.putExtra("imageUrl", imageUrl);
                    fijipiaoIntent.putExtra("shareType", 2);
                    parent.startActivity(fijipiaoIntent);
                    break;
                case TO_TICKET:
                    Intent ticketIntent = new Intent(parent, WebviewActivity.class);
                    // Every extra is a straight copy of what toTicket stored, including the title
                    // and message it had already built.
                    String url3 = data.getString("url");
                    ticketIntent.putExtra("url", url3);
                    ticketIntent.putExtra("firstPlace", data.getString("firstPlace"));
                    ticketIntent.putExtra("title", data.getString("title"));
                    ticketIntent.putExtra("message", data.getString("message"));
                    ticketIntent.putExtra("imageUrl", data.getString("imageUrl"));
                    ticketIntent.putExtra("shareType", data.getInt("shareType"));
                    parent.startActivity(ticketIntent);
                    break;
                case TO_HOTEL_DETAIL:
                    // hotelName fills firstPlace and ends the share title. For "H" the title is
                    // "我用呱呱旅游，为你推荐了H".
                    Intent HotelDetailIntent = new Intent(parent, WebviewActivity.class);
                    String hotelDetailUrl = data.getString("hotelDetailUrl");
                    HotelDetailIntent.putExtra("url", hotelDetailUrl);
                    HotelDetailIntent.putExtra("firstPlace", data.getString("hotelName"));
                    HotelDetailIntent.putExtra("title", "我用呱呱旅游，为你推荐了" + data.getString("hotelName"));
                    HotelDetailIntent.putExtra("message", "无论你的要求有多么的变态，我都可以找到符合您的酒店，要不来虐一下玩玩？");
                    HotelDetailIntent.putExtra("imageUrl", data.getString("hotelImageUrl"));
                    HotelDetailIntent.putExtra("shareType", 5);
                    parent.startActivity(HotelDetailIntent);
                    break;
                case TO_HOTEL_LIST:
                    // Opens the list url with no share extras.
                    Intent HotelListIntent = new Intent(parent, WebviewActivity.class);
                    String hotelListUrl = data.getString("hotelListUrl");
                    HotelListIntent.putExtra("url", hotelListUrl);
                    parent.startActivity(HotelListIntent);
                    break;
                case TO_SHOPPING_PLACE:
                    // For city C and name N, the title reads "我用呱呱旅游，为你推荐了C的N！".
                    Intent shoppingPlaceIntent = new Intent(parent, WebviewActivity.class);
                    String shoppingPlaceUrl = data.getString("url");
                    shoppingPlaceIntent.putExtra("url", shoppingPlaceUrl);
                    shoppingPlaceIntent.putExtra("firstPlace", data.getString("city"));
                    shoppingPlaceIntent.putExtra("secondPlace", data.getString("name"));
                    shoppingPlaceIntent.putExtra("imageUrl", data.getString("imageUrl"));
                    shoppingPlaceIntent.putExtra("title", "我用呱呱旅游，为你推荐了" + data.getString("city") + "的" + data.getString("name") + "！");
                    shoppingPlaceIntent.putExtra("message", "什么特产最好？特产哪里买更实惠？精明购物只需一句话，快来体验吧！");
                    // This shareType is what tells a shopping-place share apart from a specialty
                    // share (7), since both use the same message text.
                    shoppingPlaceIntent.putExtra("shareType", 8);
                    parent.startActivity(shoppingPlaceIntent);
                    break;
                case TO_SPECIALTY:
                    Intent specialtyIntent = new Intent(parent, WebviewActivity.class);
                    String specialtyUrl = data.getString("url");
                    specialtyIntent.putExtra("url", specialtyUrl);
                    specialtyIntent.putExtra("firstPlace", data.getString("city"));
                    specialtyIntent.putExtra("secondPlace", data.getString("name"));
                    specialtyIntent.putExtra("imageUrl", data.getString("imageUrl"));
                    specialtyIntent.putExtra("title", "我用呱呱旅游，为你推荐了" + data.getString("city") + "的" + data.getString("name") + "！");
                    specialtyIntent.putExtra("message", "什么特产最好？特产哪里买更实惠？精明购物只需一句话，快来体验吧！");
                    // Same extras as TO_SHOPPING_PLACE apart from this shareType value.
                    specialtyIntent.putExtra("shareType", 7);
                    parent.startActivity(specialtyIntent);
                    break;
                case TO_RESTAURANT:
                    // Uses only the city in the title, for example "我用呱呱旅游，为你推荐了C的餐馆！".
                    // secondPlace is not set.
                    Intent restaurantIntent = new Intent(parent, WebviewActivity.class);
                    String restaurantUrl = data.getString("url");
                    restaurantIntent.putExtra("url", restaurantUrl);
                    restaurantIntent.putExtra("firstPlace", data.getString("city"));
                    restaurantIntent.putExtra("imageUrl", data.getString("imageUrl"));
                    restaurantIntent.putExtra("title", "我用呱呱旅游，为你推荐了" + data.getString("city") + "的餐馆！");
                    restaurantIntent.putExtra("message", "找美食、找餐馆，发现身边美食只需一句话，快来体验吧！");
                    // TO_CATE shares this message text, so shareType (10 here, 9 there) tells the
                    // two apart.
                    restaurantIntent.putExtra("shareType", 10);
                    parent.startActivity(restaurantIntent);
                    break;
                case TO_CATE:
                    Intent cateIntent = new Intent(parent, WebviewActivity.class);
                    String cateUrl = data.getString("url");
                    cateIntent.putExtra("url", cateUrl);
                    cateIntent.putExtra("firstPlace", data.getString("city"));
                    cateIntent.putExtra("imageUrl", data.getString("imageUrl"));
                    cateIntent.putExtra("title", "我用呱呱旅游，为你推荐了" + data.getString("city") + "的美食！");
                    cateIntent.putExtra("message", "找美食、找餐馆，发现身边美食只需一句话，快来体验吧！");
                    // TO_CATE and TO_RESTAURANT differ only in this value and in the word in the
                    // title.
                    cateIntent.putExtra("shareType", 9);
                    parent.startActivity(cateIntent);
                    break;
                case TO_LINE:
                    // Opens the route url with no share extras, just like TO_HOTEL_LIST.
                    Intent lineIntent = new Intent(parent, WebviewActivity.class);
                    String lineUrl = data.getString("url");
                    lineIntent.putExtra("url", lineUrl);
                    parent.startActivity(lineIntent);
                    break;
                case TO_TRAINLIST:
                    Intent railwayTicketIntent = new Intent(parent, WebviewActivity.class);
                    // Station names and date go in unencoded, followed by a fixed tail of query
                    // parameters. Departure "A", arrival "B" and date D give
                    // ?dStationName=A&aStationName=B&dDate=D followed by that tail.
                    String railwayTicketUrl = "http://m.ctrip.com/webapp/train/home/list?dStationName=" + data.getString("dStationName") + "&aStationName=" + data.getString("aStationName") +
                            "&dDate=" + data.getString("dDate") + "&hiderecommapp=1&allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID&ouid=xx&popup=close&autoawaken=close";
                    railwayTicketIntent.putExtra("url", railwayTicketUrl);
                    railwayTicketIntent.putExtra("firstPlace", data.getString("dStationName"));
                    railwayTicketIntent.putExtra("secondPlace", data.getString("aStationName"));
                    railwayTicketIntent.putExtra("title", "我用呱呱旅游，为你找到了" + data.getString("dStationName") + "到" + data.getString("aStationName") + "的特价车票！");
                    railwayTicketIntent.putExtra("message", "就只是一句话而已，真的，就这么简单！只要吩咐一声，呱呱就能为您找到符合要求的火车票，真正的说走就走！");
                    railwayTicketIntent.putExtra("imageUrl", imageUrl);
                    railwayTicketIntent.putExtra("shareType", 3);
                    parent.startActivity(railwayTicketIntent);
                    break;
                case TO_TRAINSEARCH:
                    Intent huochepiaoIntent = new Intent(parent, WebviewActivity.class);
                    // A fixed search url is used, and the Bundle from toHuochepiao is not read.
                    // The places are blank, and shareType 3 matches the train list case.
                    String huochepiaoUrl = "http://m.ctrip.com/html5/Trains/";
                    huochepiaoIntent.putExtra("url", huochepiaoUrl);
                    huochepiaoIntent.putExtra("firstPlace", "");
                    huochepiaoIntent.putExtra("secondPlace", "");
                    huochepiaoIntent.putExtra("title", "我用呱呱旅游，为你找到了特价车票！");
                    huochepiaoIntent.putExtra("message", "就只是一句话而已，真的，就这么简单！只要吩咐一声，呱呱就能为您找到符合要求的火车票，真正的说走就走！");
                    huochepiaoIntent.putExtra("imageUrl", imageUrl);
                    huochepiaoIntent.putExtra("shareType", 3);
                    parent.startActivity(huochepiaoIntent);
                    break;
                case TO_NAVIGATION:
                    // The coordinates come back as Strings and are parsed here. A null or
                    // non-numeric value throws on the handler's thread, not during the JavaScript
                    // call.
                    String sLat = data.getString("sLat");
                    String sLng = data.getString("sLng");
                    String eLat = data.getString("eLat");
                    String eLng = data.getString("eLng");
                    Intent navigationIntent = new Intent(parent, GaodeCalculateRouteCalculateActivity.class);
                    // Stored as double extras, so the route activity must read them with
                    // getDoubleExtra.
                    navigationIntent.putExtra("sLat", Double.parseDouble(sLat));
                    navigationIntent.putExtra("sLng", Double.parseDouble(sLng));
                    navigationIntent.putExtra("eLat", Double.parseDouble(eLat));
                    navigationIntent.putExtra("eLng", Double.parseDouble(eLng));
                    // Always asks for the GAODE map type, whichever page made the call.
                    navigationIntent.putExtra("map_type", GaodeCalculateRouteCalculateActivity.MapType.GAODE.getCode());
                    parent.startActivity(navigationIntent);
                    break;
                case TO_VISA:
                    Intent visaIntent = new Intent(parent, WebviewActivity.class);
                    // country becomes the title extra, and no firstPlace or imageUrl is set for
                    // visa pages.
                    String visaUrl = data.getString("url");
                    String title = data.getString("country");
                    String listCount = data.getString("productCount");
                    visaIntent.putExtra("url", visaUrl);
                    visaIntent.putExtra("title", title);
                    // Wraps the count as a label: "12" becomes "共12条". A missing count gives
                    // "共null条".
                    visaIntent.putExtra("listCount", "共" + listCount + "条");
                    visaIntent.putExtra("shareType", 11);
                    parent.startActivity(visaIntent);
                    break;
                // Unknown codes are dropped without a log.
                default:
                    break;

            }
            // Runs after every case, including unknown codes. Handler's own handleMessage does
            // nothing, so this adds no behaviour.
            super.handleMessage(msg);

        }
    };

}
