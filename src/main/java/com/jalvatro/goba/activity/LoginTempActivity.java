/*
 * Runs sign-in through the ShareSDK QQ and Wechat platforms and sends the profile to the server's
 * /account/thirdPartyLogin endpoint. A tap shows the loading dialog and calls authorize. If the
 * platform is already valid with a stored user id, authorize reuses it; otherwise it asks the
 * platform for user info. The listener callbacks post numbered messages through UIHandler to
 * handleMessage, and MSG_LOGIN carries the Platform into thirdPartyLogin. LoginResultCallback
 * parses the raw reply and on success stores the session, refreshes the main screen and closes.
 */
package com.jalvatro.goba.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.JsonParseException;
import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.model.LoginData;
import com.jalvatro.goba.util.CacheData;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.GsonUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.mob.tools.utils.UIHandler;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class LoginTempActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
    /**
     * These values only need to be distinct, since they serve as keys in the handleMessage switch.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    private TextView mTextViewProtocol;
    private Dialog mLoadingDialog;
    private ImageView mImageViewWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_temp);
        initView();
    }

    private void initView() {
        ImageView mImageViewQq = (ImageView) findViewById(R.id.iv_qq_login);
        mImageViewQq.setOnClickListener(this);
        mImageViewWechat = (ImageView) findViewById(R.id.iv_wechat_login);
        mImageViewWechat.setOnClickListener(this);
        mLoadingDialog = DialogUtils.createLoadingDialog(this, "");
        mTextViewProtocol = (TextView) findViewById(R.id.tv_protocol);
        mTextViewProtocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qq_login:
                mLoadingDialog.show();
                authorize(new QQ(this));
                break;
            case R.id.iv_wechat_login:
                mLoadingDialog.show();
                authorize(new Wechat(this));
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message dismisses the dialog, including MSG_USERID_FOUND, which is posted before
        // MSG_LOGIN, so no dialog is showing during the server request.
        mLoadingDialog.dismiss();
        switch (msg.what) {
            case MSG_USERID_FOUND:
                ExtUtils.shortToast(this, "正在登录...");
                break;
            case MSG_LOGIN:
                Platform plat = (Platform) msg.obj;
                thirdPartyLogin(plat);
                break;
            case MSG_AUTH_CANCEL:
                // 取消授权
                ExtUtils.shortToast(this, "授权操作已取消");
                break;
            case MSG_AUTH_ERROR:
                // 授权失败
                ExtUtils.shortToast(this, "请检查是否安装微信，或微信是否登录或打开");
                break;
            case MSG_AUTH_COMPLETE:
                // 授权成功
                ExtUtils.shortToast(this, "授权成功，正在跳转...");
                break;
        }
        return false;
    }

    private void thirdPartyLogin(Platform plat) {
        // Reads the id, avatar and name from the platform's stored data, and uses the platform
        // name as the login type.
        String openId = plat.getDb().getUserId();
        String imageUrl = plat.getDb().getUserIcon();
        String nickName = plat.getDb().getUserName();
        String type = plat.getName();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickName", nickName);
        params.put("imgUrl", imageUrl);
        params.put("type", type);
        params.put("openId", openId);
        OkHttpClientManager.postAsyn(Config.SrvIp + "/account/thirdPartyLogin", new LoginResultCallback(), params);
    }

    private void login(Platform plat) {
        // Wraps the Platform in a MSG_LOGIN message so thirdPartyLogin runs from handleMessage
        // rather than directly from the listener callback.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    private void authorize(Platform plat) {
        // Shortcut: a valid platform with a non-empty stored user id posts MSG_USERID_FOUND and
        // MSG_LOGIN and skips the showUser request.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if (!ExtUtils.isEmpty(userId)) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat);
                return;
            }
        }
        // The listener must be set before showUser so the result reaches onComplete, onError or
        // onCancel.
        plat.setPlatformActionListener(this);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only user-info results lead to login; results for any other action are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        // The stack trace is printed for every action, even when no message is posted.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }

    /**
     * Takes the raw body so a parse failure can be caught here. Success needs a parsed object
     * whose msg is "ok" and whose data is non-null. An empty body, a JsonParseException or any
     * other msg all show the same failure toast.
     */
    public class LoginResultCallback extends OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            ExtUtils.shortToast(LoginTempActivity.this, "网络异常，请稍后再试");
        }

        @Override
        public void onResponse(String body) {
            if (ExtUtils.isNotEmpty(body)) {
                LoginData response;
                try {
                    response = GsonUtils.fromJson(body,LoginData.class);
                } catch (JsonParseException e) {
                    response = null;
                }
                if (response!=null&&"ok".equals(response.msg)&&response.data!=null){
                    ExtUtils.login(response);
                    ExtUtils.shortToast(LoginTempActivity.this, "登录成功");
                    CacheData.getInstance().getMain().toRefresh();
                    finish();
                }else{
                    ExtUtils.shortToast(LoginTempActivity.this, "登录失败，请稍后再试");
                }
            } else {
                ExtUtils.shortToast(LoginTempActivity.this, "登录失败，请稍后再试");
            }
        }
    }
}
