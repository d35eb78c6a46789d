/*
 * Exercises the settings screen against the stub server from TestServer, using the Accounts
 * helpers to confirm dialogs, follow started activities and read view text. Each test builds a
 * fresh SettingActivity through open(). Steps whose outcome is not ready right after a click are
 * polled with TestServer.waitFor. Where a test changes the stub's apkVersion or the input-language
 * preference, it puts the old value back in a finally block so later tests see the defaults.
 */
package com.jalvatro.goba.activity;

import static com.jalvatro.goba.activity.Accounts.confirm;
import static com.jalvatro.goba.activity.Accounts.follow;
import static com.jalvatro.goba.activity.Accounts.next;
import static com.jalvatro.goba.activity.Accounts.started;
import static com.jalvatro.goba.activity.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.model.LoginData;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** J21: settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * setup() runs the full create, start and resume sequence, so views exist and the screen's
     * start-up work has begun before a test touches it.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForInstall() {
        StubServer server = TestServer.start();
        SettingActivity s = open();
        // The version label changes only once the version check has answered, so the test waits
        // for the text instead of asserting at once.
        TestServer.waitFor(() -> "有新版本，请更新".equals(text(s, R.id.tv_version)));
        s.findViewById(R.id.btn_version).performClick();
        confirm();
        // A one-slot array lets the lambda keep the intent it polled, since a lambda may only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        TestServer.waitFor(() -> (install[0] = next()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());

        // Raising the stub's apkVersion to 100 makes a fresh screen report that it is current and
        // leaves the version button unclickable.
        int version = server.apkVersion;
        server.apkVersion = 100;
        try {
            SettingActivity latest = open();
            TestServer.waitFor(() -> "当前已是最新版本".equals(text(latest, R.id.tv_version)));
            assertFalse(latest.findViewById(R.id.btn_version).isClickable());
        } finally {
            server.apkVersion = version;
        }
    }

    @Test
    public void clearingChatHistoryNeedsALoggedInChat() throws Exception {
        // The main screen is kept so its WebView page can be checked after the clear.
        MainActivity main = Accounts.main();
        StubServer server = TestServer.start();
        // While signed out, the clear is confirmed but sends no request, which shows as the latest
        // dialog not showing.
        ExtUtils.logout();
        SettingActivity s = open();
        s.findViewById(R.id.btnClear).performClick();
        confirm();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no request, so no loading dialog

        // A chat record owned by the new user's ChatId is placed in the stub server, so a
        // successful clear has something to delete.
        LoginData user = Accounts.signUp("13900000050", "pw");
        StubServer.ChatRecord record = new StubServer.ChatRecord();
        record.id = -50;
        record.owner = user.data.ChatId;
        server.records.put(record.id, record);
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // The guest id is read once the main screen has stored it, so the last wait can see it
        // replaced by a larger one.
        TestServer.waitFor(() -> prefs.getInt("cache_user_id", -1) > 0);
        int guest = prefs.getInt("cache_user_id", -1);
        ((WebView) main.findViewById(R.id.webview)).loadUrl("about:blank");
        // Resetting the toast record makes the wait below count only toasts raised by this clear.
        ShadowToast.reset();
        s.findViewById(R.id.btnClear).performClick();
        confirm();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("聊天记录已经清除", ShadowToast.getTextOfLatestToast());
        // A successful clear deletes the record on the server and leaves the clear button
        // unclickable.
        assertFalse(server.records.containsKey(record.id));
        assertFalse(s.findViewById(R.id.btnClear).isClickable());
        assertTrue(Accounts.page(main).endsWith("userChatId=" + user.data.ChatId));
        // the guest id is dropped, so the main screen takes a new one
        TestServer.waitFor(() -> prefs.getInt("cache_user_id", -1) > guest);
    }

    @Test
    public void logoutSignsOutClosesTheProfileAndRefreshesMain() throws Exception {
        MainActivity main = Accounts.main();
        Accounts.signUp("13900000051", "pw");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // Opening settings from the profile screen, rather than directly, lets the test check that
        // logout finishes both screens.
        info.findViewById(R.id.rl_setting).performClick();
        SettingActivity s = follow(SettingActivity.class);
        ((WebView) main.findViewById(R.id.webview)).loadUrl("about:blank");
        s.findViewById(R.id.btn_logout).performClick();
        confirm();
        assertFalse(Accounts.loggedIn());
        assertTrue(info.isFinishing());
        assertTrue(s.isFinishing());
        assertTrue(Accounts.page(main).endsWith("userChatId=0"));
    }

    @Test
    public void buttonsOpenIntroProtocolAboutShareAndLanguage() {
        Accounts.main();
        // Both languages are set to zh_cn before the screen opens, so the summary label starts
        // from a known text.
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        prefs.putString("setting_input_language", "zh_cn");
        prefs.putString("setting_output_language", "zh_cn");
        SettingActivity s = open();
        assertEquals("输入:简体中文，输出:简体中文", text(s, R.id.txtLanguage));
        s.findViewById(R.id.btn_function).performClick();
        started(IntroActivity.class);
        s.findViewById(R.id.fl_function).performClick();
        started(IntroActivity.class);
        s.findViewById(R.id.btn_protocol).performClick();
        started(ProtocolActivity.class);
        s.findViewById(R.id.btn_about).performClick();
        AboutActivity about = follow(AboutActivity.class);
        assertEquals("版本 1.0.0", text(about, R.id.tv_version));
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());

        s.findViewById(R.id.btn_share).performClick();
        // The share intent travels inside the started intent's EXTRA_INTENT, so it is unwrapped
        // before its subject and text are read.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("呱呱智能", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.example/share?type=app"));

        s.findViewById(R.id.btnLanguageSetting).performClick();
        Intent language = started(LanguageActivity.class);
        // The current input language reaches LanguageActivity under the key
        // view.SettingActivity.inputLanguage.
        assertEquals("zh_cn", language.getStringExtra("view.SettingActivity.inputLanguage"));
        try {
            // receiveResult delivers a result as if LanguageActivity had returned it; the screen
            // stores en_us and redraws the label from both languages.
            shadowOf(s).receiveResult(language, Activity.RESULT_OK,
                    new Intent().putExtra("inputLanguage", "en_us").putExtra("outputLanguage", "zh_cn"));
            assertEquals("en_us", prefs.getString("setting_input_language", ""));
            assertEquals("INPUT:English，输出:简体中文", text(s, R.id.txtLanguage));
        } finally {
            // Restores zh_cn so later tests start from the same input language.
            prefs.putString("setting_input_language", "zh_cn");
        }
    }
}
