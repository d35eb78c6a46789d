package com.jalvatro.goba.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.model.LoginData;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.GsonUtils;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Shared steps of the account screens' tests. */
final class Accounts {

    /** The main screen as the app starts it; the account screens call its toRefresh. */
    static MainActivity main() {
        TestServer.start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page the main screen loaded last: toRefresh loads it with the stored chat id. */
    static String page(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** A new account with this password, logged in here as ExtUtils.login stores it. */
    static LoginData signUp(String mobile, String password) throws Exception {
        StubServer server = TestServer.start();
        server.verifiedMobiles.put(mobile, Long.MAX_VALUE);
        LoginData data = GsonUtils.fromJson(new OkHttpClient().newCall(new Request.Builder()
                .url(server.url() + "/account/register").post(new FormEncodingBuilder()
                        .add("mobile", mobile).add("password", password).build()).build())
                .execute().body().string(), LoginData.class);
        ExtUtils.login(data);
        return data;
    }

    static boolean loggedIn() {
        return SharedPreferencesUtil.getInstance().getBoolean("is_logined", false);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the next screen started, checked to be of this class. */
    static Intent started(Class<? extends Activity> screen) {
        Intent next = next();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getName() + " to start, got " + next);
        }
        return next;
    }

    /** The next screen started, opened with the intent it was started with. */
    static <T extends Activity> T follow(Class<T> screen) {
        return open(screen, started(screen));
    }

    /** Taps the positive button of the last dialog. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the first toast that follows, waiting for a server reply if need be. */
    static String click(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    private Accounts() {
    }
}
