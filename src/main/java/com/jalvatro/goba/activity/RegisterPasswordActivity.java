/*
 * Collects a new password twice for the mobile number passed in the launching intent and posts it
 * to the server, either to create an account or to reset a password. The "isRegister" extra picks
 * the endpoint and what happens after success, and it defaults to true when absent. Both endpoints
 * share one callback, which closes the loading dialog, stores the returned login through
 * ExtUtils.login, refreshes the main screen held by CacheData and finishes this screen. On
 * registration it also opens the personal-info screen.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.model.LoginData;
import com.jalvatro.goba.util.CacheData;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入新密码
 *
 */
public class RegisterPasswordActivity extends Activity implements View.OnClickListener {

    private EditText mEditTextPassword;
    private EditText mEditTextConfirm;
    /**
     * Read once from the "mobile" intent extra and sent unchanged as a form field of the request.
     */
    private String mobile;
    private boolean isRegister;

    ImageView mImageViewClearPassword;
    ImageView mImageViewClearConfirm;
    private Dialog mLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password);
        initView();
    }

    private void initView() {
        // Built before any request so that submit and the callback show and dismiss the same
        // dialog instance.
        mLoadingDialog = DialogUtils.createLoadingDialog(this, "");
        mobile = getIntent().getStringExtra("mobile");
        isRegister = getIntent().getBooleanExtra("isRegister", true);
        mEditTextPassword = (EditText) findViewById(R.id.et_password);
        mEditTextPassword.setOnClickListener(this);
        mEditTextConfirm = (EditText) findViewById(R.id.et_confirm);
        mEditTextConfirm.setOnClickListener(this);
        Button mButtonSubmit = (Button)findViewById(R.id.btn_confirm);
        mButtonSubmit.setOnClickListener(this);
        ImageView mImageViewBack = (ImageView)findViewById(R.id.iv_back);
        mImageViewBack.setOnClickListener(this);
        mImageViewClearPassword= (ImageView)findViewById(R.id.ib_x);
        mImageViewClearPassword.setOnClickListener(this);
        mImageViewClearConfirm = (ImageView)findViewById(R.id.ib_x_1);
        mImageViewClearConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ib_x:
                mEditTextPassword.setText("");
                break;
            case R.id.ib_x_1:
                mEditTextConfirm.setText("");
                break;
            case R.id.btn_confirm:
                submit();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty password, then empty confirmation,
     * then mismatch, each showing a toast and sending nothing. Only when all pass is the loading
     * dialog shown and one asynchronous POST made with the form fields mobile and password.
     */
    private void submit() {
        String password = mEditTextPassword.getText().toString();
        String passwordConfirm = mEditTextConfirm.getText().toString();
        if (ExtUtils.isEmpty(password)) {
            ExtUtils.shortToast(this, "请输入密码");
        } else if (ExtUtils.isEmpty(passwordConfirm)) {
            ExtUtils.shortToast(this, "请确认密码");
        } else if (!password.equals(passwordConfirm)) {
            ExtUtils.shortToast(this, "两次密码不一致");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put("password", password);
            mLoadingDialog.show();
            if (isRegister) {
                OkHttpClientManager.postAsyn(Config.SrvIp + "/account/register", new RegisterResultCallback(), map);
            } else {
                OkHttpClientManager.postAsyn(Config.SrvIp + "/account/resetPassword", new RegisterResultCallback(), map);
            }
        }
    }

    /**
     * Each path through this callback dismisses the loading dialog first, so the dialog never
     * stays open after either a reply or an error.
     */
    public class RegisterResultCallback extends OkHttpClientManager.ResultCallback<LoginData> {

        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(RegisterPasswordActivity.this, "操作失败，请稍后再试");
        }

        @Override
        public void onResponse(LoginData response) {
            mLoadingDialog.dismiss();
            // Only a non-empty msg is a success; the login is stored before the main screen refreshes.
            if (ExtUtils.isEmpty(response.msg)) {
                ExtUtils.shortToast(RegisterPasswordActivity.this, "操作失败，请稍后再试");
                return;
            }
            ExtUtils.login(response);
            if (isRegister) {
                ExtUtils.shortToast(RegisterPasswordActivity.this, "密码设置成功，请设置个人信息");
                // The personal-info screen is started before finish(), so it stays on top once
                // this screen is removed.
                startActivity(new Intent(RegisterPasswordActivity.this, PersonalInfoActivity.class));
            } else {
                ExtUtils.shortToast(RegisterPasswordActivity.this, "登录成功");
            }
            CacheData.getInstance().getMain().toRefresh();
            finish();
        }
    }
}
