/*
 * Robolectric test of the flight list screen: it opens the test server's /protocol page in the
 * screen's WebView. The link and back-button checks are left to helpers shared from
 * WebviewActivityTest.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlightListActivityTest {

    @Test
    public void showsThePageHandlesItsLinksAndTheBackArrowCloses() {
        TestServer.start();
        String url = Config.SrvIp + "/protocol";
        FlightListActivity a = Robolectric.buildActivity(FlightListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlightListActivity.class).putExtra("url", url)).setup().get();
        WebView web = a.findViewById(R.id.webView);
        // The screen loads exactly the url extra it was given, and shows the WebView.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        // The shared helper checks how the screen handles links with this scheme prefix against
        // the page url, then checks the back steps.
        WebviewActivityTest.linksAreHandled(a, web, "ctrip://wireless/flight", url);
        WebviewActivityTest.backGoesBackInThePageThenTheArrowCloses(a, web);
    }
}
