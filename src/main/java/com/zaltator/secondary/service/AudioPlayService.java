/*
 * Bound service that hands clients an AudioPlayBinder for audio playback through one AudioPlayer2
 * held in a field. The binder's play methods fetch the player from AudioPlayer2.getInstance() on
 * first use. Its query and control methods do nothing, or return false or 0, until a play call or
 * onStartCommand has set the field. onDestroy stops and releases the player and clears the field,
 * so a later play call fetches it again.
 */
package com.zaltator.secondary.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.secondary.listener.SimpleListener;
import com.zaltator.secondary.utils.AudioPlayer2;

public class AudioPlayService extends Service {

    private AudioPlayer2 player;

    @Override
    public IBinder onBind(Intent intent) {
        return new AudioPlayBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            // Cleared so that the binder's lazy checks fetch a player again instead of using the
            // released one.
            player = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (player == null) {
            player = AudioPlayer2.getInstance();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class AudioPlayBinder extends Binder {

        public void play(Uri path) {
            if (player == null) {
                player = AudioPlayer2.getInstance();
            }
            player.play(path, getBaseContext());
        }

        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        public void stop() {
            if (player != null) {
                player.stop();
            }
        }

        /**
         * The listener is dropped when no player exists yet; playWithListener passes the listener
         * together with the play call instead.
         */
        public void setListener(SimpleListener listener) {
            if (player != null) {
                player.setPlayStateChanageListener(listener);
            }
        }

        public void seekTo(int value) {
            if (player != null) {
                player.seekTo(value);
            }
        }

        public void playResource(int resourceId) {
            if (player == null) {
                player = AudioPlayer2.getInstance();
            }
            player.playFrom(resourceId, 1);
        }

        public int getDuration() {
            if (player != null) {
                return player.getDuration();
            }
            return 0;
        }

        public void playWithListener(Uri path, SimpleListener listener) {
            if (player == null) {
                player = AudioPlayer2.getInstance();
            }
            player.playWithListener(path, getBaseContext(), listener);
        }
    }
}
