package com.jalvatro.goba;

import static org.junit.Assert.fail;

import android.app.Application;

import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.helper.AMapLocationHelper;
import com.jalvatro.goba.helper.LocationHelper;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Starts the stand-in server once and points every Config address at it; waits for asynchronous work.
 * In each new test it also drops the app's singletons that keep the previous test's Application.
 */
public final class TestServer {

    private static StubServer server;
    private static Application app;

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
        }
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
            ReflectionHelpers.setStaticField(LocationHelper.class, "mLocationHelper", null);
            ReflectionHelpers.setStaticField(AMapLocationHelper.class, "mAMapLocationHelper", null);
        }
        String url = server.url();
        Config.Srv = url + "/trips/";
        Config.SrvIp = url;
        Config.MainUrl = url + "/chatindex";
        Config.SrvPayIp = url;
        Config.shareUrl = url;
        Config.ImageSearchUrl = url + "/pictureup/uploadshitu?pos=upload&uptype=upload_pc&fm=index";
        return server;
    }

    /** Runs the main looper's due tasks until done holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private TestServer() {
    }
}
