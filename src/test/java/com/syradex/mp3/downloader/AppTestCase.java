package com.syradex.mp3.downloader;

import android.os.Looper;

import com.syradex.mp3.downloader.activity.MainActivity;
import com.syradex.mp3.downloader.service.PlayService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.MusicServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in music server: PlayService is created as the
 * device would create it, then MainActivity starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static MusicServer server;
    protected PlayService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MusicServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpApp() {
        System.setProperty("music.server", "127.0.0.1:" + server.getPort());
        service = Robolectric.buildService(PlayService.class).create().get();
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
