/*
 * Checks the help screens. A section header toggles its question list and its arrow icon. A tapped
 * question reaches the stub server as a chat question and closes the screen. The settings screen
 * can open the intro screen. assertAsked is the shared check used by both tests.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Polls until the stub holds a record of type 1 whose text equals the question, then requires
     * the asking screen to be closing; a different type with the same text does not match.
     */
    static void assertAsked(StubServer server, String question, Activity screen) {
        TestServer.waitFor(() -> server.records.values().stream().anyMatch(r -> r.type == 1 && question.equals(r.text)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sectionsOpenAndCloseAndATappedQuestionIsAskedOnTheMainScreen() {
        StubServer server = TestServer.start();
        // The main screen is built first, then its help button starts the intro screen; the intro
        // screen is built from the intent that FullScreenActivityTest.started gives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnHelpActivity).performClick();
        IntroActivity a = Robolectric.buildActivity(IntroActivity.class,
                FullScreenActivityTest.started(IntroActivity.class)).setup().get();
        View list = a.findViewById(R.id.lly_scenery);
        ImageView arrow = a.findViewById(R.id.iv_scenery);
        // The list starts collapsed and each header click flips it; the arrow follows, xiangshang
        // while open and xiangxia while closed.
        assertEquals(View.GONE, list.getVisibility());
        a.findViewById(R.id.rl_scenery).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(R.drawable.xiangshang, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.rl_scenery).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(R.drawable.xiangxia, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        // Opens the list again so its second row can be tapped.
        a.findViewById(R.id.rl_scenery).performClick();
        a.findViewById(R.id.tv_scenery2).performClick();
        assertAsked(server, "广州塔的门票多少钱", a);

        // A separate settings screen; clicking its function row must start the intro screen.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.fl_function).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderHelpScreenAsksTheTappedRow() {
        StubServer server = TestServer.start();
        // Built, though unused below, before the older help screen whose tapped row must reach the
        // server as a question.
        Robolectric.buildActivity(MainActivity.class).setup();
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        a.findViewById(R.id.linearLayout03).performClick();
        assertAsked(server, "广州有什么好玩的", a);
    }
}
