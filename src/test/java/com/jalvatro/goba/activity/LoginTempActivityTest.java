/*
 * Checks the third-party sign-in screen. With a device id set, the QQ button signs in through the
 * stub server, which records a user whose platform and open id come from that sign-in, and the
 * main page then carries that user's chat id. Failure paths are driven by calling the screen's
 * LoginResultCallback directly with a reply that holds only an error and with one that is not
 * JSON; both show the failure message and leave the screen open. The protocol link starts the
 * protocol screen.
 */
package com.jalvatro.goba.activity;

import static com.jalvatro.goba.activity.Accounts.click;
import static com.jalvatro.goba.activity.Accounts.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** J19: QQ/WeChat sign-in through the ShareSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTempActivityTest {

    @Test
    public void qqSignInLogsThisDeviceInThroughTheServer() {
        MainActivity main = Accounts.main();
        StubServer server = TestServer.start();
        ExtUtils.logout();
        main.findViewById(R.id.btnProfile).performClick();
        LoginTempActivity temp = follow(LoginTempActivity.class);
        // Set before the click, since the server's user must carry this value as its open id.
        Settings.Secure.putString(temp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        temp.findViewById(R.id.iv_qq_login).performClick();
        // Sign-in completes asynchronously, so the test polls until the screen closes.
        TestServer.waitFor(temp::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        StubServer.User u = server.users.get(SharedPreferencesUtil.getInstance().getInt("login_user_id", 0));
        assertEquals("QQ", u.platform);
        assertEquals("a1b2c3d4", u.openId);
        assertTrue(Accounts.page(main).endsWith("userChatId=" + u.chatId));
    }

    @Test
    public void failedSignInsSaySoAndTheProtocolOpens() {
        TestServer.start();
        ExtUtils.logout();
        // Built directly, with no main screen behind it.
        LoginTempActivity temp = Robolectric.buildActivity(LoginTempActivity.class).setup().get();
        // no device account to sign in with
        assertEquals("请检查是否安装微信，或微信是否登录或打开", click(temp, R.id.iv_wechat_login));
        // a reply that carries only an error
        temp.new LoginResultCallback().onResponse("{\"error\":\"miss_openid\"}");
        assertEquals("登录失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(temp.isFinishing());
        assertFalse(Accounts.loggedIn());
        // a reply that is no JSON object, such as an error page
        ShadowToast.reset();
        // Cleared first so the assert below can only pass on a message this reply shows.
        temp.new LoginResultCallback().onResponse("<html><body>502 Bad Gateway</body></html>");
        assertEquals("登录失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(temp.isFinishing());

        temp.findViewById(R.id.tv_protocol).performClick();
        Accounts.started(ProtocolActivity.class);
    }
}
