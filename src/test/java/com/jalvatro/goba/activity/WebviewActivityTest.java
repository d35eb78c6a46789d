/*
 * Robolectric tests of the in-app browser screen, WebviewActivity. The first test opens it the way
 * the chat page does: a call on MainActivity's chat bridge, then the captured start intent. It
 * then checks the loading dialog, link handling, sharing and back navigation. The other tests
 * build the screen straight from an intent that carries "url" and the share extras. The two static
 * helpers take the screen and its WebView as arguments, so the same link and back checks work on
 * any screen that uses these clients.
 */
package com.jalvatro.goba.activity;

import static com.jalvatro.goba.activity.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void ticketPageFromTheChatShowsItsTitleSharesAndCloses() {
        // The page address and the icon below are both built from Config.SrvIp.
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = Config.SrvIp + "/protocol";
        // toTicket makes MainActivity start WebviewActivity, and FullScreenActivityTest.started
        // hands back that intent, so the screen is built just as the chat page launched it.
        FullScreenActivityTest.chatjs(main).toTicket(url, "广州塔", Config.SrvIp + "/resources/images/icon.png");
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class,
                FullScreenActivityTest.started(WebviewActivity.class)).setup().get();
        WebView web = a.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // toTicket sends share type 4, which turns the place name into the ticket title.
        assertEquals("呱呱旅游-广州塔门票信息", text(a, R.id.tv_title));
        // No listCount extra was sent, so the count view stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_count).getVisibility());
        // The latest dialog is the loading one shown when the page begins. Finishing the page
        // through the client must dismiss it and reveal the WebView.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, url);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());

        linksAreHandled(a, web, "ctrip://wireless/hotel", url);

        a.findViewById(R.id.iv_share).performClick();
        // Sharing goes through a chooser, and the real send intent is its EXTRA_INTENT. The text
        // of that send intent ends with the page address.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我用呱呱旅游，预订广州塔门票只是一句话的事情！", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));

        backGoesBackInThePageThenTheArrowCloses(a, web);
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", "about:blank")).setup().get();
        WebChromeClient chrome = shadowOf((WebView) a.findViewById(R.id.webView)).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("http://hotel.example", (origin, allow, retain) -> answers.add(allow));
        // The first prompt has not answered yet. The final list shows it answered true once
        // Accounts.confirm ran, and the second prompt answered false after its negative button was
        // clicked, so answers arrive in dialog order.
        assertTrue(answers.isEmpty());
        Accounts.confirm();
        chrome.onGeolocationPermissionsShowPrompt("http://hotel.example", (origin, allow, retain) -> answers.add(allow));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any posted callback before the answers are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void titleFollowsTheShareTypeAndTheCountShowsWhenGiven() {
        // Each row holds shareType, firstPlace, secondPlace and the expected title. Types 2 and 3
        // drop the "A到B" part when both places are empty. Types 4, 5, 9 and 10 use only the first
        // place, and 7 and 8 join the two places with 的. Type 11 shows the title extra as it is,
        // and type 0 gives an empty title.
        Object[][] cases = {
                {2, "广州", "北京", "呱呱旅游-广州到北京特价机票"}, {2, "", "", "呱呱旅游-特价机票"},
                {3, "广州", "深圳", "呱呱旅游-广州到深圳特价车票"}, {3, "", "", "呱呱旅游-特价车票"},
                {4, "广州塔", null, "呱呱旅游-广州塔门票信息"}, {5, "白天鹅宾馆", null, "呱呱旅游-白天鹅宾馆介绍"},
                {7, "广州", "腊味", "呱呱旅游-广州的腊味"}, {8, "广州", "北京路", "呱呱旅游-广州的北京路"},
                {9, "广州", null, "呱呱旅游-广州的美食"}, {10, "广州", null, "呱呱旅游-广州的餐馆"},
                {11, null, null, "泰国"}, {0, null, null, ""}};
        for (Object[] c : cases) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", "about:blank")
                    .putExtra("shareType", (int) c[0]).putExtra("firstPlace", (String) c[1])
                    .putExtra("secondPlace", (String) c[2]).putExtra("title", "泰国").putExtra("listCount", "共12条");
            WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
            assertEquals(c[3], text(a, R.id.tv_title));
            // Every case sends listCount, so the count shows whatever the share type is, even 0.
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_count).getVisibility());
            assertEquals("共12条", text(a, R.id.tv_count));
        }
    }

    /** Ctrip app links are swallowed, WeChat pay links go out or say WeChat is missing, other links load in place. */
    static void linksAreHandled(Activity a, WebView web, String ctripLink, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true result means the WebView does not load the link itself.
        assertTrue(client.shouldOverrideUrlLoading(web, ctripLink));
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        // With the activity check off, Robolectric records the started view intent for the pay URI
        // without resolving it.
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(a).getNextStartedActivity().getDataString());
        // no app takes the pay link: the page stays and says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=2"));
        assertEquals("请检查是否安装微信", ShadowToast.getTextOfLatestToast());
        // Turned off again so later starts are recorded instead of resolved.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // An ordinary page address returns false, which leaves loading to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, url + "?p=2"));
    }

    /** The back key steps back in the page while it can; the back arrow closes the screen. */
    static void backGoesBackInThePageThenTheArrowCloses(Activity a, WebView web) {
        shadowOf(web).setCanGoBack(true);
        // While the WebView reports history, the back key calls goBack once and leaves the screen
        // open.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // Without history, the arrow view finishes the screen.
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }
}
