/*
 * Keeps one shared MediaPlayer and plays a URI either into an ExamSurfaceView or with no display.
 * play stops current playback and stores the surface, URI and mute flag. bindSurfaceAndSeek then
 * starts at once or waits for the surface to be created, and startPlayback resets the player and
 * prepares it synchronously, retrying on failure. PreparedListener starts playback muted at the
 * clamped position, and SeekCompleteListener re-seeks earlier until it lands within 100 ms of the
 * target, then restores volume and calls the listener's onCompletion. Fields such as seekPosition,
 * retryCount, waitingSeek and reSeekCount are shared between these callbacks and the error
 * handler.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.zaltator.secondary.listener.VideoPlayListener;
import com.zaltator.secondary.widget.ExamSurfaceView;

public class VideoPlayUtils {

    /**
     * Created lazily by getInstance; its constructor already builds the player.
     */
    private static VideoPlayUtils instance;

    private MediaPlayer mediaPlayer;
    /**
     * Cached by getDuration; getCurrentPosition returns it once the player has been released.
     */
    private int duration;//毫秒
    /**
     * Written by pausePlayback and bindSurfaceAndSeek, and read by surfaceCreated and the error
     * handler; -1000 means only attach the display and do not play.
     */
    private int seekPosition;

    private ExamSurfaceView surfaceView;

    /**
     * Extra startPlayback attempts left; each non-forced bind resets it to 5, allowing up to 6
     * tries.
     */
    private int retryCount = 5;
    VideoPlayListener playListener;
    private Uri videoUri;//刷新surface时需要重新设置
    private boolean mute;//刷新surface时需要

    private VideoPlayUtils() {
        init();
    }

    public static VideoPlayUtils getInstance() {
        if (instance == null) {
            synchronized (VideoPlayUtils.class) {
                if (instance == null) {
                    instance = new VideoPlayUtils();
                }
            }
        }
        return instance;
    }

    private void init() {
        resetState();
        createMediaPlayer();
    }

    /**
     * Listeners are registered only when a new player is made, which after release() happens
     * through play calling init.
     */
    private void createMediaPlayer() {

        if (mediaPlayer == null) {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // On MEDIA_ERROR_UNKNOWN, rebinds with force=true so the remaining retry budget is
            // kept, resuming at the last saved seekPosition. After a rebind it returns true so
            // MediaPlayer does not also call the completion listener.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int error) {

                    try {
                        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.reset();
                            }
                            // The application context is used because the caller's context is not
                            // kept.
                            bindSurfaceAndSeek(getContext(), seekPosition, mute, true);
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The player goes back to idle after completion, and the listener's onPrepared
                    // is what gets notified.
                    mediaPlayer.reset();
                    if(playListener!=null){
                        playListener.onPrepared();
                    }
                }
            });
        }
    }

    /**
     * Unlike release, this keeps the player object for reuse.
     */
    private void resetState() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        videoUri = null;
        mute = false;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return duration;
    }

    /**
     * Refreshes the cache whenever a player exists.
     */
    public int getDuration() {
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoUri = null;
        mute = false;
    }


    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Only a playing player saves its position and is stopped; an idle or paused one is left
        // as is.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                seekPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
    }


    /**
     * Sets both channels to the same level; exceptions are printed, not thrown.
     */
    final void setVolume(MediaPlayer mediaPlayer, float volume) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is stored first, a released player is recreated, and current playback is
     * stopped before the new source is loaded.
     */
    public void play(Uri uri, ExamSurfaceView examSurfaceView,
                     Context context, int currentPosition, boolean mute, VideoPlayListener listener) throws Exception {
        playListener=listener;
        if (mediaPlayer == null) {
            init();
        }
        pausePlayback();
        setSourceAndPlay(examSurfaceView, uri, context, currentPosition, mute);
    }

    private void setSourceAndPlay(ExamSurfaceView examSurfaceView, Uri uri, Context context, int currentPosition, boolean mute) throws Exception {
        surfaceView = examSurfaceView;
        videoUri = uri;
        this.mute = mute;

        bindSurfaceAndSeek(context, currentPosition, mute, false);
    }

    private void bindSurfaceAndSeek(Context context, int currentPosition, boolean mute, boolean force) throws Exception {
        // The error handler passes force=true so the retry budget it has already used up is kept.
        if (!force) {
            retryCount = 5;
        }

        // With no surface, playback is audio-only and starts at once, returning before the size
        // listener below is registered.
        if (surfaceView == null) {
            mediaPlayer.setDisplay(null);
            startPlayback(context, currentPosition, mute);
            return;

        } else {
            // Saved so a deferred start in surfaceCreated uses the latest requested position.
            seekPosition = currentPosition;
            if (!surfaceView.isSurfaceReady()) {
                // Playback waits for the surface; errors there go to onPlayError because they
                // cannot be thrown to play's caller.
                surfaceView.setmSurfaceViewStateChanageListener(new ExamSurfaceView.SurfaceStateListener() {
                    //surface创建时播放
                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        try {
                            mediaPlayer.setDisplay(surfaceHolder);
                            FileLogUtils.debug("VideoPlayUtils", "surfaceCreated mCurrPosition = " + seekPosition);
                            // -1000 表示只准备不播放
                            if (seekPosition == -1000) {
                                return;
                            }

                            startPlayback(context, seekPosition, mute);

                        } catch (Exception e) {
                            if (playListener != null) {
                                playListener.onPlayError(videoUri, e);
                            }
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        try {
                            // Only the display is detached; playback is not stopped here.
                            mediaPlayer.setDisplay(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                try {
                    // The surface already exists, so the holder is attached and playback starts
                    // now; failures are rethrown to play's caller.
                    surfaceView.requestLayout();
                    mediaPlayer.setDisplay(surfaceView.getHolder());
                    startPlayback(context, currentPosition, mute);

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        // Registered on every bind that has a surface.
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (playListener != null) {
                    playListener.onSizeChanged(width, height);
                }
            }
        });
    }

    /**
     * @param currentPosition 播放的位置
     * @param mute            是否静音
     */
    private void startPlayback(Context context, int currentPosition, boolean mute) throws Exception {
        try {
            // Stop and reset each have their own try, so one failing does not skip the other.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Arms the seek correction for the new load: the reseek counter starts over and seek
            // completions are acted on.
            reSeekCount = 1;
            waitingSeek = true;
            FileLogUtils.debug("VideoPlayUtils", "startPlay startPosition = " + currentPosition);
            mediaPlayer.setDataSource(context, videoUri);
            // prepare() blocks the calling thread, and PreparedListener is registered after it
            // returns.
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new PreparedListener(currentPosition, mute));
        } catch (Exception e) {
            e.printStackTrace();

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

            // Retries recursively; with a budget of 5 there are up to 6 attempts, and once it is
            // spent the exception is rethrown.
            if (retryCount > 0) {
                retryCount--;
                startPlayback(context, currentPosition, mute);
            } else {
                throw e;
            }
        }
    }

    /**
     * Stays true from a load until SeekCompleteListener finishes; while it is false, later seek
     * completions are ignored.
     */
    boolean waitingSeek;
    /**
     * Counts corrective re-seeks; correction stops once it passes 10.
     */
    int reSeekCount = 1;

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        final int startPosition;
        final boolean mute;

        PreparedListener(int currentPositon, boolean mute) {
            this.startPosition = currentPositon;
            this.mute = mute;
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            FileLogUtils.debug("VideoPlayUtils", "onPrepared");

            // Clamps starts past the end: duration 30000 with start 45000 gives 29000, while
            // duration 500 gives -500 and so 10.
            int playFrom = startPosition;
            //防止seek到结尾
            if (mediaPlayer.getDuration() < startPosition) {
                playFrom = mediaPlayer.getDuration() - 1000;
                if (playFrom < 0) {
                    playFrom = 10;
                }
            }

            waitingSeek = true;

            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(playFrom));
            // Muted before seeking so audio from the wrong position is not heard; volume is
            // restored in onSeekComplete.
            setVolume(mediaPlayer, 0f);
            mediaPlayer.seekTo(playFrom);

            // Playback starts right after seekTo, without waiting for the seek to complete.
            mediaPlayer.start();
            long startTimeStamp = System.currentTimeMillis();
            // Polls every 3 ms for up to 1 s until the position is at least 3 ms past playFrom or
            // playback stops, blocking the callback's thread.
            while (Math.abs(System.currentTimeMillis() - startTimeStamp) < 1000
                    && (mediaPlayer.getCurrentPosition() - playFrom) < 3
                    && mediaPlayer.isPlaying()) {
                SystemClock.sleep(3);
            }
            FileLogUtils.debug("VideoPlayUtils", "onPrepared startTimeStamp = " + startTimeStamp + " , space = " + (System.currentTimeMillis() - startTimeStamp) + " , mpCurrentPosition = " + mediaPlayer.getCurrentPosition());

            // Reports the requested startPosition, not the clamped playFrom.
            if (playListener != null && mediaPlayer.isPlaying()) {
                playListener.onBufferUpdate(mediaPlayer.getDuration(), startPosition);
            }
        }

        class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

            final int finalPosition;

            SeekCompleteListener(int finalPosition) {
                this.finalPosition = finalPosition;
            }

            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                try {
                    if (!mediaPlayer.isPlaying()) {
                        return;
                    }
                    if (!waitingSeek) {
                        return;
                    }
                    int mCurrPosition = mediaPlayer.getCurrentPosition();

                    // An overshoot of more than 100 ms moves the seek earlier by 100 ms per
                    // attempt: for a target of 20000 landing at 20350, it seeks to 19900, then
                    // 19800, for at most 10 re-seeks, each of which calls back here.
                    if (reSeekCount <= 10 && (mCurrPosition - finalPosition) > 100) {
                        //reseek
                        int pos = finalPosition - reSeekCount * 100;
                        if (pos < 0) {
                            pos = 0;
                        }
                        mediaPlayer.seekTo(pos);
                        reSeekCount++;
                        return;
                    }

                    FileLogUtils.debug("VideoPlayUtils", "onSeekComplete current = " + mCurrPosition + " , finalPosition = " + finalPosition + " , mute = " + mute + " , reSeekCount = " + reSeekCount);
                    long lastTime = System.currentTimeMillis();
                    // Polls every 10 ms for up to 1.5 s until the position reaches finalPosition.
                    while (Math.abs(System.currentTimeMillis() - lastTime) < 1500
                            && (mediaPlayer.getCurrentPosition() - finalPosition) < 0
                            && mediaPlayer.isPlaying()) {
                        SystemClock.sleep(10);
                    }
                    FileLogUtils.debug("VideoPlayUtils", "onSeekComplete lastTime = " + lastTime + " space = " + (System.currentTimeMillis() - lastTime));
                    if (!mediaPlayer.isPlaying()) {
                        return;
                    }
                    if (!mute) {
                        setVolume(mediaPlayer, 1f);
                    }

                    // onCompletion here signals that the seek has settled; waitingSeek is then
                    // cleared so later seeks are ignored.
                    if (playListener != null) {
                        playListener.onCompletion();
                    }
                    waitingSeek = false;

                } catch (Exception e) {
                    FileLogUtils.logWithStack("VideoPlayUtils", "onSeekComplete,Exception: ", e);
                }
            }
        }

    }

    /**
     * Gives the error handler a context, because none is stored from play.
     */
    private Context getContext() {
        return ToastUtils2.getAppContext();
    }


}
