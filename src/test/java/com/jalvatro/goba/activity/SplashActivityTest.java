/*
 * Walks the first-run path under Robolectric. A first SplashActivity finishes at once and starts
 * GuideActivity. The guide's start button stays hidden until the pager reaches index 2, and
 * clicking it then opens MainActivity and finishes the guide. A second splash goes straight to
 * MainActivity, so the first run must leave a lasting mark that the second launch reads.
 */
package com.jalvatro.goba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvatro.goba.R;
import com.jalvatro.goba.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheGuideThenMainAndLaterStartsGoStraightToMain() {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View start = guide.findViewById(R.id.btn_start_main);
        // The start button is GONE on the first page and becomes VISIBLE once setCurrentItem(2)
        // moves to the third page.
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
