/*
 * Drives WXPayEntryActivity with pay responses delivered the way the WeChat SDK delivers them.
 * Each response's bundle is sent through the SDK's MMessageActV2 channel, and the activity intent
 * it starts is taken from Robolectric's record. One activity instance receives a success, an
 * unknown error and a cancel in turn; each time the result image, text and text colour are
 * checked, and the back button must then finish it.
 */
package com.jalvatro.goba.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** The intent WeChat sends back with a pay response, sent through the SDK's own channel. */
    private static Intent fromWeChat(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        // toBundle writes errCode and the other response fields into the bundle the activity
        // reads.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The SDK starts the target activity itself; Robolectric records that start instead of
        // launching it, so the next started intent is the one WeChat would have delivered.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertShown(WXPayEntryActivity a, int image, String text, int color) {
        ImageView iv = a.findViewById(R.id.activity_wechat_pay_result_image);
        TextView tv = a.findViewById(R.id.activity_wechat_pay_result_text);
        // getCreatedFromResId tells which drawable resource the image view shows.
        assertEquals(image, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(text, tv.getText().toString());
        assertEquals(color, tv.getCurrentTextColor());
    }

    @Test
    public void showsSuccessFailureAndCancel() {
        ActivityController<WXPayEntryActivity> c =
                Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(0)).setup();
        assertShown(c.get(), R.drawable.payment_result_success, "支付成功", Color.rgb(0, 193, 141));
        // newIntent hands the later responses to the same running activity, so it must refresh its
        // views on a new intent, not only at creation.
        c.newIntent(fromWeChat(-1));
        assertShown(c.get(), R.drawable.payment_result_fail, "发生未知错误", Color.rgb(255, 83, 117));
        c.newIntent(fromWeChat(-2));
        // Cancel (-2) shares the failure image and red colour with an unknown error (-1); only the
        // text differs.
        assertShown(c.get(), R.drawable.payment_result_fail, "取消支付", Color.rgb(255, 83, 117));
        c.get().findViewById(R.id.activity_payment_btnBack).performClick();
        assertTrue(c.get().isFinishing());
    }
}
