/*
 * Drives the online screens of the main activity against the server named by the "music.server"
 * system property, checking paging, empty and failed results, lyric saving and song preparation.
 * Helpers reach the search tab's first child fragment, scroll a list to its end so it loads its
 * next page, and read row titles straight from the adapter. Two tests repoint the property, once
 * at a closed port and once at a local HttpServer that gives every path one fixed body, so later
 * requests in the same test go there. Results of background callbacks come back through small
 * arrays that the wait conditions read.
 */
package com.syradex.mp3.downloader;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.syradex.mp3.downloader.activity.MainActivity;
import com.syradex.mp3.downloader.activity.SearchMusicActivity;
import com.syradex.mp3.downloader.executor.PlayListQQMusic;
import com.syradex.mp3.downloader.executor.PlaySearchedMusic;
import com.syradex.mp3.downloader.executor.PlayTodayMusic;
import com.syradex.mp3.downloader.executor.SearchLrc;
import com.syradex.mp3.downloader.listener.PrepareMusicListener;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.model.TodayMusic;
import com.syradex.mp3.downloader.utils.FileUtils;
import com.syradex.mp3.downloader.widget.AutoLoadListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnlineListTest extends AppTestCase {

    /**
     * Positions in the main tab bar that openTab receives; if a tab moves in the bar, these must
     * move with it.
     */
    private static final int TODAY = 0, TIKTOK = 4, RANK = 5, SEARCH = 6;

    /**
     * The search tab hosts its screen as a child fragment. The helper waits until the child
     * manager holds a first fragment whose view exists, because before that the returned view
     * would be null.
     */
    private static View searchScreen(MainActivity activity) throws Exception {
        final Fragment online = openTab(activity, SEARCH);
        waitFor(() -> !online.getChildFragmentManager().getFragments().isEmpty()
                && online.getChildFragmentManager().getFragments().get(0).getView() != null);
        return online.getChildFragmentManager().getFragments().get(0).getView();
    }

    private static AutoLoadListView list(Fragment fragment, int id) {
        // The cast throws if the id belongs to a view that is not an AutoLoadListView.
        return (AutoLoadListView) fragment.getView().findViewById(id);
    }

    /** Scrolls the list to its last row and lets the scroll stop there, as a finger would. */
    private static void scrollToEnd(final AutoLoadListView list) throws Exception {
        // setSelection only moves the list. The idle scroll state is reported by hand, and only
        // once the last row is visible, like a scroll that stops at the end. The tests then expect
        // the next page to be appended.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static List<String> titles(AutoLoadListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is built fresh from the adapter with no convertView, so titles come in
            // list order and include rows that are off screen.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static void search(View screen, String keyword) {
        ((EditText) screen.findViewById(R.id.et_text)).setText(keyword);
        // The click on iv_search is what the tests rely on to start a search; setting the text
        // alone is not followed by any wait.
        screen.findViewById(R.id.iv_search).performClick();
    }

    @Test
    public void keywordSearchPagesOnAndShowsEmptyPanel() throws Exception {
        View screen = searchScreen(startMain());
        final AutoLoadListView list = (AutoLoadListView) screen.findViewById(R.id.lv_search_music_list);
        search(screen, "抖音");
        // The first page holds ten rows; scrolling to the end must bring the count to twenty.
        waitFor(() -> list.getCount() == 10);
        List<String> first = titles(list);
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 20);
        // subList(10, 20) keeps only the appended rows. None of them may repeat a first-page
        // title, which would mean the same page came twice.
        List<String> second = titles(list).subList(10, 20);
        for (String title : second) {
            assertFalse(title, first.contains(title));
        }

        // A keyword with no results swaps the list for the ll_load_fail panel with its no-songs
        // text, and the list becomes GONE.
        search(screen, "no such song");
        final View fail = screen.findViewById(R.id.ll_load_fail);
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals("No songs found", ((TextView) fail.findViewById(R.id.tv_load_fail_text)).getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void searchBroadcastAsksForKeywordThenSearchesSavedOne() throws Exception {
        MainActivity activity = startMain();
        View screen = searchScreen(activity);
        // The action string must match what the search screen listens for exactly. The screen
        // answers by showing tv_un_search, and a click on it launches SearchMusicActivity.
        activity.sendBroadcast(new Intent("Intent.action.search"));
        final View unSearch = screen.findViewById(R.id.tv_un_search);
        waitFor(() -> unSearch.getVisibility() == View.VISIBLE);
        unSearch.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchMusicActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the started intent, so the search activity is built from that
        // intent and set up by hand.
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("林雾川");
        search.findViewById(R.id.btn_search).performClick();
        // Submitting the keyword finishes the search activity at once. The main activity's search
        // list must then fill with four rows and hide the prompt.
        assertTrue(search.isFinishing());
        final AutoLoadListView list = (AutoLoadListView) screen.findViewById(R.id.lv_search_music_list);
        waitFor(() -> list.getCount() == 4);
        assertEquals(View.GONE, unSearch.getVisibility());
    }

    @Test
    public void onlineListsAppendTheirNextPageAtTheEnd() throws Exception {
        MainActivity activity = startMain();
        // Each case is {tab, list id, rows after one more page}. Every list starts at 30 rows, and
        // one scroll to the end adds 2 for the first two lists and 3 for the third.
        int[][] cases = {{TODAY, R.id.lv_music, 32}, {TIKTOK, R.id.lv_search_music_list, 32}, {RANK, R.id.lv_search_music_list, 33}};
        for (int[] c : cases) {
            final AutoLoadListView list = list(openTab(activity, c[0]), c[1]);
            waitFor(() -> list.getCount() == 30);
            scrollToEnd(list);
            final int all = c[2];
            waitFor(() -> list.getCount() == all);
            // The set of titles is as large as the row count only when no title repeats, so
            // appended rows must be new songs.
            assertEquals(all, new java.util.HashSet<>(titles(list)).size());
        }
    }

    @Test
    public void failedRequestsShowLoadFailStateOrToast() throws Exception {
        MainActivity activity = startMain();
        final AutoLoadListView tiktok = list(openTab(activity, TIKTOK), R.id.lv_search_music_list);
        waitFor(() -> tiktok.getCount() == 30);
        // A ServerSocket on port 0 takes a free port and is closed right away. Pointing
        // music.server at that port leaves nothing listening there for the next requests.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("music.server", "127.0.0.1:" + socket.getLocalPort());
        }
        scrollToEnd(tiktok);
        // String.valueOf turns a missing toast into "null", so the wait never throws. A failed
        // next page shows the toast and keeps the 30 rows already loaded.
        waitFor(() -> "Loading failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(30, tiktok.getCount());

        View screen = searchScreen(activity);
        // A failed search, unlike a failed next page, shows the ll_load_fail panel.
        search(screen, "抖音");
        final View fail = screen.findViewById(R.id.ll_load_fail);
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchLrcSavesTheLyricOrFails() throws Exception {
        startMain();
        // Both lookups share one array. Success writes slot 0 and failure writes slot 1, so the
        // expected outcome is the first lookup saving a path and the second failing.
        final String[] result = new String[2];
        new TestLrc("林雾川", "纸船与灯塔", result).execute();
        new TestLrc("nobody", "no such song", result).execute();
        waitFor(() -> result[0] != null && result[1] != null);
        // The lyric file is named "artist - title.lrc" inside the lyric directory, and its UTF-8
        // text must contain the title.
        assertEquals(FileUtils.getLrcDir() + "林雾川 - 纸船与灯塔.lrc", result[0]);
        assertTrue(new String(Files.readAllBytes(new File(result[0]).toPath()), StandardCharsets.UTF_8).contains("纸船与灯塔"));
        assertEquals("fail", result[1]);
    }

    /**
     * Records where SearchLrc saved the lyric in result[0], or "fail" in result[1]. It does
     * nothing on prepare, and the test owns the array and reads it after waiting.
     */
    private static class TestLrc extends SearchLrc {
        private final String[] result;

        TestLrc(String artist, String title, String[] result) {
            super(artist, title);
            this.result = result;
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onExecuteSuccess(String path) {
            result[0] = path;
        }

        @Override
        public void onExecuteFail(Exception e) {
            result[1] = "fail";
        }
    }

    /** Prepares a searched song and a today's song, each by its id, title and artist; answers both. */
    private static Music[] prepare(MainActivity activity, String searchedId, String searchedTitle, String todayId,
                                   String todayTitle, String artist) throws Exception {
        // Slot 0 is filled by the searched song's success callback and slot 1 by today's song.
        // Both preparations run at once. The failure callbacks record nothing, so a failed
        // preparation shows only as a wait that never completes.
        final Music[] played = new Music[2];
        SearchMusic.Song song = new SearchMusic.Song();
        song.setSongid(searchedId);
        song.setSongname(searchedTitle);
        song.setArtistname(artist);
        new PlaySearchedMusic(activity, song) {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onExecuteSuccess(Music music) {
                played[0] = music;
            }

            @Override
            public void onExecuteFail(Exception e) {
            }
        }.execute();
        // Gson's default lenient parsing accepts the single-quoted JSON. The keys song_id, title
        // and author have to match how TodayMusic maps its fields.
        TodayMusic today = new Gson().fromJson("{'song_id':'" + todayId + "','title':'" + todayTitle + "','author':'" + artist + "'}", TodayMusic.class);
        new PlayTodayMusic(activity, today) {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onExecuteSuccess(Music music) {
                played[1] = music;
            }

            @Override
            public void onExecuteFail(Exception e) {
            }
        }.execute();
        waitFor(() -> played[0] != null && played[1] != null);
        return played;
    }

    @Test
    public void searchedAndTodaySongsAreHandedOnWithPathDurationAndCover() throws Exception {
        Music[] played = prepare(startMain(), "600002", "橘色电波", "600003", "雨后第七站", "林雾川");
        // The searched song's path is the download link taken from the server's answer for id
        // 600002.
        assertEquals("http://zhangmenshiting.qianqian.com/data2/music/600002.mp3", played[0].getPath());
        // Durations are milliseconds: the later test turns a file_duration of 5 into 5000, so
        // 187000 is 187 seconds.
        assertEquals(187000, played[0].getDuration());
        assertEquals(224000, played[1].getDuration());
        for (Music music : played) {
            // Both songs must end up with a cover path that points at a file now on disk.
            assertNotNull(music.getCoverPath());
            assertTrue(new File(music.getCoverPath()).exists());
        }
    }

    /** Points the app at a server that answers every request with the body, covers half a second late. */
    private static HttpServer answering(String body) throws Exception {
        // Binding to loopback port 0 lets the system choose a free port, which is read back
        // through getAddress for the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a delayed cover request sleep without holding up other requests
        // arriving at the same time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            // Only paths ending in .jpg wait 500 ms. An interrupt during that wait returns without
            // sending any response.
            if (ex.getRequestURI().getPath().endsWith(".jpg")) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which differs from the string length once
            // the body holds non-ASCII text.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty("music.server", "127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void partialOrBrokenAnswersEndEachPreparation() throws Exception {
        MainActivity activity = startMain();
        // Download info without songinfo: today's and searched songs play, with the cover on disk.
        File cover = new File(FileUtils.getAlbumDir(), FileUtils.getAlbumFileName("林雾川", "雨后第七站"));
        assertTrue(cover.createNewFile());
        // The body carries only a bitrate object with file_link and file_duration 5. Both
        // preparations must succeed from that alone, and each yields 5000 from getDuration.
        HttpServer server = answering("{'bitrate':{'file_link':'http://a/b.mp3','file_duration':5}}");
        Music[] played = prepare(activity, "1", "雨后第七站", "1", "雨后第七站", "林雾川");
        for (Music music : played) {
            assertEquals(5000, music.getDuration());
            assertEquals(cover.getPath(), music.getCoverPath());
        }
        // Stopping with a delay of 0 ends this server at once, before answering binds the next one
        // and repoints the property.
        server.stop(0);

        // An answer that is no JSON fails with its parse error.
        server = answering("no json");
        final Exception[] error = new Exception[1];
        new SearchLrc("林雾川", "雨后第七站") {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onExecuteSuccess(String path) {
            }

            @Override
            public void onExecuteFail(Exception e) {
                error[0] = e;
            }
        }.execute();
        waitFor(() -> error[0] != null);

        // A QQ song whose info request fails first is reported failed once its cover has come.
        assertTrue(new File(FileUtils.getLrcDir(), FileUtils.getLrcFileName("林雾川", "纸船与灯塔")).createNewFile());
        Music qq = new Music();
        qq.setTitle("纸船与灯塔");
        qq.setArtist("林雾川");
        qq.setSongmid("0039MnYb0qxYhV");
        // The cover URL ends in .jpg, so its request is answered 500 ms late, and every answer is
        // the unparsable body. The listener's onFail must still arrive.
        qq.setCoverPath("http://y.gtimg.cn/cover.jpg");
        final boolean[] failed = new boolean[1];
        new PlayListQQMusic(qq, new PrepareMusicListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onSuccess(Music music) {
            }

            @Override
            public void onFail() {
                failed[0] = true;
            }
        }).execute();
        waitFor(() -> failed[0]);
        // The property still names this stopped server when the test ends.
        server.stop(0);
    }
}
