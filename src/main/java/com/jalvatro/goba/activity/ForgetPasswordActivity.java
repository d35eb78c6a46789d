/*
 * Runs the first step of password recovery: the user types a mobile number, asks for an SMS code,
 * then submits that code for checking. sendMessage matches the number against pattern p before a
 * GET to the sendMessage endpoint. SendMessageResultCallback starts the 60-second TimeCount only
 * when the reply carries a non-empty msg, and TimeCount keeps the send button unclickable while it
 * runs. verifyCode sends the number and the code together, and VerifyCodeResultCallback opens
 * ForgetPasswordSecondActivity with the number as the "mobile" extra on success. Both requests
 * share mLoadingDialog, which is shown before each call and dismissed at the start of every
 * callback method.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.model.BaseData;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ForgetPasswordActivity.class.getName();
    private ImageView mImageViewBack;
    private Button mButtonNextStep;
    private EditText mEditTextPhoneDynamic;
    private EditText mEditTextVerifyCode;
    private ImageView mImageViewX;
    private Button mButtonSendMessage;
    private TimeCount time;
    /**
     * Accepts exactly 11 digits: a leading 1, a second digit from 3 to 9, a third digit, then
     * eight more. Under 15 the class [^4,\\D] admits any digit except 4, so 15012345678 matches
     * and 15412345678 does not.
     */
    private Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
    /**
     * Reassigned on each sendMessage call and read only there.
     */
    private Matcher m;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // time is created in initView during onCreate, so it exists here; cancelling stops ticks
        // that would otherwise keep updating the send button after the screen is gone.
        time.cancel();
    }

    private void initView() {
        mButtonNextStep = (Button) findViewById(R.id.btn_next_step);
        mImageViewBack = (ImageView) findViewById(R.id.iv_back);
        mImageViewBack.setOnClickListener(this);
        mButtonNextStep.setOnClickListener(this);
        mLoadingDialog = DialogUtils.createLoadingDialog(this, "");
        // 60000 ms total with 1000 ms ticks gives a 60-second resend lockout; it is started only
        // from SendMessageResultCallback.
        time = new TimeCount(60000, 1000);
        mImageViewX = (ImageView) findViewById(R.id.ib_x);
        mImageViewX.setOnClickListener(this);
        mButtonSendMessage = (Button) findViewById(R.id.btn_verify_code);
        mButtonSendMessage.setOnClickListener(this);
        mEditTextPhoneDynamic = (EditText) findViewById(R.id.et_mobile);
        mEditTextVerifyCode = (EditText) findViewById(R.id.et_verify_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ib_x:
                // Clears only the mobile field; the code field is left as it is.
                mEditTextPhoneDynamic.setText("");
                break;
            case R.id.btn_verify_code:
                sendMessage();
                break;
            case R.id.btn_next_step:
                verifyCode();
                break;
        }

    }

    private void verifyCode() {
        // Only the code field is checked here; the mobile number is sent as typed, without the
        // pattern match that sendMessage applies.
        if (ExtUtils.isEmpty(mEditTextVerifyCode.getText().toString())) {
            ExtUtils.shortToast(this, "请输入验证码");
            return;
        }

        mLoadingDialog.show();
        String mobile = mEditTextPhoneDynamic.getText().toString();
        String code = mEditTextVerifyCode.getText().toString();
        // Both values are appended to the query string as typed; the reply is handled by
        // VerifyCodeResultCallback.
        OkHttpClientManager.getAsyn(Config.SrvIp + "/account/verifyCode?type=forgetPassword&mobile=" + mobile +
                "&verifyCode=" + code, new VerifyCodeResultCallback());
    }

    private void sendMessage() {
        if (ExtUtils.isEmpty(mEditTextPhoneDynamic.getText().toString())) {
            ExtUtils.shortToast(ForgetPasswordActivity.this, "请填写手机号码");
        } else {
            // matches() needs the whole text to fit the pattern, so "13812345678" passes while a
            // 12-digit "138123456789" fails.
            m = p.matcher(mEditTextPhoneDynamic.getText().toString());
            if (!m.matches()) {
                ExtUtils.shortToast(ForgetPasswordActivity.this, "请输入正确的手机号码");
            } else {
                // Dismissed by either method of SendMessageResultCallback.
                mLoadingDialog.show();
                String mobile = mEditTextPhoneDynamic.getText().toString();
                OkHttpClientManager.getAsyn(Config.SrvIp + "/account/sendMessage?type=forgetPassword&mobile=" + mobile,
                        new SendMessageResultCallback());
            }
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Resets the label and makes the button clickable again, so a new code can be
            // requested after the countdown ends.
            time.cancel();
            mButtonSendMessage.setText("获取验证码");
            mButtonSendMessage.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Set on every tick, so the button stays disabled for the whole countdown; with 45300
            // ms left, integer division shows 45.
            mButtonSendMessage.setClickable(false);
            mButtonSendMessage.setText("(" + millisUntilFinished / 1000 + ")重新发送");
        }
    }

    /**
     * Handles the reply to sendMessage and decides whether the resend lockout starts.
     */
    public class SendMessageResultCallback extends OkHttpClientManager.ResultCallback<BaseData> {
        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(ForgetPasswordActivity.this, "短信发送失败，请稍后再试");
        }

        @Override
        public void onResponse(BaseData response) {
            mLoadingDialog.dismiss();
            // An empty msg counts as failure: the error value "account_not_exit" picks the
            // account-missing toast, and any other value picks the generic failure toast.
            if (ExtUtils.isEmpty(response.msg)) {
                ExtUtils.shortToast(ForgetPasswordActivity.this, "account_not_exit".equals(response.error) ? "帐号不存在" : "短信发送失败，请稍后再试");
                return;
            }
            ExtUtils.shortToast(ForgetPasswordActivity.this, "短信发送成功，请耐心等候");
            // The countdown starts only after the server accepts, so a failed send leaves the
            // button usable right away.
            time.start();
        }
    }

    public class VerifyCodeResultCallback extends OkHttpClientManager.ResultCallback<BaseData> {
        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(ForgetPasswordActivity.this, "系统异常，请稍后再试");
        }

        @Override
        public void onResponse(BaseData response) {
            mLoadingDialog.dismiss();
            // A non-empty msg counts as success: the second screen gets the typed mobile number,
            // and this screen finishes.
            if (ExtUtils.isNotEmpty(response.msg)) {
                startActivity(new Intent(ForgetPasswordActivity.this, ForgetPasswordSecondActivity.class).putExtra("mobile", mEditTextPhoneDynamic.getText().toString()));
                finish();
            }
            // These error checks run whether or not the branch above was taken; error values other
            // than these two show no toast.
            if ("verify_code_incorrect".equals(response.error)) {
                ExtUtils.shortToast(ForgetPasswordActivity.this, "验证码错误");
            } else if ("verify_code_expired".equals(response.error)) {
                ExtUtils.shortToast(ForgetPasswordActivity.this, "验证码失效，请重新获取");
            }
        }
    }
}
