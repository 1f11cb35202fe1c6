/*
 * Keeps a queue of songs and one MediaPlayer, and plays the songs in turn, wrapping at both ends.
 * play(Music) records the song as current, then either calls start at once for local songs and
 * songs that already have a path, or calls it only after a loader succeeds. start prepares the
 * player asynchronously, onPrepared calls resume, and onCompletion moves on to the next song.
 * Media-key commands arrive through onStartCommand, and screens reach the instance that onCreate
 * stores in AppCache. Queue, position and player are used on the main thread, so setMusicList and
 * play(int) hand their work to the main-looper handler.
 */
package com.syradex.mp3.downloader.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.syradex.mp3.downloader.R;
import com.syradex.mp3.downloader.application.AppCache;
import com.syradex.mp3.downloader.constants.Actions;
import com.syradex.mp3.downloader.executor.PlayListMyMusic;
import com.syradex.mp3.downloader.executor.PlayListQQMusic;
import com.syradex.mp3.downloader.http.HttpCallback;
import com.syradex.mp3.downloader.http.HttpClient;
import com.syradex.mp3.downloader.http.HttpInterceptor;
import com.syradex.mp3.downloader.listener.PrepareMusicListener;
import com.syradex.mp3.downloader.model.DownloadInfo;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.receiver.NoisyAudioStreamReceiver;
import com.syradex.mp3.downloader.receiver.RemoteControlReceiver;
import com.syradex.mp3.downloader.utils.MusicUtils;
import com.syradex.mp3.downloader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the queue that a screen hands over with setMusicList. Each song first gets what it lacks
 * (QQ and MyMp3 songs through their executors, songs known by song_id only through their download
 * info); local files play at once. Queue and player are used on the main thread.
 */
public class PlayService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * onChange fires from start once preparation has begun, before sound plays. DbUtils.collect
     * fires onMusicListUpdate.
     */
    public interface OnPlayEventListener {
        /** The playing song changed. */
        void onChange(Music music);

        void onMusicListUpdate();
    }

    /**
     * Changed only inside runnables on the main thread. Because the handler runs posts in order, a
     * setMusicList posted before play(int) is applied first.
     */
    private final List<Music> mMusicList = new ArrayList<>();
    /**
     * The scanned local songs, replaced whole by updateMusicList and separate from the play queue.
     */
    private List<Music> mLocalMusicList = new ArrayList<>();
    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NoisyAudioStreamReceiver mNoisyReceiver = new NoisyAudioStreamReceiver();
    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiver;
    private OnPlayEventListener mListener;
    /**
     * The song most recently asked to play. start compares against it to drop results that arrive
     * late for an earlier choice.
     */
    private Music mPlayingMusic;
    /**
     * -1 means nothing has played yet. next from -1 plays index 0, and playPause starts at 0.
     */
    private int mPlayingPosition = -1;
    /**
     * True only between pause and resume, so playPause can tell a paused song from a player that
     * never started.
     */
    private boolean isPausing;
    /**
     * Tracks the noisy receiver so it is registered once and unregistered only when registered;
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean isNoisyRegistered;

    /**
     * Lets receivers and other components send the media actions that onStartCommand handles.
     */
    public static void startCommand(Context context, String action) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        // Scans the music folder once when the service is created.
        updateMusicList();
        // Makes this instance reachable by DbUtils and others; onDestroy clears it again.
        AppCache.setPlayService(this);
        // Media keys reach RemoteControlReceiver only while it is the registered media-button receiver.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mMediaButtonReceiver = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder with no methods of its own; callers use the AppCache instance instead.
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action falls through and does nothing.
        String action = intent == null ? null : intent.getAction();
        if (Actions.ACTION_MEDIA_PLAY_PAUSE.equals(action)) {
            playPause();
        } else if (Actions.ACTION_MEDIA_NEXT.equals(action)) {
            next();
        } else if (Actions.ACTION_MEDIA_PREVIOUS.equals(action)) {
            prev();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Replaces the queue: at once on the main thread, so that play(Music) finds the song in it;
     * called off the main thread, before the play(int) that follows.
     */
    public void setMusicList(List<Music> musics) {
        // Copied first, so later changes to the caller's list do not reach the queue.
        final List<Music> copy = new ArrayList<>(musics);
        Runnable replace = new Runnable() {
            @Override
            public void run() {
                mMusicList.clear();
                mMusicList.addAll(copy);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replace.run();
        } else {
            mHandler.post(replace);
        }
    }

    /**
     * Plays the queue's song at position; past either end it goes round. May be called off the
     * main thread.
     */
    public void play(final int position) {
        // Posted even when already on the main thread, so it runs after any queue replacement
        // posted earlier.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMusicList.isEmpty()) {
                    return;
                }
                // Adding the size before the modulo keeps the index non-negative: with 5 songs, 5
                // becomes 0 and -1 becomes 4.
                mPlayingPosition = (position + mMusicList.size()) % mMusicList.size();
                play(mMusicList.get(mPlayingPosition));
            }
        });
    }

    /**
     * Must run on the main thread because it reads the queue directly, as play(int) does when it
     * calls this method.
     */
    public void play(final Music music) {
        mPlayingMusic = music;
        // A song handed on by itself takes its place in the queue when the queue holds its path.
        for (int i = 0; music.getPath() != null && i < mMusicList.size(); i++) {
            if (music.getPath().equals(mMusicList.get(i).getPath())) {
                mPlayingPosition = i;
                break;
            }
        }
        // onSuccess starts the original music object, so start's identity check drops a result if
        // another song was chosen meanwhile.
        PrepareMusicListener listener = new PrepareMusicListener() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onSuccess(Music prepared) {
                start(music);
            }

            @Override
            public void onFail() {
                ToastUtils.show(R.string.unable_to_play);
            }
        };
        // Checked in order: local files, then QQ songs and then MyMp3 songs by enum or stored
        // song_type, then pathless songs by song_id. Any other song with a path streams directly.
        String songType = music.getSong_type();
        if (music.getType() == Music.Type.LOCAL) {
            start(music);
        } else if (music.getFrom() == Music.From.QQ || "qq".equals(songType)) {
            new PlayListQQMusic(music, listener).execute();
        } else if (music.getFrom() == Music.From.MyMp3 || Music.From.MyMp3.name().equals(songType)) {
            new PlayListMyMusic(music, listener).execute();
        } else if (TextUtils.isEmpty(music.getPath())) {
            getDownloadInfo(music, listener);
        } else {
            start(music);
        }
    }

    private void getDownloadInfo(final Music music, final PrepareMusicListener listener) {
        HttpClient.getMusicDownloadInfo(String.valueOf(music.getSong_id()), new HttpCallback<DownloadInfo>() {
            @Override
            public void onSuccess(DownloadInfo info) {
                // A reply without bitrate counts as a failure, which shows the unable-to-play
                // toast.
                if (info == null || info.getBitrate() == null) {
                    onFail(null);
                    return;
                }
                music.setPath(info.getBitrate().getFile_link());
                music.setDuration(info.getBitrate().getFile_duration() * 1000);
                // songinfo is optional; without it the cover stays unchanged.
                if (info.getSonginfo() != null) {
                    music.setSong_pic(info.getSonginfo().getPic_radio());
                }
                listener.onSuccess(music);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail();
            }
        });
    }

    /**
     * Starts the prepared song unless another one was chosen meanwhile.
     */
    private void start(Music music) {
        if (music != mPlayingMusic) {
            return;
        }
        try {
            // A reused MediaPlayer must be reset before it accepts a new data source.
            mPlayer.reset();
            // A local file path does not parse as an http URL, so redirect returns it unchanged;
            // only links go to music.server.
            mPlayer.setDataSource(HttpInterceptor.redirect(music.getPath()));
            // Returns at once; playback begins in onPrepared.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            ToastUtils.show(R.string.unable_to_play);
            return;
        }
        if (mListener != null) {
            mListener.onChange(music);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of the queue, play(int) wraps round to the first song.
        next();
    }

    public void playPause() {
        if (mPlayer.isPlaying()) {
            pause();
        } else if (isPausing) {
            resume();
        } else {
            // Covers a player that never started or has stopped: it plays the current position, or
            // index 0 when that is -1.
            play(Math.max(mPlayingPosition, 0));
        }
    }

    private void resume() {
        mPlayer.start();
        isPausing = false;
        if (!isNoisyRegistered) {
            // Listens for ACTION_AUDIO_BECOMING_NOISY only while playing.
            registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            isNoisyRegistered = true;
        }
    }

    public void pause() {
        // Does nothing when not playing, so onDestroy can call it in any state.
        if (!mPlayer.isPlaying()) {
            return;
        }
        mPlayer.pause();
        isPausing = true;
        if (isNoisyRegistered) {
            unregisterReceiver(mNoisyReceiver);
            isNoisyRegistered = false;
        }
    }

    public void next() {
        // Goes through play(int), which wraps past the end of the queue.
        play(mPlayingPosition + 1);
    }

    public void prev() {
        play(mPlayingPosition - 1);
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public Music getPlayingMusic() {
        return mPlayingMusic;
    }

    public int getPlayingPosition() {
        return mPlayingPosition;
    }

    /**
     * Rescans the music folder for local songs; may run off the main thread.
     */
    public void updateMusicList() {
        // Scans files, so calling this from a background thread keeps disk work off the main
        // thread.
        mLocalMusicList = MusicUtils.scanMusic();
    }

    public List<Music> getLocalMusicList() {
        return mLocalMusicList;
    }

    public void setOnPlayEventListener(OnPlayEventListener listener) {
        mListener = listener;
    }

    public OnPlayEventListener getOnPlayEventListener() {
        return mListener;
    }

    @Override
    public void onDestroy() {
        // Pausing first unregisters the noisy receiver before the player is released; after
        // release, no other call may be made on mPlayer.
        pause();
        mPlayer.release();
        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
        AppCache.setPlayService(null);
        super.onDestroy();
    }
}
