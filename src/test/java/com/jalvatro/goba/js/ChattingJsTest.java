/*
 * Robolectric tests of ChattingJs, the object MainActivity's chat WebView exposes to page script
 * as "chatjs". setUp starts the server, builds MainActivity, takes the bridge from the WebView
 * shadow and waits for a cached user id. Each bridge call is checked by what it causes: the next
 * activity started, read through started and page; the address the WebView loaded last, read
 * through url; dialogs, toasts and the clipboard; and records on the server. ask and waitForReload
 * poll with TestServer.waitFor because answers arrive asynchronously.
 */
package com.jalvatro.goba.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.activity.BaiduMapActivity;
import com.jalvatro.goba.activity.ConstantlyTourMapActivity;
import com.jalvatro.goba.activity.FullScreenActivity;
import com.jalvatro.goba.activity.GaodeCalculateRouteCalculateActivity;
import com.jalvatro.goba.activity.ImageActivity;
import com.jalvatro.goba.activity.MainActivity;
import com.jalvatro.goba.activity.MainActivityTest;
import com.jalvatro.goba.activity.NoopsycheTourMapAcitvity;
import com.jalvatro.goba.activity.WebviewActivity;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.type.PageType;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.NavigableMap;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChattingJsTest {
    StubServer server;
    MainActivity main;
    WebView web;
    ChattingJs js;

    @Before
    public void setUp() {
        server = TestServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = main.findViewById(R.id.webview);
        // "chatjs" must be the name MainActivity registered the bridge under, or this lookup
        // returns nothing useful.
        js = (ChattingJs) shadowOf(web).getJavascriptInterface("chatjs");
        // getChatId later returns this cached id, so the wait makes sure it is a real positive id
        // rather than the -1 default.
        TestServer.waitFor(() -> SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1) > 0);
    }

    String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The next screen the bridge started (its handler runs on the main thread). */
    Intent started(Class<?> screen) {
        // The wait only peeks, so it does not use up the intent. The next line then takes the
        // intent off the queue, so the following call sees the next start.
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A result page in the in-app browser: its address and share type (-1 none); returns its title. */
    String page(Runnable call, String url, int shareType) {
        call.run();
        Intent intent = started(WebviewActivity.class);
        assertEquals(url, intent.getStringExtra("url"));
        // An expected -1 means the bridge put no shareType extra.
        assertEquals(shareType, intent.getIntExtra("shareType", -1));
        return intent.getStringExtra("title");
    }

    @Test
    public void opensMapsToursNavigationPicturesAndThePlayerWithTheExtrasTheyRead() {
        js.onshowmap("23.10", "113.32");
        Intent map = started(BaiduMapActivity.class);
        assertEquals("23.10", map.getStringExtra("lat"));
        assertEquals("113.32", map.getStringExtra("lng"));
        // Map coordinates pass as the same strings, with action NORMAL_MAP.
        assertEquals("NORMAL_MAP", map.getStringExtra("action"));

        js.toNavigation("23.10", "113.32", "23.13", "113.24");
        Intent nav = started(GaodeCalculateRouteCalculateActivity.class);
        // Navigation parses the strings into doubles: sLat comes from the first argument, eLng
        // from the fourth.
        assertEquals(23.10, nav.getDoubleExtra("sLat", 0), 0);
        assertEquals(113.24, nav.getDoubleExtra("eLng", 0), 0);
        assertEquals(GaodeCalculateRouteCalculateActivity.MapType.GAODE.getCode(), nav.getIntExtra("map_type", 0));

        for (String isReal : new String[]{"false", "true"}) {
            js.onNavigate("3", "23.18", "113.30", isReal, "云溪湖景区");
            // "true" opens ConstantlyTourMapActivity and "false" opens NoopsycheTourMapAcitvity,
            // both with the same extras.
            Intent tour = started(isReal.equals("true") ? ConstantlyTourMapActivity.class : NoopsycheTourMapAcitvity.class);
            assertEquals("START_NAVIGATE", tour.getStringExtra("action"));
            assertEquals("3", tour.getStringExtra("id"));
            assertEquals("23.18", tour.getStringExtra("lat"));
            assertEquals("云溪湖景区", tour.getStringExtra("scenicName"));
        }

        js.onshowpic(7, "广州塔", "http://127.0.0.1/a.jpg");
        Intent pics = started(ImageActivity.class);
        // The int id 7 arrives as the string "7".
        assertEquals("7", pics.getStringExtra("id"));
        assertEquals("广州塔", pics.getStringExtra("searchWord"));
        assertEquals("http://127.0.0.1/a.jpg", pics.getStringExtra("firstImage"));

        js.onplayer("广州塔");
        Intent player = started(FullScreenActivity.class);
        assertEquals("广州塔", player.getStringExtra("title"));
        assertTrue(player.getStringExtra("imgs").contains("1.jpg"));
        assertFalse(player.getStringExtra("intro").isEmpty());
        // parseLong throws unless placeid is numeric, so this line alone is the check.
        Long.parseLong(player.getStringExtra("placeid"));

        // the ride SDK's stand-in takes the trip and returns
        js.toDidi("23.1", "113.3", "广州塔", "23.13", "113.24", "陈家祠", "1", "13800000000", "soso");
        // Idling runs whatever the trip call posted. The test only requires that nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensResultPagesInTheBrowserWithTheirTitles() {
        String ly = "http://m.ly.com/";
        // Hotels get share type 5, and the returned title names the hotel.
        assertEquals("我用呱呱旅游，为你推荐了白天鹅宾馆", page(() -> js.hotelDetail("http://h/1", "白天鹅宾馆", "i"), "http://h/1", 5));
        page(() -> js.showMoreHotel("http://h/2"), "http://h/2", -1);
        // The domestic flight address is built from codes, date and refid. CAN, PEK, 2024-05-01
        // and 9 give flightnew/CAN_PEK.html?flyofftime=2024-05-01&refid=9.
        assertEquals("我用呱呱旅游，为你找到广州到北京的特价机票！", page(() -> js.toFlightlist("CAN", "PEK", "2024-05-01", "9", "广州", "北京"),
                ly + "flightnew/CAN_PEK.html?flyofftime=2024-05-01&refid=9", 2));
        // The eight-argument overload builds the international address instead, with an empty
        // arrivaltime and space=Y.
        page(() -> js.toFlightlist("CAN", "NRT", "广州", "东京", "2024-05-01", "9", "广州", "东京"),
                ly + "iflight/CAN_NRT.html?beginCity=广州&arrCity=东京&arrivaltime=&FlyOffTime=2024-05-01&space=Y&refid=9", 2);
        page(() -> js.toIFlightTickDetail("http://f/1"), "http://f/1", -1);
        page(() -> js.toFeijipiao("9"), ly + "flightnew/?refid=9", 2);
        page(() -> js.toHuochepiao(), "http://m.ctrip.com/html5/Trains/", 3);
        page(() -> js.toTicket("http://t/1", "广州塔", "i"), "http://t/1", 4);
        assertEquals("我用呱呱旅游，为你推荐了广州的北京路！", page(() -> js.toShoppingPlace("http://s/1", "广州", "北京路", "i"), "http://s/1", 8));
        page(() -> js.toSpecialty("http://s/2", "广州", "腊肠", "i"), "http://s/2", 7);
        page(() -> js.toFlightList2("http://f/2"), "http://f/2", -1);
        page(() -> js.toIFlightList2("http://f/3"), "http://f/3", -1);
        page(() -> js.toRestaurant("http://r/1", "广州", "i"), "http://r/1", 10);
        page(() -> js.toCate("http://r/2", "广州", "i"), "http://r/2", 9);
        page(() -> js.toLine("http://l/1"), "http://l/1", -1);
        // For visas the title is the country, 美国, and the share type is 11.
        assertEquals("美国", page(() -> js.toVisaDetail("http://v/1", "美国", "12"), "http://v/1", 11));
        page(() -> js.toRailwayTicket("广州", "北京", "2024-05-01"), "http://m.ctrip.com/webapp/train/home/list?dStationName=广州&aStationName=北京"
                + "&dDate=2024-05-01&hiderecommapp=1&allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID&ouid=xx&popup=close&autoawaken=close", 3);

        // The detail page sends a pageType, FLIGHTTICKETDETAIL, plus datakey and the arrival city
        // instead of a share type.
        js.toFlightTicketDetail("d1", "k1", "广州", "北京", "http://f/detail");
        Intent detail = started(WebviewActivity.class);
        assertEquals(PageType.FLIGHTTICKETDETAIL.getCode(), detail.getIntExtra("pageType", -1));
        assertEquals("k1", detail.getStringExtra("datakey"));
        assertEquals("北京", detail.getStringExtra("ArriveCity"));
    }

    /** Asks a question through the page's bridge; returns the question's record id. */
    long ask() {
        // tochange submits the question. The page is then sent a script call ending in "', 2);"
        // that quotes the answer's record id. The question is the record just before, so its id is
        // answer - 1.
        String before = url();
        js.tochange();
        TestServer.waitFor(() -> !before.equals(url()) && url().endsWith(", 2);"));
        // The regex keeps the quoted digits before ", 2);", so an address ending "'42', 2);" gives
        // 42.
        long answer = Long.parseLong(url().replaceAll(".*'(\\d+)', 2\\);$", "$1"));
        assertEquals("换一批", server.records.get(answer - 1).text);
        return answer - 1;
    }

    void waitForReload() {
        // A reload shows as the main chat address with a gid query.
        TestServer.waitFor(() -> url().startsWith(Config.MainUrl + "?gid="));
    }

    @Test
    public void messageMenusCopyShareAndDeleteAndTheChatPageIsReloaded() {
        // The page is marked loaded first, so answers go straight to it instead of being held as
        // in the last test.
        js.onpageloaded();
        long id = ask();
        // With type 1 and 0 the menu offers 复制 first and deleting second. With 2 and 4, as below,
        // the first item is 分享.
        js.longClick("你好", "" + id, 1, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("复制", shadowOf(menu).getItems()[0]);
        shadowOf(menu).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // shared by a logged-in user: the public link does not carry the login token
        SharedPreferencesUtil.getInstance().putBoolean("is_logined", true);
        SharedPreferencesUtil.getInstance().putString("login_token", "secret-token");
        js.longClick("", "" + id, 2, 4);
        assertEquals("分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertFalse(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("secret-token"));

        js.longClick("你好", "" + id, 1, 0);
        // The second item deletes the record on the server, and the chat page then reloads.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForReload();
        assertFalse(server.records.containsKey(id));

        // the message menu of toShowMenu deletes too, and the page shows the chat without it
        long next = ask();
        js.toShowMenu("" + next);
        // The looper is idled so the menu dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menuDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", shadowOf(menuDialog).getItems()[0]);
        shadowOf(menuDialog).clickOnItem(0);
        waitForReload();
        assertFalse(server.records.containsKey(next));
    }

    @Test
    public void editChangeChatIdAndAnswersHeldUntilThePageHasLoaded() {
        // The chat id is the cached user id as a string.
        assertEquals("" + SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1), js.getChatId());

        js.toedit("去沙面怎么走");
        // toedit's work runs on the main looper: it shows the edit box with the text and opens the
        // soft keyboard.
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = main.findViewById(R.id.editTextQuestion);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("去沙面怎么走", edit.getText().toString());
        assertTrue(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // answers that come before the page has loaded are shown and spoken, in order, once it has
        String before = url();
        // pending is the live list of held answers, so its size grows as each answer arrives.
        List<?> pending = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "asrHelper"), "pending");
        js.tochange();
        TestServer.waitFor(() -> pending.size() == 1);
        // The cast lets lastKey give the newest record, which is the first answer's id.
        long first = ((NavigableMap<Long, StubServer.ChatRecord>) server.records).lastKey();
        edit.setText("广州塔有多高");
        js.tochange();
        TestServer.waitFor(() -> pending.size() == 2);
        long answer = ((NavigableMap<Long, StubServer.ChatRecord>) server.records).lastKey();
        // Until the page has loaded, the address stays the same and nothing is spoken.
        assertEquals(before, url());
        assertTrue(MainActivityTest.spoken().isEmpty());
        js.onpageloaded();
        shadowOf(Looper.getMainLooper()).idle();
        // After onpageloaded, the page shows the newest answer, and both held answers are spoken
        // oldest first.
        assertTrue(url().endsWith("'" + answer + "', 2);"));
        assertEquals(Arrays.asList(server.records.get(first).text, server.records.get(answer).text), MainActivityTest.spoken());
    }
}
