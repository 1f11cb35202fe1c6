package com.syradex.mp3.downloader.executor;

import android.app.Activity;

import com.syradex.mp3.downloader.listener.CheckNetListener;
import com.syradex.mp3.downloader.model.Music;
import com.syradex.mp3.downloader.utils.NetworkUtils;

/**
 * Gets what a song needs before it plays, in mTotalStep counted steps; the Music is handed on
 * when the count reaches the total.
 */
public abstract class PlayMusic implements IExecutor<Music> {
    private Activity mActivity;
    protected Music music;
    private int mTotalStep;
    protected int mCounter = 0;

    public PlayMusic(Activity activity, int totalStep) {
        mActivity = activity;
        mTotalStep = totalStep;
    }

    @Override
    public void execute() {
        NetworkUtils.checkWifiAndMobile(mActivity, new CheckNetListener() {
            @Override
            public void next() {
                onPrepare();
                getPlayInfo();
            }
        });
    }

    protected abstract void getPlayInfo();

    protected void checkCounter() {
        mCounter++;
        if (mCounter == mTotalStep) {
            onExecuteSuccess(music);
        }
    }
}
