/*
 * Runs the second step of password recovery: it takes the new password twice and posts it together
 * with the mobile number handed over by the first step. The mobile and isJumpToLogin extras are
 * read once in initView and reused later by submit and by the callback. submit checks the fields
 * locally before the POST. ForgetPasswordResultCallback dismisses the loading dialog, then on
 * success either opens LoginActivity or only shows a toast, depending on isJumpToLogin, and closes
 * the screen.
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
import com.jalvatro.goba.model.BaseData;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordSecondActivity extends Activity implements View.OnClickListener {

    private ImageView mImageViewBack;
    private Button mButtonSubmit;
    private EditText mEditTextNewPassword;
    private EditText mEditTextConfirm;
    private ImageView mImageViewClearPassword;
    private Dialog mLoadingDialog;
    private String mobile;
    /**
     * Defaults to true when the intent lacks the extra, as with the intent from
     * ForgetPasswordActivity, which only puts "mobile".
     */
    private boolean isJumpToLogin;
    private ImageView mImageViewClearConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_second);
        initView();
    }

    private void initView() {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, "");
        // If the extra is absent this is null, and null is what goes into the request map.
        mobile = getIntent().getStringExtra("mobile");
        isJumpToLogin = getIntent().getBooleanExtra("isJumpToLogin", true);
        mImageViewBack = (ImageView) findViewById(R.id.iv_back);
        mImageViewBack.setOnClickListener(this);

        mEditTextNewPassword = (EditText) findViewById(R.id.et_new_password);
        mEditTextConfirm = (EditText) findViewById(R.id.et_confirm);

        mButtonSubmit = (Button) findViewById(R.id.btn_submit);
        mButtonSubmit.setOnClickListener(this);

        // Here ib_x clears the new password field and ib_x_1 clears the confirmation field.
        mImageViewClearPassword = (ImageView) findViewById(R.id.ib_x);
        mImageViewClearPassword.setOnClickListener(this);

        mImageViewClearConfirm = (ImageView) findViewById(R.id.ib_x_1);
        mImageViewClearConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ib_x:
                mEditTextNewPassword.setText("");
                break;
            case R.id.ib_x_1:
                mEditTextConfirm.setText("");
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String password = mEditTextNewPassword.getText().toString();
        String passwordConfirm = mEditTextConfirm.getText().toString();
        // Checks run in order and stop at the first failure: empty new password, empty
        // confirmation, then mismatch. For example "abc" against "abd" shows the mismatch toast,
        // and no request is sent.
        if (ExtUtils.isEmpty(password)) {
            ExtUtils.shortToast(this, "请输入新密码");
        } else if (ExtUtils.isEmpty(passwordConfirm)) {
            ExtUtils.shortToast(this, "请确认密码");
        } else if (!password.equals(passwordConfirm)) {
            ExtUtils.shortToast(this, "两次密码不一致");
        } else {
            // mobile and password go to postAsyn as a map of request parameters.
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put("password", password);
            mLoadingDialog.show();
            OkHttpClientManager.postAsyn(Config.SrvIp + "/account/resetPassword", new ForgetPasswordResultCallback(), map);
        }
    }

    public class ForgetPasswordResultCallback extends OkHttpClientManager.ResultCallback<BaseData> {
        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(ForgetPasswordSecondActivity.this, "操作失败，请稍后再试");
        }

        @Override
        public void onResponse(BaseData response) {
            mLoadingDialog.dismiss();
            // An empty msg is treated as failure, and the screen stays open so the user can try
            // again.
            if (ExtUtils.isEmpty(response.msg)) {
                ExtUtils.shortToast(ForgetPasswordSecondActivity.this, "操作失败，请稍后再试");
                return;
            }
            if(isJumpToLogin){
                startActivity(new Intent(ForgetPasswordSecondActivity.this, LoginActivity.class));
                ExtUtils.shortToast(ForgetPasswordSecondActivity.this, "密码重置成功，请登录");
            }else{
                ExtUtils.shortToast(ForgetPasswordSecondActivity.this, "密码重设成功");
            }

            // Reached on both success paths, so this screen closes after any successful reset.
            finish();
        }
    }
}
