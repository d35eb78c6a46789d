/*
 * Drives the settings screen's protocol button under Robolectric and builds ProtocolActivity from
 * the intent that click started. It then checks that the WebView loaded the server's protocol
 * path. The back-button behaviour check is handed to the shared WebviewActivityTest helper.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {

    @Test
    public void settingsOpensTheProtocolPageAndBackGoesBackThenCloses() {
        TestServer.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_protocol).performClick();
        // Building from the captured intent gives the new activity exactly the extras the settings
        // screen sent.
        ProtocolActivity a = Robolectric.buildActivity(ProtocolActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        WebView web = a.findViewById(R.id.webView);
        assertEquals(Config.SrvIp + "/protocol", shadowOf(web).getLastLoadedUrl());
        WebviewActivityTest.backGoesBackInThePageThenTheArrowCloses(a, web);
    }
}
