/*
 * Edits one profile field, whose label, server field name and current value arrive as intent
 * extras. Save checks the text: it must be non-empty, "Nickname" allows at most 8 characters and
 * "Username" at most 5. It then posts the user id, field, value and token to
 * /account/updateAccount. UpdateResultCallback reads the reply: a non-empty msg returns the new
 * value to the caller. A non-empty error logs the user out, broadcasts a finish to the profile
 * screens and opens LoginActivity.
 */
package com.jalvatro.goba.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.model.BaseData;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * ClassName:EditInfoActivity
 * 个人资料设置
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private String title;  // 要设置的资料的名字  例如要设置的资料时 “昵称”
    private String column; // 要设置的资料的存储标签（针对后台存储资料的字段名称）  例如要设置的是昵称这个字段
    /**
     * Holds the original value for the whole session; back navigation returns it unchanged.
     */
    private CharSequence value; // 要设置的值
    private EditText mEditTextValue; // 资料输入框
    private TextView mTextviewTitle; // 要设置的资料的名字
    private TextView mTextViewSave;  // 设置后的保存按钮
    private ImageView mImageViewBack; // 返回按钮 直接退出就可以了  这个按钮是后退功能

    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initViews();
    }

    private void initViews() {
        //通过动作传过来的数据  为例 这里的动作是点击设置昵称的动作
        title = getIntent().getStringExtra("title"); // 资料名称为 “昵称”
        column = getIntent().getStringExtra("column"); // 资料存储标签，即后台的字段名称
        // The "value" extra must be present, because it is dereferenced with length() just below.
        value = getIntent().getCharSequenceExtra("value"); // 当前设置的值  为原有的值

        mImageViewBack = (ImageView) findViewById(R.id.iv_back);
        mImageViewBack.setOnClickListener(this);

        mLoadingDialog = DialogUtils.createLoadingDialog(this, "");

        mTextviewTitle = (TextView) findViewById(R.id.tv_title);
        mTextViewSave = (TextView) findViewById(R.id.tv_save);
        mTextViewSave.setOnClickListener(this);
        mEditTextValue = (EditText) findViewById(R.id.et_value);

        // 设置标题
        mTextviewTitle.setText(title);

        // 设置原有的值
        if (value.length() > 0 && !"未填写".equals(value)) {
            mEditTextValue.setText(value.toString());
            // Puts the cursor after the pre-filled text.
            mEditTextValue.setSelection(value.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every exit path returns result code 40001. The back button and the hardware back key
            // return the original value; only a successful save returns the edited text.
            case R.id.iv_back:
                //后退
                setResult(40001, new Intent().putExtra("value", value));
                this.finish();

                break;
            case R.id.tv_save:
                submit(); // 点击保存后的逻辑  向后台发送请求
                break;
        }
    }

    /**
     * 向服务器发送修改请求
     */
    private void submit() {
        // This local shadows the field, so the field still holds the original value for the back
        // paths.
        final String value = mEditTextValue.getText().toString();

        // Checks run in order and only the first failure shows a toast. For example, a 9-character
        // nickname passes the empty check and is rejected by the 8-character limit; length()
        // counts UTF-16 units.
        if (ExtUtils.isEmpty(value)) {
            ExtUtils.shortToast(this, "请填写" + title);
        }else if("Nickname".equals(column) && value.length()>8){
            ExtUtils.shortToast(this,"昵称不能超过8个字符哦");
        }else if("Username".equals(column) && value.length()>5){
            ExtUtils.shortToast(this,"姓名不能超过5个字符哦");
        }
        else {

            // Each callback path dismisses this dialog, whether the request fails or succeeds.
            mLoadingDialog.show();

            // 请求参数
            Map<String, String> map = new HashMap<String, String>();
            // 正在登录用户的id
            map.put("userId",
                    SharedPreferencesUtil.getInstance().getInt("login_user_id",
                            0) + "");
            // 资料存储标签
            map.put("column", column);

            // 设置之后的值
            map.put("value", value);

            // 防伪标签
            map.put("token",
                    SharedPreferencesUtil.getInstance().getString("login_token",
                            "0"));
            // 发送请求
            OkHttpClientManager.postAsyn(Config.SrvIp + "/account/updateAccount",
                    new UpdateResultCallback(), map);
        }
    }

    /**
     * 数据修改结果的返回处理
     */
    public class UpdateResultCallback extends
            OkHttpClientManager.ResultCallback<BaseData> {

        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(EditInfoActivity.this, "操作失败，请稍后再试");
        }

        @Override
        public void onResponse(BaseData response) { // 后台修改数据
            mLoadingDialog.dismiss();
            if (ExtUtils.isNotEmpty(response.msg)) { // 如果返回我们成功的消息的话，我们将退出此界面到原有的界面上
                ExtUtils.shortToast(EditInfoActivity.this, "保存成功");
                setResult(40001, new Intent().putExtra("value", mEditTextValue.getText().toString()));
                EditInfoActivity.this.finish();
            } else if (ExtUtils.isNotEmpty(response.error)) {// 后台返回错误的话
                // 判断错误原因，提示后一律退出登录
                if ("miss_mobile".equals(response.error) || "miss_token".equals(response.error)) {
                    ExtUtils.shortToast(EditInfoActivity.this, "缺少参数，请重新登录");
                } else if ("require_login".equals(response.error)) {
                    ExtUtils.shortToast(EditInfoActivity.this, "登录信息失效，请重新登录"); // 登录信息失效
                }
                ExtUtils.logout(); //退出登录
                // The broadcast action string must match the one the profile screens register for,
                // or they stay open.
                sendBroadcast(new Intent("com.jalvatro.goba.view.PersonalInfoActivity.finish")); // 广播消息终结所有用户信息的界面
                startActivity(new Intent(EditInfoActivity.this, LoginActivity.class)); // 跳转到登录页面
                EditInfoActivity.this.finish();
            }
        }
    }

    /**
     * The back key returns the original value, as the back button does, and finishes; the event is
     * still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(40001, new Intent().putExtra("value", value));
            this.finish();
        }
        // After finishing, the event is still passed on and its return value is used.
        return super.onKeyDown(keyCode, event);
    }
}
