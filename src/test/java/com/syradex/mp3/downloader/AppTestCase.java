package com.syradex.mp3.downloader;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.syradex.mp3.downloader.activity.MainActivity;
import com.syradex.mp3.downloader.application.MusicApplication;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.service.PlayService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

import java.time.Duration;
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
    public void setUpApp() throws Exception {
        System.setProperty("music.server", "127.0.0.1:" + server.getPort());
        service = Robolectric.buildService(PlayService.class).create().get();
        // xUtils keeps its database open across tests: start each one with no collected songs.
        x.getDb(MusicApplication.daoConfig).delete(Music.class);
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects the tab and answers its fragment once its view is there. */
    protected static Fragment openTab(MainActivity activity, int index) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(index).select();
        final Fragment fragment = ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp)).getAdapter()).getItem(index);
        waitFor(() -> fragment.getView() != null);
        return fragment;
    }

    /** Runs the main looper, letting its clock go on, until the condition holds (ten seconds at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
