/*
 * Drives the Bmob-backed lists, startup records and the app's dialogs end to end under
 * Robolectric. A test that needs its own data writes each Bmob table as a JSON file with tables(),
 * then starts MainActivity and waits on the main looper until rows, dialogs or static settings
 * show those records. Tests that never call tables() read the default data. Startup records write
 * static fields (AppConfig keys, the ad flag), and static lists on InterstitialAd and OnekeyShare
 * keep what was requested or shared. resetStatics puts all of these back after each test, so the
 * tests do not depend on their order.
 */
package com.syradex.mp3.downloader;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.android.gms.ads.InterstitialAd;
import com.syradex.mp3.downloader.activity.BaseActivity;
import com.syradex.mp3.downloader.activity.MainActivity;
import com.syradex.mp3.downloader.adapter.SongListAdapter;
import com.syradex.mp3.downloader.adapter.SongNewAdapter;
import com.syradex.mp3.downloader.adapter.YinYueMVAdapter;
import com.syradex.mp3.downloader.adapter.base.BaseRecyclerAdapter;
import com.syradex.mp3.downloader.adapter.base.BaseViewHolder;
import com.syradex.mp3.downloader.api.KeyStore;
import com.syradex.mp3.downloader.api.Keys;
import com.syradex.mp3.downloader.application.AppConfig;
import com.syradex.mp3.downloader.dialog.ShareDialog;
import com.syradex.mp3.downloader.dialog.UpdateDialog_uu;
import com.syradex.mp3.downloader.fragment.BaseStaggeredFragment_two;
import com.syradex.mp3.downloader.model.Album;
import com.syradex.mp3.downloader.model.BmobMusic;
import com.syradex.mp3.downloader.model.SongList;
import com.syradex.mp3.downloader.model.YinYueMV;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BmobAndDialogTest extends AppTestCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test, passed or failed. The values restored here are the ones
     * missingRecordsLeaveDefaultsAndFailedListEndsRefresh asserts as defaults, so the two must be
     * changed together.
     */
    @After
    public void resetStatics() {
        // Without clearing it, a later test would read this test's temp folder, which
        // TemporaryFolder deletes after each test.
        System.clearProperty("bmob.data");
        AppConfig.V_KEY = null;
        AppConfig.QQ_GUID = "YOUR_QQ_GUID";
        AppConfig.AD_POPUP_NUM = 5;
        BaseActivity.isAdOpen = false;
        InterstitialAd.REQUESTED.clear();
        OnekeyShare.SHOWN.clear();
    }

    /** Points the Bmob stand-in at a temp folder holding the given tables (name, JSON array). */
    private void tables(String... nameAndJson) throws Exception {
        // Arguments come in name and JSON pairs, so an odd count throws on the last name. No
        // arguments gives an empty folder in which every table is missing, as the missing-records
        // test needs.
        for (int i = 0; i < nameAndJson.length; i += 2) {
            Files.write(new File(tmp.getRoot(), nameAndJson[i] + ".json").toPath(),
                    nameAndJson[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("bmob.data", tmp.getRoot().getPath());
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
    }

    private static List<String> titles(RecyclerView rv) {
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) rv.getAdapter();
        List<String> titles = new ArrayList<>();
        // The last adapter position is not a song and is skipped; with 8 songs getItemCount() is
        // 9, so the cast to BmobMusic is only applied to song rows.
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            titles.add(((BmobMusic) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static View row(final RecyclerView rv, final int position) throws Exception {
        // A holder exists only once its row is laid out, so this waits rather than reading null
        // right after data arrives or a tab opens.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void hotListPlaysCountsAndSharesNewListsShowTypeTwo() throws Exception {
        // Every prepared source reports a 600000 ms duration with no preparation delay, so
        // playback is still running while the test checks it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity activity = startMain();
        final RecyclerView hot = list(openTab(activity, 1));
        // Waits for the whole first load of eight songs before reading the first two titles.
        waitFor(() -> titles(hot).size() == 8);
        assertEquals(Arrays.asList("纸船与灯塔", "雨后第七站"), titles(hot).subList(0, 2));

        // Playing row 1 makes the hot list the queue, so next() must move to the song at row 2.
        row(hot, 1).performClick();
        waitFor(() -> service.isPlaying());
        assertEquals("雨后第七站", service.getPlayingMusic().getTitle());
        service.next();
        waitFor(() -> titles(hot).get(2).equals(service.getPlayingMusic().getTitle()));
        // A one-element array lets the anonymous listener hand its result out; it stays null until
        // done() runs, which is what the wait below polls. The query goes to Bmob directly, not
        // through the UI, to read the listen_count stored for the song just played.
        final Integer[] count = new Integer[1];
        BmobQuery<BmobMusic> query = new BmobQuery<>();
        query.addWhereEqualTo("title", "雨后第七站");
        query.findObjects(new FindListener<BmobMusic>() {
            @Override
            public void done(List<BmobMusic> list, BmobException e) {
                count[0] = list.get(0).getListen_count();
            }
        });
        waitFor(() -> count[0] != null);
        assertEquals(8631, count[0].intValue());

        // The more button opens a menu dialog whose item 0 shares. The share goes out as a chooser
        // wrapping an ACTION_SEND intent whose text is the app name, the song title and the file's
        // URL.
        row(hot, 0).findViewById(R.id.iv_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with a null view still reaches the list's item click listener for
        // position 0.
        menu.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("MP3 Downloader: 纸船与灯塔 http://bmob-cdn-1.b0.upaiyun.com/music/0039MnYb0qxYhV.mp3",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Tab 2 lists four songs in the fixed order asserted below.
        final RecyclerView fresh = list(openTab(activity, 2));
        waitFor(() -> titles(fresh).size() == 4);
        assertEquals(Arrays.asList("蒲公英信号", "Glass Harbor", "Tangerine Frequency", "柠檬汽水公式"), titles(fresh));
        // Another queue plays; a hot row played before (lyric and cover on disk) then takes its place in the hot queue.
        row(fresh, 0).performClick();
        // Waits until the new list's first song is current, so the next hot click has to rebuild
        // the hot queue instead of reusing it.
        waitFor(() -> service.isPlaying() && titles(fresh).get(0).equals(service.getPlayingMusic().getTitle()));
        openTab(activity, 1);
        row(hot, 1).performClick();
        service.next();
        // This is the same check as the first play: the song replayed from index 1 must be
        // followed by index 2.
        waitFor(() -> titles(hot).get(2).equals(service.getPlayingMusic().getTitle()));

        // Tab 3 is a further four-song list; playing its first row checks that this tab also hands
        // its rows to the service.
        final RecyclerView latest = list(openTab(activity, 3));
        waitFor(() -> titles(latest).size() == 4);
        row(latest, 0).performClick();
        waitFor(() -> service.isPlaying() && service.getPlayingMusic().getTitle().equals(titles(latest).get(0)));
    }

    @Test
    public void hotListPagesBySkipKeepsRowsOnEmptyPageAndReloads() throws Exception {
        // Builds 21 songs t0 to t20 with listen_count 100 down to 80 (100 - i). Sorted by count
        // descending, t0 comes first and t20 last.
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < 21; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"objectId\":\"s").append(i).append("\",\"title\":\"t").append(i)
                    .append("\",\"type\":1,\"listen_count\":").append(100 - i).append("}");
        }
        tables("BmobMusic", rows.append("]").toString());
        MainActivity activity = startMain();
        final BaseStaggeredFragment_two hot = (BaseStaggeredFragment_two) openTab(activity, 1);
        final RecyclerView rv = list(hot);
        // The first page holds 20 rows, which leaves exactly one song for the next page.
        waitFor(() -> titles(rv).size() == 20);

        // The next page skips the 20 rows already shown, so only t20 is appended, at index 20.
        hot.onPullUpToRefresh();
        waitFor(() -> titles(rv).size() == 21);
        assertEquals("t20", titles(rv).get(20));

        // The spinner is turned on by hand. The third page is empty, and handling it must still
        // turn the spinner off while keeping all 21 rows.
        hot.swipeRefresh.setRefreshing(true);
        hot.onPullUpToRefresh();
        waitFor(() -> !hot.swipeRefresh.isRefreshing());
        assertEquals(21, titles(rv).size());

        // Pull-down loads from the start and replaces the rows instead of appending, so the list
        // goes back to 20 with t0 first.
        hot.onPullDownToRefresh();
        waitFor(() -> titles(rv).size() == 20);
        assertEquals("t0", titles(rv).get(0));
    }

    /**
     * Sends a full back press, down then up, to the dialog's window, so the dialog's own key
     * handling decides between closing itself and finishing the activity.
     */
    private static void backPress(UpdateDialog_uu dialog) {
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startRecordsSetKeysAdsAndOfferUpdate() throws Exception {
        // Three startup tables: a key record, an ad switch with a popup count of 3, and a
        // non-forced version record with version_code 2. The dialog appearing shows that this
        // version counts as newer, and the record carries an apk link.
        tables("QQKey", "[{\"vKey\":\"VK\",\"guid\":\"G1\"}]",
                "OpenAndClose", "[{\"isOpen\":true,\"Ad_num\":3}]",
                "Version", "[{\"version_code\":2,\"version_desc\":\"Faster search\",\"is_force\":false,"
                        + "\"apk\":{\"filename\":\"a.apk\",\"url\":\"http://127.0.0.1/a.apk\"}}]");
        MainActivity activity = startMain();
        // The update dialog and the ad flag come from separate asynchronous queries, so the test
        // waits for both before reading AppConfig.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update") != null && BaseActivity.isAdOpen);
        assertEquals("VK", AppConfig.V_KEY);
        assertEquals("G1", AppConfig.QQ_GUID);
        assertEquals(3, AppConfig.AD_POPUP_NUM);
        // With ads switched on, loading an ad requests exactly one interstitial with the popup id.
        activity.loadAD();
        assertEquals(Arrays.asList(AppConfig.ADMOB_POPUP_ID), InterstitialAd.REQUESTED);

        UpdateDialog_uu dialog = (UpdateDialog_uu) activity.getSupportFragmentManager().findFragmentByTag("update");
        waitFor(() -> dialog.getView() != null);
        assertEquals("Faster search", ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());
        // A non-forced update keeps the dismiss button visible.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.btn_dismiss).getVisibility());
        // Because the record carries an apk URL, update opens that URL in a view activity rather
        // than the store page.
        dialog.getView().findViewById(R.id.btn_update).performClick();
        assertEquals("http://127.0.0.1/a.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        // Back on an optional update removes only the dialog; the assertion after it checks that
        // the activity keeps running.
        backPress(dialog);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update") == null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forcedUpdateOpensStorePageAndBackClosesApp() throws Exception {
        // A forced record with a package name and no apk: update has to open that package's store
        // page, in the market details form SystemUtils builds.
        tables("Version", "[{\"version_code\":9,\"version_desc\":\"Must update\",\"is_force\":true,\"pageNameNew\":\"com.example.next\"}]");
        MainActivity activity = startMain();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update") != null);
        UpdateDialog_uu dialog = (UpdateDialog_uu) activity.getSupportFragmentManager().findFragmentByTag("update");
        waitFor(() -> dialog.getView() != null);
        // A forced update hides dismiss, leaving only update or back.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.btn_dismiss).getVisibility());
        dialog.getView().findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=com.example.next", shadowOf(activity).getNextStartedActivity().getDataString());
        backPress(dialog);
        // Back on a forced update finishes the whole activity, not just the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingRecordsLeaveDefaultsAndFailedListEndsRefresh() throws Exception {
        // No table files at all, so every startup and list query finds nothing.
        tables();
        MainActivity activity = startMain();
        final BaseStaggeredFragment_two hot = (BaseStaggeredFragment_two) openTab(activity, 1);
        // The spinner is set first so the test can see the empty or failed load turn it off.
        hot.swipeRefresh.setRefreshing(true);
        hot.onPullDownToRefresh();
        waitFor(() -> !hot.swipeRefresh.isRefreshing());
        assertEquals(0, titles(list(hot)).size());
        // Missing records must leave each static at the value resetStatics restores, and no update
        // dialog may be added.
        assertNull(AppConfig.V_KEY);
        assertEquals("YOUR_QQ_GUID", AppConfig.QQ_GUID);
        assertEquals(5, AppConfig.AD_POPUP_NUM);
        assertFalse(BaseActivity.isAdOpen);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void shareDialogSharesToTappedPlatformAndCancelCloses() throws Exception {
        MainActivity activity = startMain();
        // The arguments are, in order, title, text, page URL, image URL and music URL, matching
        // the map keys checked below.
        ShareDialog share = ShareDialog.newInstance("Song", "Listen", "http://127.0.0.1/s", "http://127.0.0.1/c.png", "http://127.0.0.1/m.mp3");
        share.show(activity.getSupportFragmentManager(), "share");
        waitFor(() -> share.getView() != null);
        GridView grid = (GridView) share.getView().findViewById(R.id.share_dialog_gridView);
        // The grid offers two platforms, and position 1 is WechatMoments.
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping a platform passes all five fields to OnekeyShare and then closes the dialog.
        grid.performItemClick(null, 1, 1);
        HashMap<String, String> shown = OnekeyShare.SHOWN.get(0);
        assertEquals(WechatMoments.NAME, shown.get("platform"));
        assertEquals(Arrays.asList("Song", "Listen", "http://127.0.0.1/s", "http://127.0.0.1/c.png", "http://127.0.0.1/m.mp3"),
                Arrays.asList(shown.get("title"), shown.get("text"), shown.get("url"), shown.get("imageUrl"), shown.get("musicUrl")));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("share") == null);

        // Null links are accepted when the user only cancels. Cancel closes the dialog without
        // sharing, so exactly one share is still recorded.
        ShareDialog again = ShareDialog.newInstance("Song", "Listen", null, null, null);
        again.show(activity.getSupportFragmentManager(), "share");
        waitFor(() -> again.getView() != null);
        again.getView().findViewById(R.id.share_dialog_cancel).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("share") == null);
        assertEquals(1, OnekeyShare.SHOWN.size());
    }

    /**
     * Binds a row without any layout pass: it creates a holder of position 0's view type and binds
     * position 0, then returns the row view. Items build up in the adapter, so each call only ever
     * binds the first item added.
     */
    private static <T> View bind(BaseRecyclerAdapter<T> adapter, RecyclerView parent, List<T> items) {
        adapter.addAll(items);
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowAdaptersBindTheirModelsAndKeysAreRead() throws Exception {
        MainActivity activity = startMain();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        Gson gson = new Gson();
        SongListAdapter songs = new SongListAdapter();
        // Marks list id 7 as last seen, so the row for list 7 shows its refresh marker.
        songs.setLastSeeId("7", null);
        View song = bind(songs, parent,
                Arrays.asList(gson.fromJson("{\"title\":\"百度热歌榜\",\"tag\":\"\",\"listid\":\"7\"}", SongList.class)));
        // The adapter shortens the stored title and the row shows it without its leading part. An
        // empty tag hides the tag view with INVISIBLE, which keeps its space.
        assertEquals("热歌榜", text(song, R.id.tv_title));
        assertEquals(View.INVISIBLE, song.findViewById(R.id.tv_tag).getVisibility());
        assertEquals(View.VISIBLE, song.findViewById(R.id.txt_refresh).getVisibility());

        View album = bind(new SongNewAdapter(), parent,
                Arrays.asList(gson.fromJson("{\"author\":\"A\",\"title\":\"B\",\"publishtime\":\"2024-05-01\"}", Album.class)));
        // Album rows join author and title with " - " and show the publish time in the tag view.
        assertEquals("A - B", text(album, R.id.tv_title));
        assertEquals("2024-05-01", text(album, R.id.tv_tag));

        YinYueMVAdapter mvs = new YinYueMVAdapter();
        mvs.setLastSeeId("42", null);
        // The two artists are shown joined by a comma as "A,B". videoId 42 matches the last-seen
        // id, so the refresh marker is visible.
        View mv = bind(mvs, parent, Arrays.asList(gson.fromJson("{\"title\":\"T\",\"description\":\"D\",\"duration\":\"03:10\","
                + "\"artists\":[{\"artistName\":\"A\"},{\"artistName\":\"B\"}],\"dateCreated\":\"2024-05-02\","
                + "\"image\":\"//127.0.0.1/mv.png\",\"videoId\":42}", YinYueMV.class)));
        assertEquals(Arrays.asList("T", "D", "03:10", "A,B", "2024-05-02"), Arrays.asList(text(mv, R.id.tv_title),
                text(mv, R.id.tv_desc), text(mv, R.id.tv_time), text(mv, R.id.tv_name), text(mv, R.id.tv_date)));
        assertEquals(View.VISIBLE, mv.findViewById(R.id.txt_refresh).getVisibility());

        // KeyStore answers the compiled key for a known name and an empty string, not null, for an
        // unknown one.
        assertEquals(Keys.BUGLY_APP_ID, KeyStore.getKey(KeyStore.BUGLY_APP_ID));
        assertEquals("", KeyStore.getKey("NO_SUCH_KEY"));
    }
}
