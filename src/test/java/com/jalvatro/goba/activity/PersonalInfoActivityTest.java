/*
 * Robolectric tests walk the profile screen and its one-field editor, EditInfoActivity, against
 * the stub server, using Accounts helpers to sign up, open screens, follow started activities and
 * click while reading the resulting toast. profile() opens the screen from the main screen's
 * button and waits until loading ends; edit() follows a row into the editor. Each edit is checked
 * twice: on the screen and on the stub's user record, which the tests reach through the id signUp
 * returns. A revoked or empty token is expected to log out and lead to the login screen.
 */
package com.jalvatro.goba.activity;

import static com.jalvatro.goba.activity.Accounts.click;
import static com.jalvatro.goba.activity.Accounts.follow;
import static com.jalvatro.goba.activity.Accounts.next;
import static com.jalvatro.goba.activity.Accounts.started;
import static com.jalvatro.goba.activity.Accounts.text;
import static com.jalvatro.goba.activity.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;

import server.StubServer;

/** J20: the profile and its edits (EditInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    /** The profile as the main screen's profile button opens it, once loaded. */
    private static PersonalInfoActivity profile(MainActivity main) {
        main.findViewById(R.id.btnProfile).performClick();
        PersonalInfoActivity info = follow(PersonalInfoActivity.class);
        // Either end of loading is accepted, so a profile that closes on a login failure does not
        // stall the wait.
        TestServer.waitFor(() -> info.findViewById(R.id.pb).getVisibility() == View.GONE || info.isFinishing());
        return info;
    }

    /** EditInfoActivity as a profile row opens it. */
    private static EditInfoActivity edit(PersonalInfoActivity info, int row) {
        info.findViewById(row).performClick();
        return follow(EditInfoActivity.class);
    }

    @Test
    public void profileShowsTheAccountAndSavesEachEdit() throws Exception {
        MainActivity main = Accounts.main();
        StubServer server = TestServer.start();
        // The stub keys users by the id signUp returns, which gives the test the stored record to
        // check.
        StubServer.User u = server.users.get(Accounts.signUp("13900000020", "pw").data.ID);
        PersonalInfoActivity info = profile(main);
        assertEquals("13900000020", text(info, R.id.tv_mobile));
        assertEquals("未填写", text(info, R.id.tv_nickname));
        // A new account shows "未填写" for the nickname and "女" as its gender.
        assertEquals("女", text(info, R.id.tv_gender));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ci_image).getVisibility());

        EditInfoActivity edit = edit(info, R.id.rl_nickname);
        assertEquals("昵称", text(edit, R.id.tv_title));
        assertEquals("", text(edit, R.id.et_value));
        type(edit, R.id.et_value, "小明");
        assertEquals("保存成功", click(edit, R.id.tv_save));
        // The editor's result is handed to the profile by hand through receiveResult.
        shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("小明", text(info, R.id.tv_nickname));
        assertEquals("小明", u.nickname);

        info.findViewById(R.id.rl_gender).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_man).performClick();
        assertEquals("男", text(info, R.id.tv_gender));
        // The gender is saved in the background; on the stub "男" is stored as 1.
        TestServer.waitFor(() -> u.gender == 1);

        info.findViewById(R.id.rl_birthday).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1990, 4, 6);
        Accounts.confirm();
        assertEquals("1990-05-06", text(info, R.id.tv_birthday));
        TestServer.waitFor(() -> "1990-05-06".equals(u.birthday));

        // avatar: a photo taken, cropped and uploaded; the main screen reloads to show it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.rl_image).performClick();
        // Item 0 of the picker dialog starts the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The photo is written to the file named in EXTRA_OUTPUT, as a camera would do.
        try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the profile is recreated while the camera is open
        Bundle state = new Bundle();
        // The results go to a profile rebuilt from the saved state, so the photo location has to
        // survive in that Bundle.
        ReflectionHelpers.callInstanceMethod(info, "onSaveInstanceState", ClassParameter.from(Bundle.class, state));
        PersonalInfoActivity recreated = Robolectric.buildActivity(PersonalInfoActivity.class, info.getIntent()).setup(state).get();
        shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        ((WebView) main.findViewById(R.id.webview)).loadUrl("about:blank");
        shadowOf(recreated).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 150, 150, false)));
        TestServer.waitFor(() -> !u.imageUrl.isEmpty() && Accounts.page(main).startsWith(Config.MainUrl));
        assertTrue(server.uploads.containsKey(u.imageUrl));
    }

    @Test
    public void nicknameTakesEightCharactersAndNameFive() throws Exception {
        StubServer server = TestServer.start();
        StubServer.User u = server.users.get(Accounts.signUp("13900000024", "pw").data.ID);
        PersonalInfoActivity info = Accounts.open(PersonalInfoActivity.class, new Intent());
        EditInfoActivity nick = edit(info, R.id.rl_nickname);
        // An empty field is refused before any length check.
        assertEquals("请填写昵称", click(nick, R.id.tv_save));
        type(nick, R.id.et_value, "一二三四五六七八九");
        // Nine characters are refused and eight accepted for the nickname; for the name the limit
        // is five.
        assertEquals("昵称不能超过8个字符哦", click(nick, R.id.tv_save));
        type(nick, R.id.et_value, "一二三四五六七八");
        assertEquals("保存成功", click(nick, R.id.tv_save));
        EditInfoActivity name = edit(info, R.id.rl_name);
        assertEquals("姓名", text(name, R.id.tv_title));
        type(name, R.id.et_value, "一二三四五六");
        assertEquals("姓名不能超过5个字符哦", click(name, R.id.tv_save));
        type(name, R.id.et_value, "一二三四五");
        assertEquals("保存成功", click(name, R.id.tv_save));
        assertEquals("一二三四五六七八", u.nickname);
        assertEquals("一二三四五", u.username);
    }

    @Test
    public void theBackKeyHandsBackTheValueShownNotTheUnsavedText() {
        TestServer.start();
        EditInfoActivity e = Accounts.open(EditInfoActivity.class, new Intent().putExtra("title", "昵称")
                .putExtra("column", "Nickname").putExtra("value", (CharSequence) "小明"));
        assertEquals("小明", text(e, R.id.et_value));
        type(e, R.id.et_value, "小红");
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(e.isFinishing());
        // Back returns result code 40001 with the value the screen was opened with, not the
        // unsaved "小红".
        assertEquals(40001, shadowOf(e).getResultCode());
        assertEquals("小明", shadowOf(e).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void aRefusedTokenLogsOut() throws Exception {
        MainActivity main = Accounts.main();
        StubServer server = TestServer.start();
        StubServer.User u = server.users.get(Accounts.signUp("13900000022", "pw").data.ID);
        PersonalInfoActivity info = profile(main);
        EditInfoActivity edit = edit(info, R.id.rl_nickname);
        // Changing the token on the stub makes the server refuse the one the app stored.
        u.token = "revoked";
        type(edit, R.id.et_value, "小明");
        assertEquals("登录信息失效，请重新登录", click(edit, R.id.tv_save));
        // Idling runs the posted logout, which closes both the editor and the profile.
        ShadowLooper.idleMainLooper();
        assertFalse(Accounts.loggedIn());
        assertTrue(edit.isFinishing() && info.isFinishing());
        started(LoginActivity.class);

        Accounts.signUp("13900000023", "pw");
        // With the stored token emptied, the profile itself reports a missing parameter, logs out
        // and closes.
        SharedPreferencesUtil.getInstance().putString("login_token", "");
        info = profile(main);
        assertEquals("缺少参数，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(Accounts.loggedIn());
        assertTrue(info.isFinishing());
        started(LoginActivity.class);
    }

    @Test
    public void rowsOpenSocialAccountsPasswordResetAndSettings() throws Exception {
        MainActivity main = Accounts.main();
        Accounts.signUp("13900000021", "old");
        PersonalInfoActivity info = profile(main);
        info.findViewById(R.id.rl_social).performClick();
        SocialAccountActivity social = follow(SocialAccountActivity.class);
        social.findViewById(R.id.iv_back).performClick();
        assertTrue(social.isFinishing());

        info.findViewById(R.id.rl_reset).performClick();
        ForgetPasswordSecondActivity reset = follow(ForgetPasswordSecondActivity.class);
        type(reset, R.id.et_new_password, "new");
        type(reset, R.id.et_confirm, "new");
        assertEquals("密码重设成功", click(reset, R.id.btn_submit));
        assertTrue(reset.isFinishing());
        // A successful reset closes its screen without starting another.
        assertNull(next());

        info.findViewById(R.id.rl_setting).performClick();
        started(SettingActivity.class);
        info.findViewById(R.id.iv_back).performClick();
        assertTrue(info.isFinishing());
    }
}
