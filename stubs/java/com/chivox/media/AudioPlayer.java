/*
 * Stand-in for the chivox SDK's audio player (com.chivox.media, a vendor SDK that no registry
 * serves): a small working replacement over Android's MediaPlayer, with only the members this app
 * calls. One shared player plays one file or URL at a time.
 */
package com.chivox.media;

import android.media.MediaPlayer;

public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;
    private Listener listener;

    public interface Listener {
        void onStarted(AudioPlayer player);

        void onStopped(AudioPlayer player);

        void onError(AudioPlayer player, String error);
    }

    public static AudioPlayer sharedInstance() {
        return INSTANCE;
    }

    /** Stops what is playing and plays the path or URL; the listener hears when it starts and ends. */
    public synchronized void play(String path, Listener listener) {
        cancel();
        this.listener = listener;
        MediaPlayer started = new MediaPlayer();
        player = started;
        started.setOnPreparedListener(prepared -> {
            prepared.start();
            listener.onStarted(this);
        });
        started.setOnCompletionListener(done -> finish(done, null));
        started.setOnErrorListener((failed, what, extra) -> {
            finish(failed, "MediaPlayer error " + what + "/" + extra);
            return true;
        });
        try {
            started.setDataSource(path);
            started.prepareAsync();
        } catch (Exception e) {
            finish(started, String.valueOf(e.getMessage()));
        }
    }

    /** Stops playing; the listener hears that it stopped. */
    public synchronized void cancel() {
        if (player != null) {
            finish(player, null);
        }
    }

    private synchronized void finish(MediaPlayer finished, String error) {
        if (finished != player) {
            return;
        }
        player = null;
        finished.release();
        if (error == null) {
            listener.onStopped(this);
        } else {
            listener.onError(this, error);
        }
    }
}
