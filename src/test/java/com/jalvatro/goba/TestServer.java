package com.jalvatro.goba;

import static org.junit.Assert.fail;

import com.jalvatro.goba.config.Config;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Starts the stand-in server once and points every Config address at it; waits for asynchronous work. */
public final class TestServer {

    private static StubServer server;

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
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
