/*
 * Exercises downloading, ringtone setting, collecting and the local music tabs the way a user
 * reaches them: songs are picked from the list tabs and the search tab, and each row's more menu
 * starts the action. Results are checked on Robolectric's DownloadManager, toast and dialog
 * shadows and in the music, lyric, cover and sound folders that FileUtils names. Tab positions
 * used: 0 today, 1 hot, 4 and 5 two more song lists, 6 search, 7 local. Download ids follow
 * request order from 0, which the tests rely on when they read requests back.
 */
package com.syradex.mp3.downloader;

import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syradex.mp3.downloader.activity.MainActivity;
import com.syradex.mp3.downloader.adapter.MyDownAdapter;
import com.syradex.mp3.downloader.application.AppCache;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.model.SearchMusic;
import com.syradex.mp3.downloader.model.TodayMusic;
import com.syradex.mp3.downloader.service.PlayService;
import com.syradex.mp3.downloader.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, ringtones, collecting and the two local tabs, each started from its screen. */
public class DownloadTest extends AppTestCase {

    /** The tab's list once it has rows. */
    private static ListView rows(Fragment tab, int id) throws Exception {
        // Waits for the adapter and at least one row as well as the view, because the list appears
        // before its data arrives.
        waitFor(() -> {
            ListView l = tab.getView().findViewById(id);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
        });
        return tab.getView().findViewById(id);
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row from the adapter instead of a laid-out child, so any position can be
        // used whether or not it is on screen.
        return list.getAdapter().getView(i, null, list);
    }

    /** The first row of the hot list (a RecyclerView). */
    private static View hotRow(Fragment tab) throws Exception {
        RecyclerView rv = tab.getView().findViewById(R.id.recyclerview);
        // More than one item means at least one song beyond the extra last position the hot
        // adapter reports.
        waitFor(() -> rv.getAdapter().getItemCount() > 1 && rv.findViewHolderForAdapterPosition(0) != null);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Taps the row's more button, then the given item of each menu that opens. */
    private static void menu(View row, int... items) {
        row.findViewById(R.id.iv_more).performClick();
        // Each tap may open a further dialog, and each item is taken from the newest one. For
        // example, (2, 0) picks download and then the first quality choice.
        for (int item : items) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        }
    }

    private static ListView search(MainActivity activity, String keyword) throws Exception {
        // Tab 6 is search. The keyword must match at least one song, or rows() times out.
        Fragment tab = openTab(activity, 6);
        waitFor(() -> tab.getView().findViewById(R.id.et_text) != null);
        ((EditText) tab.getView().findViewById(R.id.et_text)).setText(keyword);
        tab.getView().findViewById(R.id.iv_search).performClick();
        return rows(tab, R.id.lv_search_music_list);
    }

    private static ShadowDownloadManager downloads() {
        // This is the DownloadManager instance the app enqueues to, so its shadow sees every
        // request.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Expects a MyDownAdapter. Names use the "artist - title" form that the saved file names
        // also use.
        for (Music m : ((MyDownAdapter) list.getAdapter()).getMusics()) {
            titles.add(m.getArtist() + " - " + m.getTitle());
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The write-settings grant (Settings.System.canWrite). */
    private static void canWrite(boolean granted) {
        Context app = RuntimeEnvironment.getApplication();
        // Settings.System.canWrite reads the WRITE_SETTINGS app-op for this uid and package;
        // MODE_ERRORED makes it report false.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent completed(long id) {
        // This is the broadcast DownloadManager sends on completion, carrying the id the app
        // matches against its own download list.
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }

    @Test
    public void searchMenuDownloadsAndCompletionUpdatesBothLocalTabs() throws Exception {
        MainActivity activity = startMain();
        ListView list = search(activity, "林雾川");
        SearchMusic.Song song = (SearchMusic.Song) list.getAdapter().getItem(0);
        String name = song.getArtistname() + " - " + song.getSongname();
        // Item 2 of a song row's menu is download, and it toasts the now-downloading message.
        menu(row(list, 0), 2);

        assertEquals(activity.getString(R.string.now_download, song.getSongname()), toast());
        // The shadow numbers requests from 0, so the newest id is the request count minus one.
        long id = downloads().getRequestCount() - 1;
        DownloadManager.Request request = downloads().getRequest(id);
        // The mp3 is saved as "artist - title.mp3" in the music folder and fetched from the local
        // test server.
        assertEquals(Uri.fromFile(new File(FileUtils.getMusicDir(), name + ".mp3")), shadowOf(request).getDestination());
        assertEquals("127.0.0.1", shadowOf(request).getUri().getHost());
        // The app records id to song name, so the completion broadcast can be matched and the song
        // named in the success toast.
        assertEquals(song.getSongname(), AppCache.getDownloadList().get(id));
        // The lyric and cover are fetched alongside the mp3 and stored under the same base name.
        waitFor(() -> new File(FileUtils.getLrcDir(), name + ".lrc").length() > 0
                && new File(FileUtils.getAlbumDir(), name + ".png").length() > 0);

        Fragment local = openTab(activity, 7);
        waitFor(() -> local.getView().findViewById(R.id.lv_down) != null);
        ListView myMusic = local.getView().findViewById(R.id.lv_local_music);
        ListView myDownloads = local.getView().findViewById(R.id.lv_down);
        // The shadow never writes the file, so the mp3 is created by hand; the local lists only
        // show files that exist.
        assertTrue(new File(FileUtils.getMusicDir(), name + ".mp3").createNewFile());
        // Another app's download is ignored.
        activity.sendBroadcast(completed(id + 1));
        // Gives the unrelated broadcast time to be handled, then checks that nothing changed: the
        // last toast is still the start message and the song is not listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.now_download, song.getSongname()), toast());
        assertFalse(titles(myMusic).contains(name));

        // The real id adds the file to both local lists and replaces the toast with the success
        // message.
        activity.sendBroadcast(completed(id));
        waitFor(() -> titles(myMusic).contains(name) && titles(myDownloads).contains(name));
        assertEquals(activity.getString(R.string.download_success, song.getSongname()), toast());
    }

    @Test
    public void everyListMenuDownloadsIntoTheMusicFolder() throws Exception {
        MainActivity activity = startMain();
        List<String> names = new ArrayList<>();
        ListView today = rows(openTab(activity, 0), R.id.lv_music);
        TodayMusic todaySong = (TodayMusic) today.getAdapter().getItem(0);
        names.add(todaySong.getAuthor() + " - " + todaySong.getTitle());
        // Item 2 downloads from the today list as well; the wait checks the first request before
        // moving on.
        menu(row(today, 0), 2);
        waitFor(() -> downloads().getRequestCount() == 1);
        assertEquals(activity.getString(R.string.now_download, todaySong.getTitle()), toast());
        // Today's songs fetch their lyric and cover by song_id too.
        waitFor(() -> new File(FileUtils.getLrcDir(), names.get(0) + ".lrc").length() > 0
                && new File(FileUtils.getAlbumDir(), names.get(0) + ".png").length() > 0);

        // The name is taken from the hot row's artist and title views, since the test reads no
        // model object for that list.
        View hot = hotRow(openTab(activity, 1));
        names.add(text(hot, R.id.tv_personName) + " - " + text(hot, R.id.tv_title));
        menu(hot, 2);

        ListView tiktok = rows(openTab(activity, 4), R.id.lv_search_music_list);
        SearchMusic.Song song = (SearchMusic.Song) tiktok.getAdapter().getItem(0);
        names.add(song.getArtistname() + " - " + song.getSongname());
        // This list's download opens a quality menu. Choice 0 is a standard download whose URL
        // path is built from the song's songmid with an M500 prefix; it is the third request, id
        // 2.
        menu(row(tiktok, 0), 2, 0);
        assertTrue(shadowOf(downloads().getRequest(2)).getUri().getPath().endsWith("/M500" + song.getSongmid() + ".mp3"));
        // High quality is for the pro app only: its store page opens instead.
        menu(row(tiktok, 0), 2, 1);
        assertEquals(Uri.parse("market://details?id=com.syradex.mp3.downloader.pro_2"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        ListView rank = rows(openTab(activity, 5), R.id.lv_search_music_list);
        song = (SearchMusic.Song) rank.getAdapter().getItem(0);
        names.add(song.getArtistname() + " - " + song.getSongname());
        menu(row(rank, 0), 2);

        // One request per list: the high-quality choice starts none, so there are four, in the
        // order made.
        assertEquals(4, downloads().getRequestCount());
        // Every list saves its file as "artist - title.mp3" in the music folder.
        for (int i = 0; i < 4; i++) {
            assertEquals(Uri.fromFile(new File(FileUtils.getMusicDir(), names.get(i) + ".mp3")),
                    shadowOf(downloads().getRequest(i)).getDestination());
        }
    }

    @Test
    public void menusOfAnAlreadyDownloadedSong() throws Exception {
        MainActivity activity = startMain();
        ListView today = rows(openTab(activity, 0), R.id.lv_music);
        TodayMusic todaySong = (TodayMusic) today.getAdapter().getItem(0);
        // An mp3 of the same name in the music folder marks the song as already downloaded.
        assertTrue(new File(FileUtils.getMusicDir(), todaySong.getAuthor() + " - " + todaySong.getTitle() + ".mp3").createNewFile());
        row(today, 0).findViewById(R.id.iv_more).performClick();
        // Collect and ringtone only.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

        View hot = hotRow(openTab(activity, 1));
        // The hot menu still offers download for such a song, but it refuses with a toast and
        // enqueues nothing.
        new File(FileUtils.getMusicDir(), text(hot, R.id.tv_personName) + " - " + text(hot, R.id.tv_title) + ".mp3").createNewFile();
        menu(hot, 2);
        assertEquals(activity.getString(R.string.unable_to_download), toast());
        assertEquals(0, downloads().getRequestCount());
    }

    /** Picks "Set as ringtone" in the row's menu: the sound folder then holds only the new ringtone. */
    private static void setsRingtone(View row) throws Exception {
        // The file named old must be gone afterwards, which shows that the folder is cleared
        // before the new ringtone is saved.
        assertTrue(new File(FileUtils.getSoundDir(), "old").createNewFile());
        menu(row, 1);
        // Setting a ringtone shows a progress dialog that reaches 100 and closes when done.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        File[] files = new File(FileUtils.getSoundDir()).listFiles();
        assertEquals(1, files.length);
        assertEquals(100, progress.getProgress());
        // The system default ringtone must point at the one saved file.
        assertEquals(Uri.fromFile(files[0]),
                RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void everyMenuSetsTheRingtone() throws Exception {
        // The write-settings grant is on, so each of the five menus goes straight to setting the
        // ringtone.
        canWrite(true);
        MainActivity activity = startMain();
        setsRingtone(row(rows(openTab(activity, 0), R.id.lv_music), 0));
        setsRingtone(hotRow(openTab(activity, 1)));
        setsRingtone(row(rows(openTab(activity, 4), R.id.lv_search_music_list), 0));
        setsRingtone(row(rows(openTab(activity, 5), R.id.lv_search_music_list), 0));
        setsRingtone(row(search(activity, "林雾川"), 0));
    }

    @Test
    public void ringtoneWithoutTheGrantOrWhenTheDownloadFails() throws Exception {
        // Without the grant, the app opens the system write-settings page for its own package,
        // starts no progress dialog and leaves the sound folder untouched.
        canWrite(false);
        MainActivity activity = startMain();
        View row = row(rows(openTab(activity, 4), R.id.lv_search_music_list), 0);
        File old = new File(FileUtils.getSoundDir(), "old");
        assertTrue(old.createNewFile());
        menu(row, 1);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.getDataString());
        assertTrue(old.exists());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        canWrite(true);
        // Nothing answers on port 1, so the ringtone download fails; the app must toast its
        // failure message and close its progress dialog.
        System.setProperty("music.server", "127.0.0.1:1");
        menu(row, 1);
        waitFor(() -> "设置失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void collectedSongsAreListedInMyMusicWithTheLocalOnes() throws Exception {
        assertTrue(new File(FileUtils.getMusicDir(), "Local - Song.mp3").createNewFile());
        // A new PlayService is built once the local file exists, since the one from setUpApp was
        // created before it.
        service = Robolectric.buildService(PlayService.class).create().get();
        MainActivity activity = startMain();
        List<String> names = new ArrayList<>();
        names.add("Local - Song");
        ListView today = rows(openTab(activity, 0), R.id.lv_music);
        TodayMusic todaySong = (TodayMusic) today.getAdapter().getItem(0);
        names.add(todaySong.getAuthor() + " - " + todaySong.getTitle());
        // Item 0 collects the song into the database that setUpApp empties before each test.
        menu(row(today, 0), 0);
        assertEquals("Collected: " + todaySong.getTitle(), toast());
        // Two song lists and one search each collect their first row, adding one name per list.
        for (ListView list : new ListView[] {rows(openTab(activity, 4), R.id.lv_search_music_list),
                rows(openTab(activity, 5), R.id.lv_search_music_list), search(activity, "白砚")}) {
            SearchMusic.Song song = (SearchMusic.Song) list.getAdapter().getItem(0);
            names.add(song.getArtistname() + " - " + song.getSongname());
            menu(row(list, 0), 0);
            assertEquals("Collected: " + song.getSongname(), toast());
        }
        Fragment local = openTab(activity, 7);
        // containsAll allows any order and other entries; the local list must show the file-only
        // song and every collected one.
        waitFor(() -> local.getView().findViewById(R.id.lv_local_music) != null
                && titles((ListView) local.getView().findViewById(R.id.lv_local_music)).containsAll(names));
    }

    @Test
    public void myDownloadsPlaysDeletesAndRebuilds() throws Exception {
        // Every source reports 3000 ms with no preparation delay, which is enough for isPlaying to
        // be seen.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File one = new File(FileUtils.getMusicDir(), "A - One.mp3");
        File two = new File(FileUtils.getMusicDir(), "B - Two.mp3");
        // Only B has a lyric and a cover, so deleting B must remove all three of its files.
        File lrc = new File(FileUtils.getLrcDir(), FileUtils.getLrcFileName("B", "Two"));
        File cover = new File(FileUtils.getAlbumDir(), FileUtils.getAlbumFileName("B", "Two"));
        assertTrue(one.createNewFile() && two.createNewFile() && lrc.createNewFile() && cover.createNewFile());
        MainActivity activity = startMain();
        ListView list = rows(openTab(activity, 7), R.id.lv_down);
        assertEquals(2, list.getCount());
        // The list's order is not fixed by the test, so A's position is looked up and B is the
        // other of the two.
        int a = titles(list).indexOf("A - One");
        int b = 1 - a;
        assertEquals("B - Two", titles(list).get(b));

        // Clicking a downloaded song plays it from its file, at the same position in the service's
        // queue as in the list.
        list.performItemClick(row(list, b), b, b);
        waitFor(() -> service.isPlaying() && two.getPath().equals(service.getPlayingMusic().getPath()));
        assertEquals(b, service.getPlayingPosition());
        // A's file is deleted behind the list, so its click must toast a missing-file message
        // instead of playing.
        assertTrue(one.delete());
        list.performItemClick(row(list, a), a, a);
        assertEquals("mp3文件不存在", toast());

        // Item 0 of this menu deletes, behind a confirm dialog whose positive button carries out
        // the delete.
        menu(row(list, b), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the mp3, lyric and cover files and the row.
        assertFalse(two.exists() || lrc.exists() || cover.exists());
        assertEquals(Collections.singletonList("A - One"), titles(list));

        // Four.mp3 has no " - " separator, so after the refresh broadcast the list rebuilt from
        // the folder holds only C - Three; A was deleted earlier.
        assertTrue(new File(FileUtils.getMusicDir(), "C - Three.mp3").createNewFile());
        assertTrue(new File(FileUtils.getMusicDir(), "Four.mp3").createNewFile());
        activity.sendBroadcast(new Intent("intent.refresh"));
        waitFor(() -> titles(list).equals(Collections.singletonList("C - Three")));
    }
}
