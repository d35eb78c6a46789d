/*
 * Shows the settings screen: language choice, logout, clearing chat history, a version check with
 * APK download, sharing, and links to the intro, protocol and about pages. On creation it requests
 * a version file from the server, and the reply sets the version text and whether the version
 * button takes clicks. The confirmation dialogs are built once in initView and reused; their
 * positive buttons start logout, a chat-history delete request or the APK download. Download
 * progress arrives through a callback and is posted as messages to mHandler, which drives a
 * horizontal progress dialog. The language choice goes to LanguageActivity and returns through
 * onActivityResult, where it is saved to shared preferences.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.model.BaseData;
import com.jalvatro.goba.util.CacheData;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.jalvatro.goba.util.ShareUtils;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.jalvatro.goba.util.VersionUtils;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener{
    private static final String TAG = SettingActivity.class.getName();
    public static SettingActivity instance;

    private AlertDialog mAlertDialog;
    private AlertDialog mClearDialog;
    private Dialog mLoadingDialog;
    private AlertDialog mVersionDialog;
    private TextView txtLanguage;

    private ProgressDialog progressDialog;
    /**
     * True while a download is running, so mHandler sets the max and shows the dialog only on the
     * first progress message.
     */
    private boolean hasSetTheProgress = false;

    private TextView mTextViewVersion;
    private Button mButtonVersion;
    private Button mButtonProtocol;
    private Button mButtonAbout;
    private Button btnClear;
    private Button mButtonShare;
    /**
     * Request code that onActivityResult matches to recognise the reply from the language picker.
     */
    private final static int TO_SELECT_LANGUAGE = 0x1001;

    /**
     * Created without a Looper argument, so messages are handled on the thread that constructs the
     * activity, and download progress from any thread reaches the dialog through sendMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int total = msg.getData().getInt("total");
            int current = msg.getData().getInt("current");
            // The max is fixed at 100 and the dialog is shown on the first message of a download;
            // the flag is cleared when that download completes.
            if (!hasSetTheProgress) {
                progressDialog.setMax(100);
                hasSetTheProgress = true;
                progressDialog.show();
            }
            // The fraction is computed in float and then truncated: current 37 of total 150 gives
            // 24.67, so the bar shows 24.
            progressDialog.setProgress((int) ((float) current / total * 100));
            // Completion needs current to equal total exactly; only then is the dialog closed and
            // the flag reset for the next download.
            if (total == current) {
                ExtUtils.shortToast(SettingActivity.this, "下载完成");
                progressDialog.dismiss();
                hasSetTheProgress = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // This static handle points to the latest created settings screen. It is set here and
        // cleared when that screen is destroyed.
        instance = this;
        initView();
        // The check starts as soon as the screen opens; until it answers, the version text shows
        // the installed version name set in initView.
        OkHttpClientManager.getAsyn(Config.SrvIp + "/apk/v.json", new AutoUpdateResultCallback());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only if it still points to this screen, so a newer settings screen
        // created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    private void initView() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnClear = (Button)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);
        Button btnLanguageSetting = (Button) findViewById(R.id.btnLanguageSetting);
        btnLanguageSetting.setOnClickListener(this);

        Button btnFunction = (Button)findViewById(R.id.btn_function);
        btnFunction.setOnClickListener(this);
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.fl_function);
        frameLayout.setOnClickListener(this);

        txtLanguage = (TextView)findViewById(R.id.txtLanguage);

        Button btnLogout = (Button)findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        // Needs txtLanguage, so it must run after that view is looked up above.
        updateLanguageLabel();
        mTextViewVersion = (TextView)findViewById(R.id.tv_version);
        mTextViewVersion.setText(VersionUtils.getVersionName(this));
        mButtonVersion = (Button)findViewById(R.id.btn_version);
        mButtonVersion.setOnClickListener(this);
        mButtonAbout = (Button)findViewById(R.id.btn_about);
        mButtonShare = (Button)findViewById(R.id.btn_share);
        mButtonShare.setOnClickListener(this);
        mButtonAbout.setOnClickListener(this);
        // Confirming logs out, sends the personal-info finish broadcast, refreshes the main screen
        // and then closes settings; cancelling only dismisses.
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                        ExtUtils.logout();
                        sendBroadcast(new Intent("com.jalvatro.goba.view.PersonalInfoActivity.finish"));
                        CacheData.getInstance().getMain().toRefresh();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                    }
                }).create();
        mClearDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定要清除聊天记录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mClearDialog.dismiss();
                        // The chat id defaults to 0 when never stored, and any value not above 0
                        // makes the confirmed clear do nothing at all, with no request and no
                        // toast.
                        long userChatId = SharedPreferencesUtil.getInstance().getLong("login_user_chat_id", 0L);
                        if (userChatId > 0) {
                            mLoadingDialog.show();
                            // The id travels as the clientId query parameter of a GET, and
                            // ClearResultCallback dismisses the loading dialog shown just before.
                            OkHttpClientManager.getAsyn(Config.SrvIp + "/account/deleteChatHistory?clientId=" + userChatId, new ClearResultCallback());
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClearDialog.dismiss();
            }
        }).create();
        // Not cancelable, so the back key can't close it; only the update and no-update buttons
        // do.
        mVersionDialog = new AlertDialog.Builder(this).setTitle("有新版本更新")
                .setMessage("有新版本哦，请赶快更新吧").setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVersionDialog.dismiss();
                        ExtUtils.longToast(SettingActivity.this, "开始下载，请耐心等候...");
                        // Each progress report is packed into a Bundle message rather than
                        // touching the dialog directly, so all dialog updates happen in mHandler.
                        VersionUtils.downloadApk(SettingActivity.this, new OkHttpClientManager.DownloadProgress() {
                            @Override
                            public void onProgressChange(int total, int current) {
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putInt("total", total);
                                b.putInt("current", current);
                                msg.setData(b);
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                }).setNegativeButton("不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mVersionDialog.dismiss();
                    }
                }).create();
        mLoadingDialog = DialogUtils.createLoadingDialog(this, "");
        // 下载进度对话框，由 mHandler 更新进度
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mButtonProtocol = (Button)findViewById(R.id.btn_protocol);
        mButtonProtocol.setOnClickListener(this);
    }

    /**
     * Builds the label from the two saved codes, each defaulting to zh_cn. Only zh_cn and en_us
     * are recognised and any other code adds nothing; for example input en_us with output zh_cn
     * gives "INPUT:English，输出:简体中文", while an unknown input code leaves the label starting with
     * the comma.
     */
    private void updateLanguageLabel() {
        String settingInputLanguage = SharedPreferencesUtil.getInstance().getString("setting_input_language", "zh_cn");
        String settingOutputLanguage = SharedPreferencesUtil.getInstance().getString("setting_output_language", "zh_cn");
        StringBuilder sb = new StringBuilder();
        if (settingInputLanguage.equals("zh_cn")) {
            sb.append("输入:简体中文");
        }
        if (settingInputLanguage.equals("en_us")) {
            sb.append("INPUT:English");
        }
        if (settingOutputLanguage.equals("zh_cn")) {
            sb.append("，输出:简体中文");
        }
        if (settingOutputLanguage.equals("en_us")) {
            sb.append("，OUTPUT:English");
        }
        txtLanguage.setText(sb.toString());
    }
    private String shareAppTitle = "呱呱智能";
    private String shareAppDescribe = "呱呱智能是由示例网络公司打造的一款基于自然语音的语言交互的人工智能旅游助手类产品。让您的旅游更精彩，全新自然语言交互模式还原人类最自然的沟通。景点、酒店、门票、机票、火车票、天气等信息查询，一句话搞定，呱呱更懂你的真正意图。";

    private String shareApplinkUrl = "http://share.example/share?type=app";

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
          finish();
                break;
            case R.id.btn_logout:
                mAlertDialog.show();
                break;
            case R.id.btn_version:
                mVersionDialog.show();
                break;
            case R.id.fl_function:
            case R.id.btn_function:
                startActivity(new Intent(this, IntroActivity.class));
                break;
            case R.id.btnLanguageSetting:
                // The currently saved codes go to LanguageActivity as extras, and its reply comes
                // back under TO_SELECT_LANGUAGE.
                Intent intent = new Intent();
                String settingInputLanguage = SharedPreferencesUtil.getInstance().getString("setting_input_language", "zh_cn");
                String settingOutputLanguage = SharedPreferencesUtil.getInstance().getString("setting_output_language", "zh_cn");
                intent.putExtra("view.SettingActivity.inputLanguage", settingInputLanguage);
                intent.putExtra("view.SettingActivity.outputLanguage", settingOutputLanguage);
                intent.setClass(this, LanguageActivity.class);
                startActivityForResult(intent, TO_SELECT_LANGUAGE);
                break;
            case R.id.btn_protocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.btn_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.btn_share:
                // The share sheet gets the fixed title and description above, an icon URL on the
                // configured server and the app link field.
                ShareUtils.showShare(this, shareAppTitle, shareAppDescribe, Config.SrvIp + "/resources/images/icon.png", shareApplinkUrl);
                break;
            case R.id.btnClear:
                mClearDialog.show();
                break;
        }
    }


    @Override
    @SuppressLint({"NewApi"})
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TO_SELECT_LANGUAGE:
                // Any result other than RESULT_OK, such as a cancel, leaves the saved
                // languages unchanged.
                if (resultCode == RESULT_OK) {
                    // The two extras are saved as returned, then the main screen reloads its
                    // language setting and this label is rebuilt from the preferences just
                    // written.
                    String inputLanguage = data.getStringExtra("inputLanguage");
                    String outputLanguage = data.getStringExtra("outputLanguage");
                    SharedPreferencesUtil.getInstance().putString("setting_input_language", inputLanguage);
                    SharedPreferencesUtil.getInstance().putString("setting_output_language", outputLanguage);
                    CacheData.getInstance().getMain().refreshLanguageSetting();
                    updateLanguageLabel();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * A non-empty msg counts as success: the "user_status" preference file gets -1 and
     * cache_user_id is reset to -1 before the main screen refreshes. An empty msg or a request
     * error only shows the failure toast.
     */
    public class ClearResultCallback extends OkHttpClientManager.ResultCallback<BaseData> {

        @Override
        public void onError(Request request, Exception e) {
            mLoadingDialog.dismiss();
            ExtUtils.shortToast(SettingActivity.this, "聊天记录清空失败，请稍后再试");
        }

        @Override
        public void onResponse(BaseData response) {
            mLoadingDialog.dismiss();
            if (ExtUtils.isNotEmpty(response.msg)) {
                SharedPreferences userStatusPrefs = getSharedPreferences("user_status", Context.MODE_PRIVATE);
                userStatusPrefs.edit().putInt("user_status", -1).apply();
                SharedPreferencesUtil.getInstance().putInt("cache_user_id", -1);
                CacheData.getInstance().getMain().toRefresh();
                // After the first success the clear button stops taking clicks, so the confirm
                // dialog can't be opened again from this screen.
                if (btnClear.isClickable()) {
                    ExtUtils.shortToast(SettingActivity.this, "聊天记录已经清除");
                    btnClear.setClickable(false);
                }
            } else {
                ExtUtils.shortToast(SettingActivity.this, "聊天记录清空失败，请稍后再试");
            }
        }
    }

    /**
     * Expects JSON whose "version" field holds an integer as a string, compared with
     * VersionUtils.getVersion: a server value of 12 against an installed 11 shows the update text
     * and makes the version button clickable, while 11 or lower shows up-to-date and disables it.
     */
    public class AutoUpdateResultCallback extends OkHttpClientManager.ResultCallback<String> {

        @Override
        public void onError(Request request, Exception e) {
            // A failed check is only logged; the text keeps the installed version name and the
            // button keeps its state.
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
        }

        @Override
        public void onResponse(String content) {
            try {
                JSONObject obj = new JSONObject(content);
                // A reply without "version" leaves text and button untouched; bad JSON or a
                // non-numeric value is caught below and only printed.
                if (obj.has("version")) {
                    int version = Integer.parseInt(obj.getString("version"));
                    int currentAppVersion = VersionUtils.getVersion(SettingActivity.this);
                    if (version > currentAppVersion) {
                        mTextViewVersion.setText("有新版本，请更新");
                        mButtonVersion.setClickable(true);
                    } else {
                        mTextViewVersion.setText("当前已是最新版本");
                        mButtonVersion.setClickable(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
