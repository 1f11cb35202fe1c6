/*
 * Each broadcast this receiver gets is turned into a play/pause toggle command sent to
 * PlayService, whatever the intent carries.
 */
package com.syradex.mp3.downloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syradex.mp3.downloader.constants.Actions;
import com.syradex.mp3.downloader.service.PlayService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayService.startCommand(context, Actions.ACTION_MEDIA_PLAY_PAUSE);
    }

}
