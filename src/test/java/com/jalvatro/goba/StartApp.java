package com.jalvatro.goba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvatro.goba.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the stand-in server, points Config at it, launches the manifest's
 * launcher and follows the screens it opens, printing each one's class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + TestServer.start().url());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            long end = System.currentTimeMillis() + 1500;
            TestServer.waitFor(() -> System.currentTimeMillis() > end);
            System.out.println("== " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
            if (screen instanceof GuideActivity) {
                // a new install: page to the end of the guide and tap its start button, as a user would
                ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
                screen.findViewById(R.id.btn_start_main).performClick();
            }
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        } else if (v instanceof WebView && ((WebView) v).getUrl() != null) {
            System.out.println("  [page] " + ((WebView) v).getUrl());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
