package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    @Test
    public void opensTheProtocolPageAndBackCloses() {
        Config.SrvIp = "http://127.0.0.1:8123";
        ActivityController<ProtocolActivity> c = Robolectric.buildActivity(ProtocolActivity.class).setup();
        WebView web = c.get().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8123/protocol", shadowOf(web).getLastLoadedUrl());
        c.get().findViewById(R.id.iv_back).performClick();
        assertTrue(c.get().isFinishing());
    }
}
