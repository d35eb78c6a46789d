/*
 * Drives account flows against the stub server through the login, password-setting and
 * password-reset screens. Accounts helpers type into fields, click buttons and return the message
 * text compared below, and follow each screen a step starts. Password login is checked in a fixed
 * order: empty mobile, bad pattern, empty password, unknown account, wrong password, then success.
 * SMS-code login registers a new number or logs an existing one in. The stub's code, expiry and
 * verified-mobile tables are altered to reach the wrong, expired and refused cases. The logged-in
 * user is read back from shared preferences under login_user_id.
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

import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.model.LoginData;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** J16 and J17 from the login screen, and J18, the forgotten password reached from it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Calls ExtUtils.logout before building the screen, and the tests rely on userId() being 0
     * afterwards until a login succeeds.
     */
    private static LoginActivity open() {
        ExtUtils.logout();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * 0 is the default when no id is stored, and the tests read it as nobody logged in.
     */
    private static int userId() {
        return SharedPreferencesUtil.getInstance().getInt("login_user_id", 0);
    }

    /** A code that is not the one sent. */
    private static String wrong(String code) {
        // Example: a sent 000000 gives 111111, and any other code gives 000000, so the result
        // never equals the input.
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void passwordLoginChecksMobileThenPatternThenPasswordAndLogsIn() throws Exception {
        MainActivity main = Accounts.main();
        LoginData user = Accounts.signUp("13900000016", "secret");
        LoginActivity login = open();
        login.findViewById(R.id.rb_login).performClick();
        assertEquals("请填写手机号码", click(login, R.id.btn_login));
        type(login, R.id.et_mobile_login, "12345");
        assertEquals("请输入正确的手机号码", click(login, R.id.btn_login));
        // A well-formed number with no account passes the pattern, so the missing password is
        // reported next, then the server's unknown-account reply.
        type(login, R.id.et_mobile_login, "13900000099");
        assertEquals("请填写登录密码", click(login, R.id.btn_login));
        type(login, R.id.et_password_login, "secret");
        assertEquals("帐号不存在", click(login, R.id.btn_login));
        type(login, R.id.et_mobile_login, "13900000016");
        type(login, R.id.et_password_login, "wrong");
        assertEquals("密码错误", click(login, R.id.btn_login));
        // A wrong password must leave no user id stored.
        assertEquals(0, userId());
        type(login, R.id.et_password_login, "secret");
        assertEquals("登录成功", click(login, R.id.btn_login));
        assertTrue(login.isFinishing());
        assertEquals(user.data.ID, userId());
        // After login the main screen's page address ends with the user's chat id.
        assertTrue(Accounts.page(main).endsWith("userChatId=" + user.data.ChatId));
    }

    @Test
    public void mobileNumbersFollowTheAppsPattern() {
        TestServer.start();
        LoginActivity login = open();
        TextView send = login.findViewById(R.id.btn_verify_code);
        int on = login.getResources().getColor(R.color.login_tab_text_selected_color);
        for (String m : new String[] {"13912345678", "15312345678", "18012345678", "18512345678", "15412345678",
                "18112345678", "17012345678", "14712345678", "16612345678", "19912345678", "18,12345678",
                "1301234567", "130123456789"}) {
            // The expected outcome comes from the same pattern: 1, then 3, 4 or 6 to 9 with any
            // digit, or 5 with any digit but 4, then eight digits, 11 in all. So 15412345678, the
            // comma number and the 10- and 12-digit numbers fail.
            boolean ok = m.matches("1([346-9]\\d|5[0-35-9])\\d{8}");
            type(login, R.id.et_mobile, m);
            // The send button takes the selected color only while the typed number is valid.
            assertEquals(m, ok, send.getCurrentTextColor() == on);
            assertEquals(m, ok ? "短信发送成功，请耐心等候" : "请输入正确的手机号码", click(login, R.id.btn_verify_code));
        }
    }

    @Test
    public void smsCodeRegistersANewAccountWithItsPassword() {
        MainActivity main = Accounts.main();
        StubServer server = TestServer.start();
        String m = "13900000017";
        LoginActivity login = open();
        assertEquals("请填写手机号码", click(login, R.id.btn_verify_code));
        type(login, R.id.et_mobile, m);
        assertEquals("短信发送成功，请耐心等候", click(login, R.id.btn_verify_code));
        // After a send the button counts down, and its text ends with the resend label.
        assertTrue(text(login, R.id.btn_verify_code).endsWith(")重新发送"));
        // The stub keeps the last code sent to each mobile, so the test can type the real one.
        String code = server.lastSmsCode(m);
        assertEquals("请输入验证码", click(login, R.id.btn_login_dynamic));
        type(login, R.id.et_verify_code, wrong(code));
        assertEquals("验证码错误", click(login, R.id.btn_login_dynamic));
        // An expiry of 0 makes the stored code count as expired on the next check; Long.MAX_VALUE
        // makes the same code valid again.
        server.smsCodes.get(m).expires = 0;
        type(login, R.id.et_verify_code, code);
        assertEquals("验证码失效，请重新获取", click(login, R.id.btn_login_dynamic));
        server.smsCodes.get(m).expires = Long.MAX_VALUE;
        // A valid code for a number with no account closes the login screen and asks for a
        // password.
        assertEquals("请设置密码", click(login, R.id.btn_login_dynamic));
        assertTrue(login.isFinishing());

        RegisterPasswordActivity set = follow(RegisterPasswordActivity.class);
        assertEquals("请输入密码", click(set, R.id.btn_confirm));
        type(set, R.id.et_password, "pw1");
        assertEquals("请确认密码", click(set, R.id.btn_confirm));
        type(set, R.id.et_confirm, "pw2");
        assertEquals("两次密码不一致", click(set, R.id.btn_confirm));
        type(set, R.id.et_confirm, "pw1");
        // a refused reply is no success: nothing opens and nobody is logged in
        Long verified = server.verifiedMobiles.remove(m);
        assertEquals("操作失败，请稍后再试", click(set, R.id.btn_confirm));
        assertNull(next());
        assertFalse(set.isFinishing() || Accounts.loggedIn());
        server.verifiedMobiles.put(m, verified);
        assertEquals("密码设置成功，请设置个人信息", click(set, R.id.btn_confirm));
        started(PersonalInfoActivity.class);
        // The id just stored in preferences keys the stub's users map, and that user's mobile and
        // chat id tie the new account to this number.
        StubServer.User u = server.users.get(userId());
        assertEquals(m, u.mobile);
        assertTrue(Accounts.page(main).endsWith("userChatId=" + u.chatId));
        assertTrue(set.isFinishing());
    }

    @Test
    public void smsCodeLogsInAnExistingAccountWithANewPassword() throws Exception {
        MainActivity main = Accounts.main();
        StubServer server = TestServer.start();
        LoginData user = Accounts.signUp("13900000018", "old");
        LoginActivity login = open();
        type(login, R.id.et_mobile, "13900000018");
        click(login, R.id.btn_verify_code);
        type(login, R.id.et_verify_code, server.lastSmsCode("13900000018"));
        // For a number that already has an account, the code asks for a new password instead.
        assertEquals("请设置新密码", click(login, R.id.btn_login_dynamic));
        RegisterPasswordActivity set = follow(RegisterPasswordActivity.class);
        type(set, R.id.et_password, "new");
        type(set, R.id.et_confirm, "new");
        // The new password logs the existing account in with its original id and chat id.
        assertEquals("登录成功", click(set, R.id.btn_confirm));
        assertEquals(user.data.ID, userId());
        assertTrue(Accounts.page(main).endsWith("userChatId=" + user.data.ChatId));
    }

    @Test
    public void forgottenPasswordIsResetWithACodeInTwoSteps() throws Exception {
        StubServer server = TestServer.start();
        String m = "13900000030";
        server.users.get(Accounts.signUp(m, "old").data.ID).token = null; // signed in nowhere
        LoginActivity login = open();
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity step1 = follow(ForgetPasswordActivity.class);
        assertEquals("请填写手机号码", click(step1, R.id.btn_verify_code));
        // Ten digits fail the pattern.
        type(step1, R.id.et_mobile, "1390000003");
        assertEquals("请输入正确的手机号码", click(step1, R.id.btn_verify_code));
        type(step1, R.id.et_mobile, "19900000030");  // a 19x number the server knows no account for
        assertEquals("帐号不存在", click(step1, R.id.btn_verify_code));
        type(step1, R.id.et_mobile, m);
        assertEquals("短信发送成功，请耐心等候", click(step1, R.id.btn_verify_code));
        assertEquals("请输入验证码", click(step1, R.id.btn_next_step));
        type(step1, R.id.et_verify_code, wrong(server.lastSmsCode(m)));
        assertEquals("验证码错误", click(step1, R.id.btn_next_step));
        type(step1, R.id.et_verify_code, server.lastSmsCode(m));
        // The reply to a correct code comes back asynchronously, so the test clicks and polls for
        // the screen to close instead of reading a message.
        step1.findViewById(R.id.btn_next_step).performClick();
        TestServer.waitFor(step1::isFinishing);

        ForgetPasswordSecondActivity step2 = follow(ForgetPasswordSecondActivity.class);
        assertEquals("请输入新密码", click(step2, R.id.btn_submit));
        type(step2, R.id.et_new_password, "new");
        assertEquals("请确认密码", click(step2, R.id.btn_submit));
        type(step2, R.id.et_confirm, "other");
        assertEquals("两次密码不一致", click(step2, R.id.btn_submit));
        type(step2, R.id.et_confirm, "new");
        // Same refusal as in registration: without the verified entry the reset fails and step two
        // stays open.
        Long verified = server.verifiedMobiles.remove(m);
        assertEquals("操作失败，请稍后再试", click(step2, R.id.btn_submit));
        assertNull(next());
        assertFalse(step2.isFinishing());
        server.verifiedMobiles.put(m, verified);
        assertEquals("密码重置成功，请登录", click(step2, R.id.btn_submit));
        assertTrue(step2.isFinishing());
        // A successful reset starts the login screen, where the old password must now be refused.
        login = follow(LoginActivity.class);
        type(login, R.id.et_mobile_login, m);
        type(login, R.id.et_password_login, "old");
        assertEquals("密码错误", click(login, R.id.btn_login));
    }
}
