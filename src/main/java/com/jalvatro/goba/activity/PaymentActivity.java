/*
 * Sells tickets for one scenic spot. It first fetches a guide product and the scenic details, and
 * shows the picture and prices once both have arrived. It then places an order with the server,
 * asks the server for a WeChat prepay order, signs the returned values locally and hands them to
 * the WeChat app. A self-reposting Runnable waits for the two flags that the info callbacks set
 * before it reads the product. The order callbacks chain one request to the next, and isPaying
 * tells onStart to query the order status when the activity becomes visible again after WeChat.
 */
package com.jalvatro.goba.activity;

import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.config.Constant;
import com.jalvatro.goba.model.GuideProductInfo;
import com.jalvatro.goba.model.ScenicInfo;
import com.jalvatro.goba.model.WeChatOrderInfo;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class PaymentActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = PaymentActivity.class.getSimpleName();
    private ViewHolder viewHolder;
    private ShoppingTipsDialog shoppingTipsDialog;
    private AlertDialog loadingDialog;  //Loading动画对话框
    private AVLoadingIndicatorView loadingAnimation;  //Loading动画

    /**
     * Set only by ProductInfoResultCallback on status 1. The runnable and PlaceOrder read it only
     * after hasGottenGuideProductInfo is true.
     */
    private GuideProductInfo guideProductInfo;
    /**
     * Stays null if the scenic request fails or returns an empty data array; the runnable falls
     * back to the launcher icon in that case.
     */
    private ScenicInfo scenicInfo;
    private String scenicID;
    private String scenicName;
    private String scenicImageUrl;
    /**
     * Kept within 0..999 by the text watcher and the increase/decrease buttons; 0 is allowed while
     * editing but rejected on pay.
     */
    private int countNumber;
    private double ticketPrice;
    /**
     * Always ticketPrice * countNumber after an edit, e.g. 25.5 * 3 = 76.5, shown as "￥76.5".
     */
    private double priceSum;
    private String currency;
    /**
     * Drops trailing zeros and keeps at most two decimals, so 30.0 shows as "30" and 12.5 as
     * "12.5".
     */
    private DecimalFormat priceFormat;

    /**
     * requestCount is incremented before each product request and a failed response retries while
     * requestCount <= 5, so requests 1 through 6 are sent and the sixth failure closes the screen.
     */
    private static final int MAX_REQUEST = 5;
    private int requestCount = 0;

    /**
     * Becomes true only on a status-1 product response, so the polling runnable keeps waiting
     * until then.
     */
    private boolean hasGottenGuideProductInfo = false;  //已经请求了导游产品详情
    /**
     * Also set on a network error, so a missing picture does not keep the runnable polling.
     */
    private boolean hasGottenScenicInfo = false;  //已经请求了景区详情

    private Handler getInfoHandler;  //请求导游产品信息和景区信息结果的handler
    private Runnable getInfoRunnable;  //请求导游产品信息和景区信息结果的runnable

    private IWXAPI WXPayAPI;  //微信支付
    private WeChatPayParameter weChatPayParameter;  //微信支付签名相关参数
    /**
     * Order number returned by insertOrder; reused for the WeChat order and for the status query
     * in onStart.
     */
    private String guaGuaOrderNumber;  //Goba订单号
    private WeChatOrderInfo weChatOrderInfo;
    /**
     * True from WeChatPay until the status query reports a non-1 status, or until the loading
     * dialog is cancelled before product info arrives.
     */
    private boolean isPaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // initVariable must run before initView, which formats currency, ticketPrice and priceSum.
        // initListener must run after initView, because it uses viewHolder.
        initVariable();
        initView();
        initClass();
        initListener();
        // Opens the loading dialog; the polling runnable closes it once both results are in.
        getProductInfo();  //请求导游产品信息
        getScenicInfo();  //请求景区信息
        // Polling starts right away and overlaps with the two requests just issued.
        setGetInfoHandler();
    }

    /**
     * Posts the scenic id and name with channel "1" and opens a new loading dialog.
     * ProductInfoResultCallback calls it again on each retry, so it also counts the attempt.
     */
    private void getProductInfo() {
        requestCount++;

        Map<String, String> productInfoParams = new HashMap<>();
        productInfoParams.put("scenicId", scenicID);
        productInfoParams.put("scenicName", scenicName);
        productInfoParams.put("channel", "1");

        showLoadingDialog();
        OkHttpClientManager.postAsyn(Config.SrvPayIp + "/tourGuideProduct/selectProductByScenic", new ProductInfoResultCallback(), productInfoParams);
    }

    private void getScenicInfo() {
        // Only fills scenicInfo and hasGottenScenicInfo; nothing else waits on this request.
        OkHttpClientManager.getAsyn(Config.SrvIp + "/TourGuide/getScenicInfoByName?scenicName=" + scenicName, new ScenicInfoCallback());
    }

    private void setGetInfoHandler() {
        getInfoHandler = new Handler();
        // Re-posts itself every 200 ms until both flags are true. It then loads the picture, shows
        // one ticket's price as both unit price and total, closes the loading dialog and stops
        // polling.
        getInfoRunnable = new Runnable() {
            @Override
            public void run() {
                if (hasGottenScenicInfo && hasGottenGuideProductInfo) {
                    scenicImageUrl = scenicInfo != null ? scenicInfo.getImgUrl() : null;
                    if (scenicImageUrl != null && !scenicImageUrl.equals("")) {
                        Glide.with(PaymentActivity.this).load(scenicImageUrl.trim()).into(viewHolder.pointPicture);
                    } else {
                        Glide.with(PaymentActivity.this).load(R.drawable.ic_launcher).into(viewHolder.pointPicture);
                    }
                    ticketPrice = guideProductInfo.getPrice();
                    viewHolder.pricePerTicket.setText(currency + priceFormat.format(ticketPrice));
                    // Total is set to a single ticket's price, matching the count of 1 set in
                    // initVariable.
                    priceSum = ticketPrice;
                    viewHolder.priceSum.setText(currency + priceFormat.format(priceSum));

                    cancelLoadingDialog();
                } else {
                    getInfoHandler.postDelayed(getInfoRunnable, 200);
                }
            }
        };

        getInfoHandler.post(getInfoRunnable);
    }

    /**
     * With Wi-Fi enabled, decodes the int address from WifiInfo. Otherwise it walks the network
     * interfaces and returns the first non-loopback address, which may be IPv4 or IPv6. Returns
     * null if none is found or enumeration throws.
     */
    private String getLocalIPAddress() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.e("getIPAddressError", ex.toString());
            }
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
        }

        return null;
    }

    /**
     * Reached only from onClick after the count, name and phone checks pass and product info is
     * loaded; the loading dialog it opens stays up until the WeChat order responds.
     */
    private void PlaceOrder() {
        Map<String, String> placeOrderInfoParams = new HashMap<>();
        placeOrderInfoParams.put("productId", String.valueOf(guideProductInfo.getId()));
        placeOrderInfoParams.put("productName", guideProductInfo.getProname());
        placeOrderInfoParams.put("total", String.valueOf(countNumber));
        // Sends the whole total, not the unit price; String.valueOf prints doubles such as 30.0 as
        // "30.0".
        placeOrderInfoParams.put("price", String.valueOf(priceSum));
        // Sends -1 when no logged-in user id is stored.
        placeOrderInfoParams.put("userId", String.valueOf(SharedPreferencesUtil.getInstance().getInt("login_user_id", -1)));
        placeOrderInfoParams.put("userName", viewHolder.travelerName.getText().toString());
        placeOrderInfoParams.put("phone", viewHolder.phoneNumber.getText().toString());

        showLoadingDialog();
        OkHttpClientManager.postAsyn(Config.SrvPayIp + "/tourGuideOrder/insertOrder", new PlaceOrderResultCallback(), placeOrderInfoParams);
    }

    /**
     * Asks the server to create a WeChat prepay order for the Goba order number, with the device
     * IP as client IP; WeChatPlaceOrderResultCallback handles the reply.
     */
    private void WeChatPlaceOrder(String orderNumber, String localIP) {
        Map<String, String> weChatPlaceOrderInfoParams = new HashMap<>();
        weChatPlaceOrderInfoParams.put("orderNo", orderNumber);
        weChatPlaceOrderInfoParams.put("clientIp", localIP);
        weChatPlaceOrderInfoParams.put("clientType", "APP");
        weChatPlaceOrderInfoParams.put("payType", "weixin");

        OkHttpClientManager.postAsyn(Config.SrvPayIp + "/tourGuideWeChatPay/insertWechatPayOrder", new WeChatPlaceOrderResultCallback(), weChatPlaceOrderInfoParams);
    }

    /**
     * Looks up the status of the current Goba order; runs from onStart while isPaying is true.
     */
    private void getWeChatPayResult() {
        OkHttpClientManager.getAsyn(Config.SrvPayIp + "/tourGuideOrder/selectOrderStatus?orderNo=" + guaGuaOrderNumber, new WeChatPayResultCallback());
    }

    private void initVariable() {
        // Both extras are null if the launching intent did not supply them.
        scenicID = getIntent().getStringExtra("scenicID");
        scenicName = getIntent().getStringExtra("scenicName");
        // Empty, so initView shows the placeholder icon until the runnable loads the real picture.
        scenicImageUrl = new String();

        countNumber = 1;
        ticketPrice = 0;
        priceSum = ticketPrice;
        currency = "￥";
        priceFormat = new DecimalFormat("#.##");

        // API instance bound to the app id; WeChatPay sends the pay request through it.
        WXPayAPI = WXAPIFactory.createWXAPI(this, Constant.WECHAT_PAY_APPID);
        weChatPayParameter = new WeChatPayParameter();

        isPaying = false;
    }

    private void initView() {
        viewHolder = new ViewHolder();

        viewHolder.btnBack = (ImageButton) findViewById(R.id.activity_payment_btnBack);
        viewHolder.txtTopTitle = (TextView) findViewById(R.id.activity_payment_txtTopTitle);
        viewHolder.pointPicture = (ImageView) findViewById(R.id.activity_payment_point_picture);
        viewHolder.scenicName = (TextView) findViewById(R.id.activity_payment_scenic_name);
        viewHolder.shoppingTips = (TextView) findViewById(R.id.activity_payment_shopping_tips);
        viewHolder.pricePerTicket = (TextView) findViewById(R.id.activity_payment_price_perTicket);
        viewHolder.countDecrease = (Button) findViewById(R.id.activity_payment_count_decrease);
        viewHolder.countIncrease = (Button) findViewById(R.id.activity_payment_count_increase);
        viewHolder.countNumber = (EditText) findViewById(R.id.activity_payment_count);
        viewHolder.travelerName = (EditText) findViewById(R.id.activity_payment_traveler_name);
        viewHolder.phoneNumber = (EditText) findViewById(R.id.activity_payment_phone_number);
        viewHolder.priceSum = (TextView) findViewById(R.id.activity_payment_price_sum);
        viewHolder.payNow = (Button) findViewById(R.id.activity_payment_button_paynow);

        // scenicImageUrl is still the empty string from initVariable here, so this always takes
        // the placeholder branch.
        if (scenicImageUrl != null && !scenicImageUrl.equals("")) {
            Glide.with(this).load(scenicImageUrl.trim()).into(viewHolder.pointPicture);
        } else {
            Glide.with(this).load(R.drawable.ic_launcher).into(viewHolder.pointPicture);
        }
        viewHolder.scenicName.setText(scenicName);
        viewHolder.pricePerTicket.setText(currency + priceFormat.format(ticketPrice));
        viewHolder.countNumber.setText(String.valueOf(countNumber));
        // Moves the cursor to the end of the count text.
        viewHolder.countNumber.setSelection(String.valueOf(countNumber).length());
        viewHolder.priceSum.setText(currency + priceFormat.format(priceSum));
    }

    private void initClass() {
    }

    private void initListener() {
        viewHolder.btnBack.setOnClickListener(this);
        viewHolder.shoppingTips.setOnClickListener(this);
        viewHolder.countDecrease.setOnClickListener(this);
        viewHolder.countIncrease.setOnClickListener(this);
        viewHolder.payNow.setOnClickListener(this);
        // Keeps countNumber and the total in sync with the count field, including the setText
        // calls made by the buttons.
        viewHolder.countNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as 0, so the total shows "￥0" while the user is retyping.
                if (s.length() == 0) {
                    countNumber = 0;
                } else {
                    int number = Integer.parseInt(s.toString());
                    if (number < 0) {
                        Toast.makeText(PaymentActivity.this, "数量不能小于0", Toast.LENGTH_SHORT).show();
                        countNumber = 0;
                        // setText re-enters this watcher. The second pass sees "0", which is in
                        // range, so the recursion stops after one round; the 999 branch below
                        // behaves the same, e.g. typing 1000 becomes 999.
                        viewHolder.countNumber.setText(String.valueOf(0));
                    } else if (number > 999) {
                        Toast.makeText(PaymentActivity.this, "数量不能大于999", Toast.LENGTH_SHORT).show();
                        countNumber = 999;
                        viewHolder.countNumber.setText(String.valueOf(999));
                    } else {
                        countNumber = number;
                    }
                    // Keeps the cursor at the end after a clamped value replaces the text.
                    viewHolder.countNumber.setSelection(String.valueOf(countNumber).length());
                }
                // E.g. ticketPrice 30 and count 4 give 120, shown as "￥120". Before product info
                // arrives ticketPrice is 0, so the total stays 0.
                priceSum = ticketPrice * countNumber;
                viewHolder.priceSum.setText(currency + priceFormat.format(priceSum));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_payment_btnBack:
                finish();
                break;
            case R.id.activity_payment_shopping_tips:
                showShoppingTips();
                break;
            case R.id.activity_payment_count_decrease:
                if (countNumber <= 0) {
                    Toast.makeText(this, "数量不能小于0", Toast.LENGTH_SHORT).show();
                } else {
                    countNumber--;
                    // setText triggers the text watcher, which recomputes priceSum; the same holds
                    // for the increase branch.
                    viewHolder.countNumber.setText(String.valueOf(countNumber));
                }
                break;
            case R.id.activity_payment_count_increase:
                if (countNumber >= 999) {
                    Toast.makeText(this, "数量不能大于999", Toast.LENGTH_SHORT).show();
                } else {
                    countNumber++;
                    viewHolder.countNumber.setText(String.valueOf(countNumber));
                }
                break;
            case R.id.activity_payment_button_paynow:
                // Pay taps are ignored until the product has loaded, so PlaceOrder can rely on
                // guideProductInfo.
                if (hasGottenGuideProductInfo) {
                    if (viewHolder.countNumber.getText().toString().equals("0")) {
                        Toast.makeText(this, "数量不能为0", Toast.LENGTH_SHORT).show();
                    } else if (viewHolder.travelerName.getText().toString().equals("")) {
                        Toast.makeText(this, "出游人不能为空", Toast.LENGTH_SHORT).show();
                    } else if (viewHolder.phoneNumber.getText().toString().equals("")) {
                        Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        PlaceOrder();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showShoppingTips() {
        // Builds a new dialog on every tap, with a custom layout; the close button cancels the
        // AlertDialog stored below.
        shoppingTipsDialog = new ShoppingTipsDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        shoppingTipsDialog.dialog = inflater.inflate(R.layout.payment_shopping_tips_dialog, null);
        builder.setView(shoppingTipsDialog.dialog);

        shoppingTipsDialog.close = (ImageButton) shoppingTipsDialog.dialog.findViewById(R.id.payment_shopping_tips_dialog_close);

        shoppingTipsDialog.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoppingTipsDialog.alertDialog.cancel();
            }
        });

        // show() returns the dialog before any click can happen, so the close listener finds
        // alertDialog set.
        shoppingTipsDialog.alertDialog = builder.show();
    }

    /**
     * Each call replaces loadingDialog, and cancelLoadingDialog acts only on the newest one.
     * cancel() fires the listener below, so the hasGottenGuideProductInfo check keeps normal
     * closes after the product has loaded from finishing the activity.
     */
    private void showLoadingDialog() {
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!hasGottenGuideProductInfo) {
                    Toast.makeText(PaymentActivity.this, "获取产品信息失败，即将关闭", Toast.LENGTH_SHORT).show();
                    // Cancelling while the product is still missing (e.g. with the back key) ends
                    // the screen after 500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                    if (isPaying) {
                        isPaying = false;
                    }
                }
            }
        });
        loadingDialog.show();
        // Touches outside do not close the loading dialog; only cancel calls or the back key do.
        loadingDialog.setCanceledOnTouchOutside(false);

        Window window = loadingDialog.getWindow();
        // The window content is replaced after the first show, so the dialog displays the loading
        // layout instead of an empty alert.
        window.setContentView(R.layout.dialog_loading);
        loadingAnimation = (AVLoadingIndicatorView) window.findViewById(R.id.loading);
        loadingDialog.show();
        final TextView textView = (TextView) window.findViewById(R.id.tv_loaing);
        textView.setText("正在加载中。。。。。");
    }

    private void cancelLoadingDialog() {
        loadingDialog.cancel();
        loadingAnimation.hide();
    }

    /**
     * Copies the prepay values from the server response and fixes the package to "Sign=WXPay". The
     * timestamp is in seconds, e.g. 1234567890123 ms gives "1234567890".
     */
    private void setWeChatPayParameter() {
        weChatPayParameter.appId = weChatOrderInfo.getAppid();
        weChatPayParameter.mchId = weChatOrderInfo.getMch_id();
        weChatPayParameter.prepayId = weChatOrderInfo.getPrepay_id();
        weChatPayParameter.packageValue = "Sign=WXPay";
        weChatPayParameter.nonceStr = weChatOrderInfo.getNonce_str();
        weChatPayParameter.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Computed last because the signature covers every other field set above.
        weChatPayParameter.sign = getSign();
    }

    /**
     * Joins the six fields as key=value pairs in alphabetical key order and appends a key
     * parameter. It then takes the MD5 hex of that string and uppercases it.
     */
    private String getSign() {
        String stringA;
        String stringSignTemp;
        String sign;

        stringA = "appid=" + weChatPayParameter.appId + "&noncestr=" + weChatPayParameter.nonceStr +
                "&package=" + weChatPayParameter.packageValue + "&partnerid=" + weChatPayParameter.mchId + "&prepayid=" +
                weChatPayParameter.prepayId + "&timestamp=" + weChatPayParameter.timeStamp;
        stringSignTemp = stringA + "&key=" + "YOUR_WECHAT_PAY_API_KEY";
        // getMessageDigest returns lowercase hex, so uppercasing yields the final 32-character
        // signature.
        sign = WeChatMD5.getMessageDigest(stringSignTemp.getBytes()).toUpperCase();

        return sign;
    }

    /**
     * isPaying is set before sendReq so that onStart, when the user comes back from WeChat,
     * queries the order status.
     */
    private void WeChatPay() {
        isPaying = true;
        PayReq request = new PayReq();
        request.appId = weChatPayParameter.appId;
        request.partnerId = weChatPayParameter.mchId;
        request.prepayId = weChatPayParameter.prepayId;
        request.packageValue = weChatPayParameter.packageValue;
        request.nonceStr = weChatPayParameter.nonceStr;
        request.timeStamp = weChatPayParameter.timeStamp;
        request.sign = weChatPayParameter.sign;
        WXPayAPI.sendReq(request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, but isPaying is false then, so only a return after
        // WeChatPay triggers the query.
        if (isPaying) {
            showLoadingDialog();
            getWeChatPayResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling runnable so it no longer touches views after the activity is
        // destroyed.
        getInfoHandler.removeCallbacks(getInfoRunnable);
    }

    /**
     * Holds the views looked up once in initView.
     */
    private class ViewHolder {
        ImageButton btnBack;
        TextView txtTopTitle;
        ImageView pointPicture;
        TextView scenicName;
        TextView shoppingTips;
        TextView pricePerTicket;
        Button countDecrease;
        Button countIncrease;
        EditText countNumber;
        EditText travelerName;
        EditText phoneNumber;
        TextView priceSum;
        Button payNow;
    }

    /**
     * Holds the tips dialog's inflated view, its close button and the AlertDialog returned by
     * show().
     */
    private class ShoppingTipsDialog {
        AlertDialog alertDialog;
        View dialog;
        ImageButton close;
    }

    /**
     * On a network error it only logs. hasGottenGuideProductInfo stays false, so the loading
     * dialog stays until the user cancels it, which closes the screen.
     */
    private class ProductInfoResultCallback extends OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            int status;

            try {
                JSONObject jsonObject = new JSONObject(response);

                status = jsonObject.getInt("status");
                if (status != 1) {
                    Log.i(TAG, "status != 1，获取产品信息失败");
                    if (requestCount <= MAX_REQUEST) {
                        // dismiss() rather than cancel(), so the cancel listener does not close
                        // the screen before the retry opens its own dialog.
                        loadingDialog.dismiss();
                        getProductInfo();
                        Toast.makeText(PaymentActivity.this, "获取产品信息失败，正在重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PaymentActivity.this, "获取产品信息失败，即将关闭", Toast.LENGTH_SHORT).show();
                        // After the last allowed attempt the screen closes 1.5 s later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }
                } else {
                    // Clears the counter after a successful response.
                    requestCount = 0;
                    hasGottenGuideProductInfo = true;
                    JSONObject data = jsonObject.getJSONObject("data");
                    guideProductInfo = new Gson().fromJson(data.toString(), GuideProductInfo.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Takes only the first element of the data array. It sets hasGottenScenicInfo on an error and
     * on any response whose JSON parses.
     */
    private class ScenicInfoCallback extends OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            hasGottenScenicInfo = true;
        }

        @Override
        public void onResponse(String response) {
            JSONArray array;

            try {
                JSONObject jsonObject = new JSONObject(response);

                array = jsonObject.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    JSONObject data = array.getJSONObject(0);
                    scenicInfo = new Gson().fromJson(data.toString(), ScenicInfo.class);
                }
                hasGottenScenicInfo = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On status 1 with a usable local IP, passes the returned order number to WeChatPlaceOrder.
     * Otherwise it shows error 0x01 and closes the loading dialog.
     */
    private class PlaceOrderResultCallback extends OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                // The IP is needed as clientIp for the WeChat order request.
                String localIP = getLocalIPAddress();

                if (status != 1 || localIP == null || localIP.equals("")) {
                    Log.i(TAG, "status != 1，下单失败");
                    Toast.makeText(PaymentActivity.this, "下单失败（错误码：0x01），请重试", Toast.LENGTH_SHORT).show();
                    cancelLoadingDialog();
                } else {
                    guaGuaOrderNumber = jsonObject.getString("data");
                    WeChatPlaceOrder(guaGuaOrderNumber, localIP);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the loading dialog in every response branch. On status 1 it parses the prepay data,
     * signs it and launches WeChat.
     */
    private class WeChatPlaceOrderResultCallback extends OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            cancelLoadingDialog();

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") != 1) {
                    Log.i(TAG, "status != 1，微信下单失败");
                    Toast.makeText(PaymentActivity.this, "下单失败（错误码：0x02），请重试", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject data = jsonObject.getJSONObject("data");
                    weChatOrderInfo = new Gson().fromJson(data.toString(), WeChatOrderInfo.class);
                    setWeChatPayParameter();
                    WeChatPay();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 1 shows success and closes the screen after 1 s. Any other status clears isPaying, so
     * later onStart calls stop querying.
     */
    private class WeChatPayResultCallback extends OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            cancelLoadingDialog();

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") == 1) {
                    Toast.makeText(PaymentActivity.this, "付款成功", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } else {
                    isPaying = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static helper with a private constructor, so it is never instantiated.
     */
    public static class WeChatMD5 {
        private WeChatMD5() {
        }

        //返回签名串
        public static final String getMessageDigest(byte[] buffer) {
            // Returns the MD5 of the buffer as 32 lowercase hex characters, two per digest byte,
            // or null if any exception is caught.
            char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                    '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            String s = null;
            try {
                MessageDigest mdTemp = MessageDigest.getInstance("MD5");
                mdTemp.update(buffer);
                byte[] md = mdTemp.digest();

                int j = md.length;
                char str[] = new char[j * 2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                    byte byte0 = md[i];
                    // & 0x0f drops the sign bits that >>> brings in for negative bytes. E.g. 0xAB
                    // (-85) gives 'a' here and 'b' below, so "ab".
                    str[k++] = hexDigits[byte0 >>> 4 & 0x0f];
                    str[k++] = hexDigits[byte0 & 0x0f];
                }
                s = new String(str);
            } catch (Exception e) {
            }
            return s;
        }
    }

    /**
     * Filled by setWeChatPayParameter, then read by getSign and copied into the PayReq by
     * WeChatPay.
     */
    private class WeChatPayParameter {
        String appId;
        String mchId;
        String prepayId;
        String packageValue;
        String nonceStr;
        String timeStamp;
        String sign;
    }
}
