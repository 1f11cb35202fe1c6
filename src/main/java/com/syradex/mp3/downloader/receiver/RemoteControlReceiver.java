package com.syradex.mp3.downloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.syradex.mp3.downloader.constants.Actions;
import com.syradex.mp3.downloader.service.PlayService;

/**
 * Translates media-button key events into PlayService commands. It acts only on key release,
 * mapping hook and play/pause keys to a toggle and the next and previous keys to skip commands.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each button press delivers both a down and an up event, so filtering to ACTION_UP runs a
        // command once per press. A missing key event is ignored.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        switch (keyEvent.getKeyCode()) {
            // The headset hook, play, pause and play/pause keys all fall through to the same
            // toggle, so play and pause do not force a specific state.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                PlayService.startCommand(context, Actions.ACTION_MEDIA_PLAY_PAUSE);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlayService.startCommand(context, Actions.ACTION_MEDIA_NEXT);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlayService.startCommand(context, Actions.ACTION_MEDIA_PREVIOUS);
                break;
            // Any other key code is ignored.
            default:
                break;
        }
    }

}
