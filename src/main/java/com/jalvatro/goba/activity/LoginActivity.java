/*
 * Runs the login screen in two modes, password login and SMS-code login, and two radio buttons
 * switch between them by showing one container and hiding the other. Password login checks the
 * number against the pattern p and posts it with the password to /account/login.
 * LoginResultCallback then stores the session through ExtUtils.login, refreshes the main screen
 * and closes this screen. SMS login needs sendMessage first; its callback starts the 60-second
 * TimeCount and may set isRegister, then verifyCode sends the code and VerifyCodeResultCallback
 * opens RegisterPasswordActivity. Each request shows mLoadingDialog before the call, and each
 * callback dismisses it on both success and error.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.model.BaseData;
import com.jalvatro.goba.model.LoginData;
import com.jalvatro.goba.util.CacheData;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEditTextMobileLogin;//输入手机号码登录
    private EditText mEditTextPasswordLogin;//输入密码
    private EditText mEditTextPhoneDynamic;//手机动态登录
    private EditText mEditTextVerifyCode;//验证码

    private ImageView mImageViewClearPhoneDynamic;//清除手机动态登录
    private ImageView mImageViewClearMobileLogin;//清除手机号码登录
    private ImageView mImageViewClearPassword;//清除密码
    private ImageView mImageViewClearVerifyCode;//清除验证码

    private TextView mTextViewForgetPassword;//忘记密码

    private LinearLayout mLinearLayoutDynamicContainer;//动态登录布局
    private LinearLayout mLinearLayoutLoginContainer;//账号登录布局

    private CheckBox mCheckboxEye;//设置密码是否可见

    private RadioButton mRadioButtonDynamicLogin;//动态登录radio
    private RadioButton mRadioButtonLogin;//账号登录radio
    private TextView mTextViewSendMessage;//用于点击发送

    private Button mButtonLogin;//账号登录
    private Button mButtonLoginDynamic;//动态登录

    /**
     * Created in initView and started only by SendMessageResultCallback after a successful send;
     * onDestroy cancels it, so it relies on initView having run.
     */
    private TimeCount time;//定时器
    /**
     * Accepts exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more digits.
     * After 15 the third digit may be any digit except 4. For example 13800138000 matches,
     * 15412345678 fails on the 4, and 12345678901 fails on the second digit.
     */
    private Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
    /**
     * Shared matcher that each validation replaces with a fresh one from p; it is only read right
     * after it is made.
     */
    private Matcher m;

    /**
     * Starts false and is set true only when the send-code response msg equals "register". It
     * picks the toast in VerifyCodeResultCallback and is forwarded as the isRegister extra.
     */
    private boolean isRegister = false;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any countdown still running so no onTick or onFinish updates the send-code label
        // after the activity is destroyed.
        time.cancel();
    }

    private void initView() {
        // One dialog instance is reused by all three requests; each callback dismisses it.
        mLoadingDialog = DialogUtils.createLoadingDialog(this, "");
        // A total of 60000 ms with a 1000 ms interval gives about one onTick per second for a
        // minute before onFinish.
        time = new TimeCount(60000, 1000);//构造CountDownTimer对象


        mEditTextMobileLogin = (EditText) findViewById(R.id.et_mobile_login);
        mEditTextPasswordLogin = (EditText) findViewById(R.id.et_password_login);

        mButtonLogin = (Button) findViewById(R.id.btn_login);
        mButtonLogin.setOnClickListener(this);
        mButtonLoginDynamic = (Button) findViewById(R.id.btn_login_dynamic);
        mButtonLoginDynamic.setOnClickListener(this);

        mImageViewClearPhoneDynamic = (ImageView) findViewById(R.id.ib_x);
        mImageViewClearPhoneDynamic.setOnClickListener(this);
        mImageViewClearMobileLogin = (ImageView) findViewById(R.id.ib_x_1);
        mImageViewClearMobileLogin.setOnClickListener(this);
        mImageViewClearPassword = (ImageView) findViewById(R.id.iv_x_2);
        mImageViewClearPassword.setOnClickListener(this);
        mImageViewClearVerifyCode = (ImageView) findViewById(R.id.ib_y);
        mImageViewClearVerifyCode.setOnClickListener(this);

        mTextViewSendMessage = (TextView) findViewById(R.id.btn_verify_code);
        mTextViewSendMessage.setOnClickListener(this);

        mEditTextPhoneDynamic = (EditText) findViewById(R.id.et_mobile);
        mEditTextVerifyCode = (EditText) findViewById(R.id.et_verify_code);

        mTextViewForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        mTextViewForgetPassword.setOnClickListener(this);

        mLinearLayoutDynamicContainer = (LinearLayout) findViewById(R.id.ll_dynamic_login_container);
        mLinearLayoutLoginContainer = (LinearLayout) findViewById(R.id.ll_login_container);

        mRadioButtonDynamicLogin = (RadioButton) findViewById(R.id.rb_dynamic);
        mRadioButtonLogin = (RadioButton) findViewById(R.id.rb_login);

        btnDrawableNormal = getResources().getDrawable(R.color.verify_code_bg_normal);
        getResources().getDrawable(R.drawable.verify_code_border);
        mCheckboxEye = (CheckBox) findViewById(R.id.cb_eye);
        mCheckboxEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked restores masking, and
                // TYPE_CLASS_TEXT is combined with the password variation so it stays a text
                // field.
                if (isChecked) {
                    mEditTextPasswordLogin.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEditTextPasswordLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back after the last character, and only when some text exists.
                if (ExtUtils.isNotEmpty(mEditTextPasswordLogin.getText().toString())) {
                    mEditTextPasswordLogin.setSelection(mEditTextPasswordLogin.getText().toString().length());
                }
            }
        });


        mRadioButtonDynamicLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts, so the unchecked event of the other radio
                // does nothing and the layouts switch exactly once.
                if (isChecked) {
                    mLinearLayoutDynamicContainer.setVisibility(View.VISIBLE);
                    mLinearLayoutLoginContainer.setVisibility(View.GONE);
                }
            }
        });
        mRadioButtonLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLinearLayoutDynamicContainer.setVisibility(View.GONE);
                    mLinearLayoutLoginContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        mEditTextPhoneDynamic.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @SuppressLint("NewApi")
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text. The send-code label turns to
                // the selected colour only for a full match of p, so 1380013800 (10 digits) keeps
                // the normal colour.
                if (mEditTextPhoneDynamic.getText().length() > 0) {
                    mImageViewClearPhoneDynamic.setVisibility(View.VISIBLE);

                    m = p.matcher(mEditTextPhoneDynamic.getText().toString());
                    if (m.matches()) {
                        mTextViewSendMessage.setTextColor(getResources().getColor(R.color.login_tab_text_selected_color));
                    } else {
                        mTextViewSendMessage.setTextColor(getResources().getColor(R.color.verify_code_normal));
                    }
                } else {
                    mImageViewClearPhoneDynamic.setVisibility(View.INVISIBLE);
                    mTextViewSendMessage.setTextColor(getResources().getColor(R.color.verify_code_normal));
                }
                // The label is reset on every edit; while a countdown runs, the next onTick
                // rewrites it within about a second.
                mTextViewSendMessage.setText("获取验证码");
            }
        });

        mEditTextVerifyCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEditTextVerifyCode.getText().length() > 0) {
                    mImageViewClearVerifyCode.setVisibility(View.VISIBLE);
                } else {
                    mImageViewClearVerifyCode.setVisibility(View.INVISIBLE);
                }
            }
        });

        mEditTextMobileLogin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEditTextMobileLogin.getText().length() > 0) {
                    mImageViewClearMobileLogin.setVisibility(View.VISIBLE);
                } else {
                    mImageViewClearMobileLogin.setVisibility(View.INVISIBLE);
                }
            }
        });

        mEditTextPasswordLogin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEditTextPasswordLogin.getText().length() > 0) {
                    mImageViewClearPassword.setVisibility(View.VISIBLE);
                } else {
                    mImageViewClearPassword.setVisibility(View.INVISIBLE);
                }
            }
        });
        mEditTextPhoneDynamic.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. Clearing a field with setText("") fires that field's watcher,
        // which hides its clear icon again.
        switch (v.getId()) {
            case R.id.ib_x:
                mEditTextPhoneDynamic.setText("");
                break;
            case R.id.btn_verify_code:
                sendMessage();
                break;
            case R.id.ib_y:
                mEditTextVerifyCode.setText("");
                break;
            case R.id.ib_x_1:
                mEditTextMobileLogin.setText("");
                break;
            case R.id.btn_login_dynamic:
                verifyCode();
                break;
            case R.id.iv_x_2:
                mEditTextPasswordLogin.setText("");
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }


    /**
     * Checks run in order: empty number, then pattern, then empty password; the first failure
     * shows a toast and sends nothing.
     */
    private void login() {
        String mobile = mEditTextMobileLogin.getText().toString();
        String password = mEditTextPasswordLogin.getText().toString();
        if (ExtUtils.isEmpty(mobile)) {
            ExtUtils.shortToast(this, "请填写手机号码");
        } else {
            m = p.matcher(mobile);
            if (!m.matches()) {
                ExtUtils.shortToast(this, "请输入正确的手机号码");
            } else {
                if (ExtUtils.isEmpty(password)) {
                    ExtUtils.shortToast(this, "请填写登录密码");
                } else {
                    // Sends the number and password as key/value parameters; the result arrives in
                    // LoginResultCallback.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile", mobile);
                    params.put("password", password);
                    mLoadingDialog.show();
                    OkHttpClientManager.postAsyn(Config.SrvIp + "/account/login", new LoginResultCallback(), params);
                }
            }
        }
    }

    /**
     * Checks only that a code was typed. The number is taken from the SMS-login field, and both
     * values are Uri-encoded into the query with type=register.
     */
    private void verifyCode() {
        String code = mEditTextVerifyCode.getText().toString();
        if (ExtUtils.isEmpty(code)) {
            ExtUtils.shortToast(this, "请输入验证码");
            return;
        }
        mLoadingDialog.show();
        String mobile = mEditTextPhoneDynamic.getText().toString();
        String verifyCode = mEditTextVerifyCode.getText().toString();
        OkHttpClientManager.getAsyn(Config.SrvIp + "/account/verifyCode?type=register&mobile=" + Uri.encode(mobile) + "&verifyCode=" + Uri.encode(verifyCode), new VerifyCodeResultCallback());
    }

    /**
     * Uses the same empty and pattern checks as login(), but on the SMS-login number field.
     */
    private void sendMessage() {
        String mobile = mEditTextPhoneDynamic.getText().toString();
        if (ExtUtils.isEmpty(mobile)) {
            ExtUtils.shortToast(this, "请填写手机号码");
        } else {
            m = p.matcher(mEditTextPhoneDynamic.getText().toString());
            if (!m.matches()) {
                ExtUtils.shortToast(this, "请输入正确的手机号码");
            } else {
                mLoadingDialog.show();
                mobile = mEditTextPhoneDynamic.getText().toString();
                // The number has already matched the all-digit pattern, so it is appended to the
                // query without encoding; SendMessageResultCallback handles the reply.
                OkHttpClientManager.getAsyn(Config.SrvIp + "/account/sendMessage?type=register&mobile=" + mobile, new SendMessageResultCallback());
            }
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables the send-code label and restores its text once the minute is over.
            time.cancel();
            mTextViewSendMessage.setText("获取验证码");
            mTextViewSendMessage.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Blocks repeated sends while counting down. The remaining seconds use integer
            // division, so 45300 ms shows as (45).
            mTextViewSendMessage.setClickable(false);
            mTextViewSendMessage.setText("(" + millisUntilFinished / 1000 + ")重新发送");
        }
    }

    private Drawable btnDrawableNormal;

    /**
     * A non-empty msg counts as a correct code. The two error checks below are a separate if
     * chain, and any other error value only dismisses the dialog.
     */
    public class VerifyCodeResultCallback extends OkHttpClientManager.ResultCallback<BaseData> {


        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(LoginActivity.this, "系统异常，请稍后再试");
        }

        @Override
        public void onResponse(BaseData response) {
            mLoadingDialog.dismiss();
            if (ExtUtils.isNotEmpty(response.msg)) {
                if (isRegister) {
                    ExtUtils.shortToast(LoginActivity.this, "请设置密码");
                } else {
                    ExtUtils.shortToast(LoginActivity.this, "请设置新密码");
                }
                // Passes the SMS-login number and isRegister to RegisterPasswordActivity, and
                // finish() removes this screen so going back does not return here.
                startActivity(new Intent(LoginActivity.this, RegisterPasswordActivity.class).putExtra("mobile", mEditTextPhoneDynamic.getText().toString()).putExtra("isRegister", isRegister));
                finish();
            }
            if ("verify_code_incorrect".equals(response.error)) {
                ExtUtils.shortToast(LoginActivity.this, "验证码错误");
            } else if ("verify_code_expired".equals(response.error)) {
                ExtUtils.shortToast(LoginActivity.this, "验证码失效，请重新获取");
            }
        }
    }

    /**
     * A non-empty error takes precedence, and only the two known error codes get a toast. Success
     * needs an empty error and a non-empty msg; a reply with neither only dismisses the dialog.
     */
    public class LoginResultCallback extends OkHttpClientManager.ResultCallback<LoginData> {

        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(LoginActivity.this, "系统异常，请稍后再试");
        }

        @Override
        public void onResponse(LoginData response) {
            mLoadingDialog.dismiss();
            if (ExtUtils.isNotEmpty(response.error)) {
                if ("account_not_exit".equals(response.error)) {
                    ExtUtils.shortToast(LoginActivity.this, "帐号不存在");
                } else if ("password_incorrect".equals(response.error)) {
                    ExtUtils.shortToast(LoginActivity.this, "密码错误");
                }
            } else {
                if (ExtUtils.isNotEmpty(response.msg)) {
                    ExtUtils.login(response);
                    ExtUtils.shortToast(LoginActivity.this, "登录成功");
                    // Asks the main screen held by CacheData to refresh so it reflects the new
                    // login before this screen closes.
                    CacheData.getInstance().getMain().toRefresh();
                    finish();
                }
            }

        }
    }

    /**
     * An empty msg means the send failed and no countdown starts. Any non-empty msg starts the
     * countdown, and "register" also sets isRegister.
     */
    public class SendMessageResultCallback extends OkHttpClientManager.ResultCallback<BaseData> {


        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(LoginActivity.this, "短信发送失败，请稍后再试");
        }

        @Override
        public void onResponse(BaseData response) {
            mLoadingDialog.dismiss();
            if (ExtUtils.isEmpty(response.msg)) {
                ExtUtils.shortToast(LoginActivity.this, "短信发送失败，请稍后再试");
                return;
            }
            ExtUtils.shortToast(LoginActivity.this, "短信发送成功，请耐心等候");
            // Starts the minute-long countdown that keeps the send-code label unclickable until
            // onFinish.
            time.start();
            if ("register".equals(response.msg)) {
                isRegister = true;
            }
        }
    }

}
