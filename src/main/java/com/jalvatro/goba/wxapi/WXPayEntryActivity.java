/*
 * Shows the outcome of a WeChat payment. The activity inflates its result layout and wires the
 * back button. It then creates the WeChat API with the app's pay app ID and hands it the launching
 * intent. The SDK calls back onReq or onResp, and onResp sets the icon, text and text color for
 * payment responses. onNewIntent repeats the hand-off when the activity is reused with a new
 * intent.
 */
package com.jalvatro.goba.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private IWXAPI WXPayAPI;
    private ViewHolder viewHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wechat_pay_result);

        // Views are looked up before handleIntent, since the response callback writes to the
        // ViewHolder fields.
        initView();
        initListener();

        WXPayAPI = WXAPIFactory.createWXAPI(this, Constant.WECHAT_PAY_APPID);
        WXPayAPI.handleIntent(getIntent(), this);
    }

    private void initView() {
        viewHolder = new ViewHolder();
        viewHolder.btnBack = (ImageButton) findViewById(R.id.activity_payment_btnBack);
        viewHolder.txtTopTitle = (TextView) findViewById(R.id.activity_payment_txtTopTitle);
        viewHolder.payResult = (TextView) findViewById(R.id.activity_wechat_pay_result_text);
        viewHolder.payResultImage = (ImageView) findViewById(R.id.activity_wechat_pay_result_image);
    }

    private void initListener() {
        viewHolder.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return the new one instead of the
        // launching intent.
        setIntent(intent);
        WXPayAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every response code is logged before its type is checked, including responses that are
        // not payments.
        Log.e("---------->", "code:" + baseResp.errCode);

        // Only payment responses change the screen; any other response type leaves the layout as
        // inflated.
        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // errCode 0 shows success and -1 shows an unknown-error message. Any other code, for
            // example -2, skips both branches and is shown as a cancelled payment.
            if(baseResp.errCode == 0){
                viewHolder.payResultImage.setImageResource(R.drawable.payment_result_success);
                viewHolder.payResult.setText("支付成功");
                viewHolder.payResult.setTextColor(Color.rgb(0, 193, 141));
            }else if(baseResp.errCode == -1){
                viewHolder.payResultImage.setImageResource(R.drawable.payment_result_fail);
                viewHolder.payResult.setText("发生未知错误");
                viewHolder.payResult.setTextColor(Color.rgb(255, 83, 117));
            }else{
                viewHolder.payResultImage.setImageResource(R.drawable.payment_result_fail);
                viewHolder.payResult.setText("取消支付");
                viewHolder.payResult.setTextColor(Color.rgb(255, 83, 117));
            }
        }
    }

    /**
     * Holds the views looked up once in initView so that onResp can update them without further
     * lookups.
     */
    private class ViewHolder {
        public ImageButton btnBack;
        public TextView txtTopTitle;
        public TextView payResult;
        public ImageView payResultImage;
    }
}
