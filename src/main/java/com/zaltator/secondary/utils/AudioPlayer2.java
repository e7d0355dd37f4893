/*
 * Plays one audio Uri at a time through a single shared MediaPlayer, building a new player for
 * each new source. playWithListener releases the old player and prepares the new one
 * asynchronously; the prepared callback starts playback, while the calling thread polls the
 * prepared flag for up to about 400 ms. playFrom either resumes the current player at a position
 * or rebuilds it from the Uri and Context kept by the last playWithListener call. The state field,
 * the prepared flag and the listener are shared by these paths and by the player callbacks, and
 * stop() releases the player only while it is prepared and playing.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.SystemClock;

import com.zaltator.secondary.listener.SimpleListener;

import java.io.IOException;

// 音频播放工具类
public class AudioPlayer2 {
    private MediaPlayer player;
    private static AudioPlayer2 instance;
    private Uri uri;
    private Context context;

    /**
     * Compared against the STATE_ constants; the prepared callbacks start playback only while it
     * still equals STATE_PREPARED.
     */
    private int state;
    /**
     * Set by the prepared callback and cleared when stop() releases the player; stop() and the
     * wait loops both read it.
     */
    private boolean prepared;
    /**
     * Counts 100 ms sleeps in the wait loops and is reset to 0 before each wait.
     */
    private int retryCount = 0;

    private SimpleListener listener;

    private AudioPlayer2() {
        initPlayer();
    }

    public void setPlayStateChanageListener(SimpleListener listener) {
        this.listener = listener;
    }

    /**
     * Lazily created once; the constructor already builds a MediaPlayer, so a player exists before
     * any play call.
     */
    public static AudioPlayer2 getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer2.class) {
                if (instance == null) {
                    instance = new AudioPlayer2();
                }
            }
        }
        return instance;
    }

    /**
     * Both callers that replace an existing player release it before calling this.
     */
    private void initPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Completion is reported through listener.onStart() and leaves state at
                // STATE_STOP.
                if (listener != null)
                    listener.onStart();
                state = STATE_STOP;
            }	 
        });
        state = STATE_IDLE;
    }

    /**
     * Passing a null listener replaces any listener set earlier through
     * setPlayStateChanageListener.
     */
    public void play(Uri uri, Context context) {
        playWithListener(uri, context, null);
    }

    public void stop() {
        try {
            // A player that is prepared but paused or finished is kept; only a playing one is
            // released here.
            if (player != null && prepared) {
                if (isPlaying()) {
                    player.release();
                    player = null;
                    prepared = false;
                }
            }
        } catch (Exception e) {
            // If release throws, it is tried once more and the reference is dropped either way, so
            // the next play builds a new player.
            e.printStackTrace();
            try {
                if (player != null) {
                    player.release();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            player = null;
            prepared = false;
        }
        // The state change and the onEnd notification happen on every call, even when nothing was
        // released; listener exceptions are swallowed.
        state = STATE_PAUSE;
        if (listener != null) {
            try {
                listener.onEnd();
            } catch (Exception e) {

            }
        }
    }

    public boolean isPlaying() {
        // Also false while an asynchronous prepare is pending and after release(), since those two
        // states share one value; any exception from the player also gives false.
        if (player == null
                || state == STATE_CLOSE || state == STATE_PREPARED) {
            return false;
        }
        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * using this method when you wanna play the audio from the specific point
     *
     * @param pos the audio play from @pos
     */
    public void playFrom(int pos, int pauseTime) {
        // prepared is cleared first and, on the resume path, set back to true only when a listener
        // is present, which decides whether stop() can release the player later.
        prepared = false;
        // A non-negative pauseTime resumes the existing player in place, e.g. playFrom(5000, 0)
        // seeks to 5 s and starts; -1 or a missing player rebuilds it instead.
        if (player != null && pauseTime > -1) {
            player.seekTo(pos);
            player.start();
            if (listener != null) {
                listener.onPause();
                prepared = true;
            }
        } else {
            try {
                retryCount = 0;
                if (player != null) {
                    player.release();
                }
                initPlayer();

                // Uses the uri and context from the last playWithListener; after release() the
                // context field is null, and any exception here is only printed.
                player.setDataSource(context, uri);
                player.prepareAsync();
                state = STATE_PREPARED;

                player.setOnPreparedListener(new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // Skips the start if stop() or completion changed the state before
                        // preparation finished.
                        if (state != STATE_PREPARED) {
                            return;
                        }
                        prepared = true;
                        state = STATE_START;

                        AudioPlayer2.this.player.seekTo(pos);
                        AudioPlayer2.this.player.start();
                        if (listener != null) {
                            listener.onPause();
                        }
                    }
                });
                // Blocks the caller for at most four 100 ms sleeps, leaving early once onPrepared
                // sets prepared.
                while (!prepared && retryCount < 4) {
                    SystemClock.sleep(100);
                    retryCount++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(int pos) {
        try {
            if (player != null) {
                // Clamps into 0..duration; e.g. for a 30000 ms track, 45000 becomes 30000 and -5
                // becomes 0.
                if (pos < 0)
                    pos = 0;
                else if (pos > getDuration())
                    pos = getDuration();
                player.seekTo(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDuration() {
        // -1 means there is no player or the query failed.
        int duration = -1;
        try {
            if (player != null)
                duration = player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Also drops the listener and context, so playFrom cannot rebuild until playWithListener runs
     * again.
     */
    public void release() {
        if (player != null) {
            player.release();
        }
        player = null;
        context = null;
        listener = null;
        state = STATE_CLOSE;
    }

    public void playWithListener(Uri uri, Context context, final SimpleListener listener) {
        try {
            retryCount = 0;
            // release() clears the old listener before the new one is stored on the next line.
            release();
            this.listener = listener;
            initPlayer();

            this.uri = uri;
            this.context = context;
            player.setDataSource(context, uri);
            prepared = false;
            player.prepareAsync();
            // Set after prepareAsync; the callback below starts playback only if this value is
            // unchanged.
            state = STATE_PREPARED;

            player.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(final MediaPlayer player) {
                    if (state != STATE_PREPARED) {
                        return;
                    }
                    prepared = true;
                    state = STATE_START;
                    try {
                        player.start();
                        if (listener != null) {
                            // A successful start is reported via onStop() on the listener passed
                            // to this call.
                            listener.onStop();
                        }
                    } catch (Exception e) {
                        if (AudioPlayer2.this.listener != null) {
                            // A failed start, like an IOException from setDataSource below, is
                            // reported as onRangeChanged(0, 0).
                            AudioPlayer2.this.listener.onRangeChanged(0, 0);
                        }
                        e.printStackTrace();
                    }
                }
            });
            while (!prepared && retryCount < 4) {
                SystemClock.sleep(100);
                retryCount++;
            }

        } catch (IOException e) {
            // Only IOException is handled here; other exceptions from setDataSource or
            // prepareAsync reach the caller.
            if (AudioPlayer2.this.listener != null) {
                AudioPlayer2.this.listener.onRangeChanged(0, 0);
            }
            e.printStackTrace();
        }
    }

    /***
     * 已经释放
     **/
    private static final int STATE_CLOSE = 6;
    /*** 已初始化 **/
    private static final int STATE_IDLE = 1;
    /*** 正在启动播放准备（与 STATE_CLOSE 取值相同） **/
    private static final int STATE_PREPARED = 6;
    /***
     * 播放中
     **/
    private static final int STATE_START = 4;
    /*** 已停止 **/
    private static final int STATE_PAUSE = 2;
    /*** 播放结束 **/
    private static final int STATE_STOP = 5;
}
