/*
 * Runs a picture request end to end. A question asked on the main screen makes the stub server
 * record an onshowpic action. The test replays that action's arguments into the chat page's
 * JavaScript bridge, then builds the picture screen from the intent that call started. It checks
 * that the screen loads the stub's image player page for id 10002, that the page lists a picture
 * path, and that the page's close call finishes the screen.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.js.ImagePlayerJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Test
    public void answersPicturesShowAndThePageClosesThem() throws Exception {
        StubServer server = TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.askFromHelpActivity("找几张陈家祠的照片看看");
        // One-element array, because the lambda can only capture effectively final locals; it lets
        // the matching action come out of the stream.
        Map<String, Object>[] action = new Map[1];
        // Polls until some record holds an onshowpic action whose args include the sight name;
        // peek stores each match before count ends the stream.
        TestServer.waitFor(() -> server.records.values().stream().flatMap(r -> r.actions.stream())
                .filter(m -> m.get("fn").equals("onshowpic") && java.util.Arrays.asList((Object[]) m.get("args")).contains("陈家祠"))
                .peek(m -> action[0] = m).count() > 0);
        Object[] args = (Object[]) action[0].get("args");
        // The args are read as Integer, String, String; an action of any other shape fails these
        // casts.
        FullScreenActivityTest.chatjs(main).onshowpic((Integer) args[0], (String) args[1], (String) args[2]);
        ImageActivity a = Robolectric.buildActivity(ImageActivity.class,
                FullScreenActivityTest.started(ImageActivity.class)).setup().get();
        WebView web = a.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/imageplayer?id=10002&searchWord="));
        // Fetches the page straight from the stub over HTTP, not through the WebView, so its
        // markup can be searched.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("/trips/pic/3.jpg"));
        }
        ((ImagePlayerJs) shadowOf(web).getJavascriptInterface("ImagePlayerJs")).onClose();
        assertTrue(a.isFinishing());
    }
}
