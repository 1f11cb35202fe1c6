/*
 * Exercises PlayService through the inherited service field: queue order and wrap-around,
 * play-pause commands, media buttons and the noisy-audio broadcast, songs that cannot be prepared,
 * and taps in the app's lists. Robolectric's ShadowMediaPlayer gets a provider that records the
 * last data source asked for and refuses any source listed in unplayable, using the duration field
 * as the length of each song. assertPlays compares that recorded source with the playing song's
 * path, after putting the music.server host into any http path. song writes a tiny file in the
 * music directory so the local list can find it.
 */
package com.syradex.mp3.downloader;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syradex.mp3.downloader.activity.MainActivity;
import com.syradex.mp3.downloader.constants.Actions;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.receiver.NoisyAudioStreamReceiver;
import com.syradex.mp3.downloader.service.PlayService;
import com.syradex.mp3.downloader.utils.DbUtils;
import com.syradex.mp3.downloader.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaybackTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sources for which the provider returns no media info; the tests expect such songs to end in
     * the unable_to_play toast.
     */
    private final List<DataSource> unplayable = new ArrayList<>();
    /**
     * The most recent data source the provider was asked about, which assertPlays compares
     * against.
     */
    private DataSource source;
    /**
     * Length in ms given to each playable source. 600000 is ten minutes, so no song ends during a
     * test unless the field is lowered first.
     */
    private int duration = 600000;

    @Before
    public void media() {
        // Installed before each test. The provider keeps the source it is handed, and the duration
        // is read at that moment, so a change to duration affects only sources set afterwards.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            source = ds;
            return unplayable.contains(ds) ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
        });
    }

    @Test
    public void queuePlaysPausesStepsAndGoesRoundAtItsEnds() throws Exception {
        // updateMusicList must find exactly these three files in the local list.
        song("A - One");
        song("A - Two");
        song("A - Three");
        service.updateMusicList();
        List<Music> queue = service.getLocalMusicList();
        assertEquals(3, queue.size());
        service.setMusicList(queue);
        service.play(0);
        assertPlays(queue.get(0).getTitle());
        assertTrue(noisyRegistered());

        // Play-pause toggles playback. While paused, the noisy receiver must be unregistered, and
        // resuming registers it again.
        command(Actions.ACTION_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        assertFalse(noisyRegistered());
        command(Actions.ACTION_MEDIA_PLAY_PAUSE);
        assertPlays(queue.get(0).getTitle());
        assertTrue(noisyRegistered());

        command(Actions.ACTION_MEDIA_NEXT);
        assertPlays(queue.get(1).getTitle());
        // From position 1, the first step back goes to 0 and the second wraps to the last song,
        // position 2.
        command(Actions.ACTION_MEDIA_PREVIOUS);
        command(Actions.ACTION_MEDIA_PREVIOUS);
        assertPlays(queue.get(2).getTitle());
        assertEquals(2, service.getPlayingPosition());
        // the last song ends: the queue starts again
        duration = 1000;
        service.play(2);
        waitFor(() -> service.getPlayingPosition() == 0);
        assertPlays(queue.get(0).getTitle());
    }

    @Test
    public void mediaKeysAndNoisyAudioReachPlayService() throws Exception {
        song("A - One");
        song("A - Two");
        service.updateMusicList();
        List<Music> queue = service.getLocalMusicList();
        service.setMusicList(queue);
        String one = queue.get(0).getTitle(), two = queue.get(1).getTitle();
        // The key-down press starts no service at all, while each key-up press delivered below
        // must start exactly one command.
        app.sendBroadcast(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        deliver(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertPlays(one);
        deliver(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertPlays(two);
        deliver(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertPlays(one);
        // The noisy-audio broadcast pauses playback, and the headset hook key resumes the same
        // song.
        deliver(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(service.isPlaying());
        deliver(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        assertPlays(one);
    }

    @Test
    public void songThatCannotBePreparedShowsUnableToPlayAndTheQueueGoesOn() throws Exception {
        // An online song with only an id cannot be prepared. The broken file's source goes into
        // unplayable, so its preparation fails too.
        Music unknown = new Music();
        unknown.setType(Music.Type.ONLINE);
        unknown.setSong_id(1);
        Music broken = song("A - Broken");
        unplayable.add(DataSource.toDataSource(broken.getPath()));
        List<Music> queue = new ArrayList<>();
        queue.add(unknown);
        queue.add(broken);
        queue.add(song("A - Good"));
        service.setMusicList(queue);
        service.play(0);
        waitFor(() -> app.getString(R.string.unable_to_play).equals(ShadowToast.getTextOfLatestToast()));
        // Resetting between the two failures keeps the second wait from passing on the first
        // toast.
        ShadowToast.reset();
        service.next();
        waitFor(() -> app.getString(R.string.unable_to_play).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed preparation nothing plays, yet next still moves on to the good song.
        assertFalse(service.isPlaying());
        service.next();
        assertPlays("Good");
    }

    @Test
    public void myMusicPlaysLocalAndCollectedSongsAndMarksThePlayingOne() throws Exception {
        song("Local - Song");
        Music qq = new Music();
        qq.setSong_id(600002);
        qq.setSongmid("00L1EihJvc7t3Q");
        qq.setTitle("橘色电波");
        qq.setArtist("林雾川");
        qq.setSong_pic("http://y.gtimg.cn/music/photo_new/T002R300x300M00000cqnLGp9NjmtN.jpg");
        qq.setSong_type("qq");
        // The list must show the local file first, then the two collected songs in the order they
        // were stored, three rows in all.
        DbUtils.collect(qq);
        Music myMp3 = new Music();
        myMp3.setTitle("晚风收音机");
        myMp3.setArtist("白砚");
        myMp3.setSong_type(Music.From.MyMp3.name());
        myMp3.setPath("http://www.mymp3.cc/download/M50000gNQxrFsj3yla.mp3");
        DbUtils.collect(myMp3);
        service.updateMusicList();
        MainActivity activity = startMain();
        // Tab 7's first pager page holds the list of local and collected songs.
        Fragment myMusic = childTab(openTab(activity, 7), 0);
        ListView list = (ListView) myMusic.getView().findViewById(R.id.lv_local_music);
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertPlays("Song");
        assertTrue(list.isItemChecked(0));
        service.next();
        assertPlays("橘色电波");
        assertTrue(list.isItemChecked(1));
        service.next();
        assertPlays("晚风收音机");
        assertTrue(list.isItemChecked(2));
    }

    @Test
    public void keywordSearchPlaysTheTappedSong() throws Exception {
        Fragment online = openTab(startMain(), 6);
        Fragment search = childTab(online, 0);
        ((EditText) search.getView().findViewById(R.id.et_text)).setText("林雾川");
        search.getView().findViewById(R.id.iv_search).performClick();
        // Row 1 of the search results is tapped after the search loads.
        tapAndStep(rows(search, R.id.lv_search_music_list), 1);
    }

    @Test
    public void tikTokAndRankListsPlayTheTappedSong() throws Exception {
        MainActivity activity = startMain();
        tapAndStep(rows(openTab(activity, 4), R.id.lv_search_music_list), 0);
        tapAndStep(rows(openTab(activity, 5), R.id.lv_search_music_list), 1);
    }

    @Test
    public void todayListPlaysTheTappedSong() throws Exception {
        tapAndStep(rows(openTab(startMain(), 0), R.id.lv_music), 1);
    }

    private void tapAndStep(ListView list, int i) throws Exception {
        // Taps row i; next must then play row i + 1 and prev return to row i. So the list needs at
        // least i + 2 rows: for i = 1 that is 3.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertPlays(title(list, i));
        service.next();
        assertPlays(title(list, i + 1));
        service.prev();
        assertPlays(title(list, i));
    }

    private static String title(ListView list, int i) {
        // Builds a fresh row view from the adapter and reads its tv_title text.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    private static ListView rows(Fragment fragment, int id) throws Exception {
        ListView list = (ListView) fragment.getView().findViewById(id);
        // More than two rows means at least three, the least tapAndStep needs when it taps row 1
        // and steps on to row 2.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    private static Fragment childTab(Fragment parent, int index) throws Exception {
        ViewPager vp = (ViewPager) parent.getView().findViewById(R.id.vp);
        vp.setCurrentItem(index);
        // The test waits on the fragment instance that getItem(index) returns, until its view
        // exists.
        Fragment child = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(index);
        waitFor(() -> child.getView() != null);
        return child;
    }

    /** The song plays, from its file or through the music server. */
    private void assertPlays(String title) throws Exception {
        waitFor(() -> {
            Music music = service.getPlayingMusic();
            return service.isPlaying() && title.equals(music.getTitle()) && music.getPath() != null && source.equals(
                    DataSource.toDataSource(music.getPath().replaceFirst("^http://[^/]+", "http://" + System.getProperty("music.server"))));
        });
    }

    private Music song(String name) throws Exception {
        File file = new File(FileUtils.getMusicDir(), name + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes are enough for the file to exist. The provider never reads it, so the
            // content need not be audio.
            out.write(new byte[]{1, 2, 3});
        }
        Music music = new Music();
        music.setType(Music.Type.LOCAL);
        // The title is the text after " - ": "A - One" gives "One".
        music.setTitle(name.substring(name.indexOf(" - ") + 3));
        music.setPath(file.getPath());
        return music;
    }

    private static Intent key(int action, int code) {
        // Wraps a KeyEvent in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT, the extra that
        // media button receivers read.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }

    private boolean noisyRegistered() {
        // Looks through the receivers Robolectric records as registered on the application.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof NoisyAudioStreamReceiver) {
                return true;
            }
        }
        return false;
    }

    /** Broadcasts the intent and runs the commands its receiver starts PlayService with. */
    private void deliver(Intent broadcast) throws Exception {
        app.sendBroadcast(broadcast);
        // Idling the main looper runs the receivers first. Each service start they cause is then
        // passed to onStartCommand by hand, and exactly one must come.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        int commands = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
            commands++;
        }
        assertEquals(1, commands);
    }

    private void command(String action) throws Exception {
        PlayService.startCommand(app, action);
        // The intent that startCommand started is taken from Robolectric's record and given to
        // onStartCommand directly. The looper is idled afterwards to run any work the service
        // posted.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
