/*
 * Robolectric tests of the full-screen place player, driven the way its page and its user would
 * drive it. They work through the TripsPlayerJs bridge, the chat bridge on the main screen, and
 * simulated speech recognition, text-to-speech and media playback. Progress is mostly observed
 * through the last javascript: URL loaded into the WebView, which is how the screen talks to its
 * page. The static helpers are package-visible so other tests can reuse them; say expects a screen
 * whose speak button drives the latest recogniser.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.js.ChattingJs;
import com.jalvatro.goba.js.TripsPlayerJs;
import com.jalvatro.goba.util.AssetsCopyer;
import com.jalvatro.goba.util.CacheData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    /** The next started screen of class c (others started meanwhile are skipped). */
    static Intent started(Class<?> c) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            Intent i;
            // Each check drains the application's started queue. Intents for other classes are
            // dropped for good, so a later call will not see them.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static ChattingJs chatjs(MainActivity main) {
        return (ChattingJs) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("chatjs");
    }

    static String lastUrl(FullScreenActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    static TripsPlayerJs page(FullScreenActivity a) {
        return (TripsPlayerJs) shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("TripsPlayerJs");
    }

    /** A player on the bundled sound, started as the main screen starts it. */
    static FullScreenActivity player() {
        // Registering media info for the bundled file's data source is what lets the shadow media
        // player accept and prepare that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AssetsCopyer.getAppDir() + "/goba/player/vod/10001.mp3"),
                new ShadowMediaPlayer.MediaInfo());
        // The extras mirror those of a started player: place id, title, page file name, intro and
        // an empty JSON picture list.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("placeid", "10001")
                .putExtra("title", "广州塔").putExtra("filename", "player").putExtra("intro", "广州塔").putExtra("imgs", "[]");
        return Robolectric.buildActivity(FullScreenActivity.class, i).setup().get();
    }

    /** Holds the speak button, lets the recogniser start, releases it and hands over what was heard. */
    static void say(FullScreenActivity a, String words) {
        View btn = a.findViewById(R.id.btnHelp);
        SpeechRecognizer rec = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Kept so the wait below can tell, by reference, when pressing has handed the recogniser a
        // new intent.
        Intent before = shadowOf(rec).getLastRecognizerIntent();
        btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Pressing the button first tells the page to switch to state 1.
        assertEquals("javascript:changeState('1');", lastUrl(a));
        TestServer.waitFor(() -> shadowOf(rec).getLastRecognizerIntent() != before);
        btn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Bundle b = new Bundle();
        // Recognition results are a list; the screen is given a single candidate.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(rec).triggerOnResults(b);
        // The screen echoes what was heard in a toast.
        assertEquals(words, ShadowToast.getTextOfLatestToast());
    }

    static void close(FullScreenActivity a) {
        a.findViewById(R.id.imageButtonClose).performClick();
        // The close work is posted to the main looper, which must run before the screen reports
        // that it is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void placeFromTheChatDownloadsSynthesisesPlaysAndCloses() {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chatjs(main).onplayer("广州塔");
        // The chat bridge starts the player, and started picks its intent out of whatever else has
        // been started meanwhile.
        FullScreenActivity a = Robolectric.buildActivity(FullScreenActivity.class, started(FullScreenActivity.class)).setup().get();
        assertEquals("广州塔", ((TextView) a.findViewById(R.id.tvPlaceName)).getText().toString());
        // The page URL ends in a ?t= parameter of digits only.
        assertTrue(lastUrl(a).matches("file:///.*/goba/player/player\\.html\\?t=\\d+"));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The intro is synthesised to a file. Reporting that success and then the page's load lets
        // the screen build its play call.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        page(a).onPageComplete();
        TestServer.waitFor(() -> lastUrl(a).startsWith("javascript:playSound("));
        assertTrue(shadowOf(tts).getLastSynthesizeToFileText().startsWith("广州塔位于广州市海珠区"));
        // Both pictures of place 10001 are downloaded into a folder named after the place id under
        // the app's files.
        File dir = new File(a.getFilesDir(), "10001");
        assertTrue(new File(dir, "1.jpg").length() > 0 && new File(dir, "2.jpg").length() > 0);
        // playSound gets the wav path, a non-empty text, the picture file URLs joined by commas,
        // and 1 as the last argument.
        assertTrue(lastUrl(a), lastUrl(a).matches("javascript:playSound\\('/.*tts\\.wav','.+','file:///.*/1\\.jpg,file:///.*/2\\.jpg',1\\);"));
        assertEquals(View.GONE, a.findViewById(R.id.loadingRelativeLayout).getVisibility());
        // The progress text is shown with two decimals and reads 100.00% once loading is done.
        assertEquals("100.00%", ((TextView) a.findViewById(R.id.tvLoadingProcess)).getText().toString());

        // Playing the synthesised file under the id intro must echo that id in onPlayStart and
        // later in onPlayComplete.
        page(a).PlayerSound(shadowOf(tts).getLastSynthesizeToFile().getPath(), "intro");
        TestServer.waitFor(() -> "javascript:onPlayStart('intro');".equals(lastUrl(a)));
        MediaPlayer mp = CacheData.getInstance().getMediaPlayer();
        // The completion listener must be set before the clock moves, or the end of playback would
        // go unreported.
        TestServer.waitFor(() -> mp.isPlaying() && shadowOf(mp).getOnCompletionListener() != null);
        // Moving the main looper on two seconds lets playback run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.waitFor(() -> "javascript:onPlayComplete('intro');".equals(lastUrl(a)));
        close(a);
    }

    @Test
    public void spokenPlaceWithoutPicturesFinishesLoadingAndPlays() {
        TestServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        say(player(), "看看沙面");
        Intent i = started(FullScreenActivity.class);
        // The spoken place has no pictures, so its picture list holds one empty string.
        assertEquals("[\"\"]", i.getStringExtra("imgs"));
        FullScreenActivity a = Robolectric.buildActivity(FullScreenActivity.class, i).setup().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        page(a).onPageComplete();
        TestServer.waitFor(() -> lastUrl(a).startsWith("javascript:playSound("));
        // With no picture files, the picture argument to playSound is empty.
        assertTrue(lastUrl(a), lastUrl(a).matches("javascript:playSound\\('/.*tts\\.wav','.+','',\\d+\\);"));
        assertEquals(View.GONE, a.findViewById(R.id.loadingRelativeLayout).getVisibility());
        assertEquals("100.00%", ((TextView) a.findViewById(R.id.tvLoadingProcess)).getText().toString());
    }

    @Test
    public void spokenPlaceOpensItsPlayerAndAnUnknownOneResumes() {
        TestServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        FullScreenActivity a = player();
        say(a, "看看火星");
        // An unknown place sends the page back to state 0, and the screen stays open.
        TestServer.waitFor(() -> "javascript:changeState('0');".equals(lastUrl(a)));
        assertFalse(a.isFinishing());

        say(a, "去一下陈家祠");
        // A known place opens a new player with its own id, title and pictures, and the old player
        // closes.
        Intent next = started(FullScreenActivity.class);
        assertEquals("10002", next.getStringExtra("placeid"));
        assertEquals("陈家祠", next.getStringExtra("title"));
        assertTrue(next.getStringExtra("imgs").contains("3.jpg"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void replayRestartsThePlayerWithoutSearching() {
        TestServer.start();
        FullScreenActivity a = player();
        say(a, "从博");
        // Saying this restarts place 10001, the one already playing.
        assertEquals("10001", started(FullScreenActivity.class).getStringExtra("placeid"));
        assertTrue(a.isFinishing());
        // One second of wall-clock time gives any background search a chance to answer before the
        // final check.
        long end = System.currentTimeMillis() + 1000;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("javascript:changeState('1');", lastUrl(a)); // a search for "从博" would resume it
    }

    @Test
    public void pageIsToldTheIdItStartsAndStopSoundStopsIt() throws Exception {
        TestServer.start();
        CountDownLatch decoded = new CountDownLatch(1);
        // prepare is held back on a latch until the test releases it. prepare may only throw
        // IOException, so an interrupt is wrapped in one.
        MediaPlayer mp = new MediaPlayer() {
            @Override
            public void prepare() throws IOException {
                try {
                    decoded.await(); // a slow decoder: the start is announced before it is ready
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                super.prepare();
            }
        };
        // The screen plays through the shared player kept in CacheData, so the slow player is
        // installed before the screen opens.
        CacheData.getInstance().setMediaPlayer(mp);
        FullScreenActivity a = player();
        page(a).PlayerSound("10001.mp3", "7");
        // This wait can only be reached if prepare runs off the test thread. onPlayStart arrives
        // while prepare is still blocked on the latch.
        TestServer.waitFor(() -> lastUrl(a).startsWith("javascript:onPlayStart("));
        assertEquals("javascript:onPlayStart('7');", lastUrl(a));
        assertEquals(View.GONE, a.findViewById(R.id.loadingRelativeLayout).getVisibility());
        // Releasing the latch lets prepare finish and playback begin.
        decoded.countDown();
        TestServer.waitFor(mp::isPlaying);

        page(a).StopSound();
        // StopSound leaves the shared player in the idle state, not paused.
        TestServer.waitFor(() -> shadowOf(mp).getState() == ShadowMediaPlayer.State.IDLE);
        close(a);
    }
}
