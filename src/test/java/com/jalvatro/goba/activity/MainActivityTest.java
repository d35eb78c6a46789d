/*
 * Tests the main chat screen against the stub server. setUp builds the screen, waits until a guest
 * id is cached and marks the chat page loaded, so each test starts with a page ready for answers.
 * The asked helper is central: it runs an action, polls the WebView's last loaded URL for a new
 * call ending in ", 2);", parses the answer record id from it, checks that the speech engine spoke
 * that answer, and returns the record before it as the question. Other helpers click and drain the
 * main looper, read visibility and icon resources, reach private fields through ReflectionHelpers,
 * and simulate location fixes.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.helper.LocationHelper;
import com.jalvatro.goba.js.ChattingJs;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set afresh by setUp before each test; recreation replaces main and web.
     */
    StubServer server;
    ActivityController<MainActivity> controller;
    MainActivity main;
    WebView web;

    @Before
    public void setUp() {
        server = TestServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        web = main.findViewById(R.id.webview);
        // cache_user_id defaults to -1 here, so waiting for a positive value means the screen has
        // its guest id before any test runs.
        TestServer.waitFor(() -> prefs().getInt("cache_user_id", -1) > 0);
        // the chat page has loaded
        ((ChattingJs) shadowOf(web).getJavascriptInterface("chatjs")).onpageloaded();
    }

    static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance();
    }

    String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Spoken lines of the most recent speech engine, in order, so the last entry is the latest
     * answer.
     */
    public static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** Runs the action, waits until the page is told to show a new answer; checks it was spoken; returns the question. */
    StubServer.ChatRecord asked(Runnable action) {
        // Kept so that an earlier answer still in the URL is not taken for the new one.
        String before = url();
        action.run();
        TestServer.waitFor(() -> !Objects.equals(before, url()) && url().endsWith(", 2);"));
        // Takes the digits quoted just before ", 2);" at the end; example: a URL ending in '57',
        // 2); gives 57.
        long answerId = Long.parseLong(url().replaceAll(".*'(\\d+)', 2\\);$", "$1"));
        assertEquals(server.records.get(answerId).text, spoken().get(spoken().size() - 1));
        // Relies on the stub numbering a question just before its answer.
        return server.records.get(answerId - 1);
    }

    void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs the work the click posted to the main thread, so the next assert sees its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(String question) {
        ((EditText) main.findViewById(R.id.editTextQuestion)).setText(question);
        click(R.id.btnSendSMS);
    }

    int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    int iconOf(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void asksTypedQuestionsShowsAndSpeaksTheAnswerAndRefusesAnEmptyOne() {
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        click(R.id.btnToggleInputMode);
        assertEquals(View.VISIBLE, visibility(R.id.editTextQuestion));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        int records = server.records.size();
        // A whitespace-only question is refused on the device: a message is shown and no record
        // reaches the server.
        send("   ");
        assertEquals("问题不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(records, server.records.size());

        StubServer.ChatRecord q = asked(() -> send("广州塔在哪里"));
        assertEquals("广州塔在哪里", q.text);
        assertTrue(server.records.get(q.id + 1).text.contains("广州塔"));
        // The input field is cleared once the question is sent.
        assertEquals("", ((EditText) main.findViewById(R.id.editTextQuestion)).getText().toString());

        // back to voice input: the keyboard goes away and stays away
        click(R.id.btnToggleInputMode);
        assertEquals(View.VISIBLE, visibility(R.id.btnHelp));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    void touch(int action, float y) {
        // Only y matters for the slide; x stays fixed at 10.
        main.findViewById(R.id.btnHelp).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void asksWhatIsSaidWhileTheButtonIsHeldAndCancelsWhenSlidUp() {
        // Taken once, because its isCancel flag records how each recording ended.
        Object helper = ReflectionHelpers.getField(main, "asrHelper");
        touch(MotionEvent.ACTION_DOWN, 500);
        assertEquals(View.VISIBLE, visibility(R.id.linearLayoutSpeaking));
        // From 500 to 450 is a 50 px slide, under the 100 px limit, so release sends what was
        // heard.
        touch(MotionEvent.ACTION_MOVE, 450);
        Bundle said = new Bundle();
        said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("陈家祠怎么样")));
        StubServer.ChatRecord q = asked(() -> {
            touch(MotionEvent.ACTION_UP, 450);
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
        });
        assertEquals("陈家祠怎么样", q.text);
        assertEquals(View.GONE, visibility(R.id.linearLayoutSpeaking));
        assertFalse(ReflectionHelpers.<Boolean>getField(helper, "isCancel"));

        // more than 100 px up before release: the cancel look, and the recogniser is cancelled, not stopped
        touch(MotionEvent.ACTION_DOWN, 500);
        // From 500 to 350 is 150 px, over the limit, so the cancel icon shows before release.
        touch(MotionEvent.ACTION_MOVE, 350);
        assertEquals(R.drawable.c_82, iconOf(R.id.ivSpeakingAnimation));
        touch(MotionEvent.ACTION_UP, 350);
        assertTrue(ReflectionHelpers.<Boolean>getField(helper, "isCancel"));
        // After a cancelled release the icon is back to the speaking animation.
        assertEquals(R.drawable.animation_speaking, iconOf(R.id.ivSpeakingAnimation));
    }

    View menuButton(int page, String text) {
        ArrayList<View> found = new ArrayList<>();
        // pagerViews holds one view per menu page; the first view there carrying the text is taken
        // as its button.
        ReflectionHelpers.<List<View>>getField(main, "pagerViews").get(page).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void shortcutMenuMovesBetweenItsPagesAndItsButtonsAsk() {
        click(R.id.btnToggleMenuVisiable);
        assertEquals(View.VISIBLE, visibility(R.id.menu_bottom));
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Pager and radio group follow each other: paging to 1 checks radioButton2, and clicking
        // radioButton1 pages back to 0.
        pager.setCurrentItem(1);
        assertEquals(R.id.radioButton2, ((RadioGroup) main.findViewById(R.id.radioGroupInput)).getCheckedRadioButtonId());
        click(R.id.radioButton1);
        assertEquals(0, pager.getCurrentItem());

        // no location yet: the default city
        assertEquals("广州有什么好玩的", asked(() -> menuButton(0, "景点").performClick()).text);
        assertEquals(View.GONE, visibility(R.id.menu_bottom));
        // tickets ask the server for the city's sight first
        assertEquals("云溪湖景区的门票多少钱", asked(() -> menuButton(1, "门票").performClick()).text);
        // the sample picture goes to the picture search, and what it shows is asked with the picture
        StubServer.ChatRecord q = asked(() -> menuButton(1, "识图示例").performClick());
        assertEquals("广州塔", q.text);
        // q.image is a full address; stripping scheme and host gives the path the stub keys its
        // uploads by.
        assertNotNull(server.uploads.get(q.image.replaceAll("^http://[^/]+", "")));
    }

    @Test
    public void asksWithAChosenPictureAndHandlesRepliesWithoutAWord() throws Exception {
        click(R.id.btnAdd);
        assertEquals(View.VISIBLE, visibility(R.id.rl_image_container));
        click(R.id.tv_choose_picture);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(main.getCacheDir(), "chosen.jpg");
        // Copied into the cache so the picker's result can point to a file URI.
        try (InputStream in = main.getAssets().open("goba/trips/pic/1.jpg")) {
            Files.copy(in, picture.toPath());
        }
        StubServer.ChatRecord q = asked(() -> shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture))));
        assertEquals("广州塔", q.text);
        // The upload progress dialog must be hidden once the question is asked.
        ProgressDialog progress = ReflectionHelpers.getField(main, "mProgressDialog");
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, visibility(R.id.rl_image_container));

        // An empty reply counts as a failed recognition and also hides the dialog.
        main.onHandleReturnResult("");
        assertEquals("图片识别失败，请换一张试试", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // a reply without the picture's address fails the same way
        ShadowToast.reset();
        main.onHandleReturnResult("{'error': 'busy'}");
        assertEquals("图片识别失败，请换一张试试", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());

        // An empty guessWord still asks, with the picture placeholder as the text and the image
        // address attached.
        q = asked(() -> main.onHandleReturnResult("{'queryImageUrl': 'http://127.0.0.1/x.jpg', 'guessWord': ''}"));
        assertEquals("[图片]", q.text);
        assertEquals("http://127.0.0.1/x.jpg", q.image);
        assertEquals("呱呱没能认出这张图片，换一张试试吧。", server.records.get(q.id + 1).text);
    }

    @Test
    public void aPictureTakenBeforeTheScreenWasRecreatedIsStillAsked() throws Exception {
        // Mounted storage lets take-picture start a capture intent with an EXTRA_OUTPUT file URI.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.btnAdd);
        click(R.id.tv_take_picture);
        Intent capture = shadowOf(main).getNextStartedActivity();
        try (InputStream in = main.getAssets().open("goba/trips/pic/1.jpg")) {
            // Writes the photo where the capture intent asked the camera to put it.
            Files.copy(in, new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        }
        // The result below carries no data intent, so the recreated screen has to find the picture
        // from what the old instance kept.
        main = controller.recreate().get();
        web = main.findViewById(R.id.webview);
        ((ChattingJs) shadowOf(web).getJavascriptInterface("chatjs")).onpageloaded();
        assertEquals("广州塔", asked(() -> shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)).text);
    }

    @Test
    public void silentModeStopsSpeakingAndTogglesBack() {
        asked(() -> send("沙面有什么"));
        int count = spoken().size();
        // Speech is running before silent mode, so the stop check below is meaningful.
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        click(R.id.btnAdjustVolume);
        assertTrue(prefs().getBoolean("setting_silent_mode", false));
        assertEquals(R.drawable.c_36_4, iconOf(R.id.btnAdjustVolume));
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        String before = url();
        send("陈家祠有什么");
        // Waits for the answer directly rather than through asked, since asked expects it to be
        // spoken.
        TestServer.waitFor(() -> !before.equals(url()) && url().endsWith(", 2);"));
        assertEquals(count, spoken().size());

        click(R.id.btnAdjustVolume);
        assertFalse(prefs().getBoolean("setting_silent_mode", true));
        assertEquals(R.drawable.c_36_3, iconOf(R.id.btnAdjustVolume));
    }

    @Test
    public void profileButtonOpensLoginUntilLoggedInThenTheProfile() {
        click(R.id.btnProfile);
        assertEquals(LoginTempActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The profile button reads is_logined on each click, so setting it switches the target
        // screen.
        prefs().putBoolean("is_logined", true);
        click(R.id.btnProfile);
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A GPS fix at a place the geocoder names, 5 s (the scan span) after the last; waits for its report. */
    void fixAt(String city, String address, double lat, double lng) {
        // Reaches the location client's geocoder so the shadow returns this address for the coming
        // fix.
        Object client = ReflectionHelpers.getField(LocationHelper.getInstance(), "mLocationClient");
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        a.setAddressLine(0, address);
        shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Both clock fields are set to now so the fix counts as current.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        int gid = prefs().getInt("cache_user_id", -1);
        // Polls until the guest's record at the server ends with the city and address, separated
        // by a space.
        TestServer.waitFor(() -> server.guests.get(gid).endsWith(city + " " + address));
    }

    @Test
    public void locationIsReportedUsedByTheMenuAndResumedAfterPausesAndMapScreens() {
        fixAt("深圳市", "深圳市福田区深南大道1号", 22.54, 114.06);
        // The reported text ends with the address and city in this bracketed form.
        assertTrue(main.currentLocationInformation.endsWith("address=深圳市福田区深南大道1号,city=深圳市]locationinfomation"));
        // Here 深圳市 is stored as 深圳.
        assertEquals("深圳", prefs().getString("default_city", ""));
        // The food button then asks about the stored city.
        assertEquals("深圳有什么好吃的", asked(() -> menuButton(0, "美食").performClick()).text);

        // After a pause and resume, a new fix must still be reported.
        controller.pause().resume();
        fixAt("Berlin", "Unter den Linden 77, 10117 Berlin", 52.52, 13.38);
        // a map screen takes the location helper, then the main screen is shown again
        controller.pause();
        // Installs a do-nothing listener, taking the helper the way a map screen would; the fix
        // after resume must still be reported.
        LocationHelper.getInstance().setLocationListener(location -> { });
        controller.resume();
        fixAt("佛山市", "佛山市禅城区祖庙路21号", 23.03, 113.11);
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() {
        // The update dialog shows once the stub reports a newer version.
        AlertDialog update = ReflectionHelpers.getField(main, "updateDialog");
        TestServer.waitFor(update::isShowing);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download is finished when the install activity has been started.
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = ReflectionHelpers.getField(main, "progressDialog");
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package file must not be empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);

        // only a newer version than 100 is offered
        update.dismiss();
        // Callbacks are driven directly: version 100 leaves the dismissed dialog hidden, and 101
        // shows it again.
        main.new AutoUpdateResultCallback().onResponse("{\"version\":\"100\"}");
        assertFalse(update.isShowing());
        main.new AutoUpdateResultCallback().onResponse("{\"version\":\"101\"}");
        assertTrue(update.isShowing());
    }

    void pageFinished() {
        // Simulates the page finishing, then idles so the URLs posted in response get loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recommendsOnceADayShowsTheOverlayOnceAndExitsOnASecondBack() {
        // The guide overlay is up at first start; each of its four images is shown in turn and
        // clicked, and after the last the overlay is gone.
        assertEquals(View.VISIBLE, visibility(R.id.rl_guide));
        for (int id : new int[]{R.id.iv_guide_a, R.id.iv_guide_b, R.id.iv_guide_c, R.id.iv_guide_d}) {
            assertEquals(View.VISIBLE, visibility(id));
            click(id);
        }
        assertEquals(View.GONE, visibility(R.id.rl_guide));

        // The recommendation call carries the guest id.
        String recommend = "javascript:everydayRecommend('" + prefs().getInt("cache_user_id", -1) + "');";
        pageFinished();
        assertEquals(recommend, url());
        // A second finish on the same day only scrolls.
        pageFinished();
        assertEquals("javascript:scrollToBottom();", url());
        // Backdating is_first_login in yyyy-MM-dd HH:mm:ss form to an earlier day makes the
        // recommendation due again.
        prefs().putString("is_first_login", "2000-01-01 08:00:00");
        pageFinished();
        assertEquals(recommend, url());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint; the second finishes the screen.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());

        // A new main screen skips the overlay, since having shown it outlives the first activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_guide).getVisibility());
    }
}
