/*
 * Bound service that exposes a VideoPlayUtils player through VideoBinder, which plays a URI onto
 * an ExamSurfaceView from a start position, reports position and duration, and pauses. The player
 * is fetched in onCreate, which Android runs before onBind, so the binder methods use it without
 * null checks.
 */
package com.zaltator.secondary.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.secondary.listener.VideoPlayListener;
import com.zaltator.secondary.utils.VideoPlayUtils;
import com.zaltator.secondary.widget.ExamSurfaceView;

public class VideoService extends Service {

    private VideoPlayUtils player;

    @Override
    public IBinder onBind(Intent intent) {
        return new VideoBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (player == null) {
            player = VideoPlayUtils.getInstance();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    public class VideoBinder extends Binder {

        public void play(Uri path, ExamSurfaceView surfaceView, int start, boolean showError, VideoPlayListener listener) throws Exception {
            player.play(path, surfaceView, getBaseContext(), start, showError, listener);
        }

        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        /**
         * This only pauses playback; the player is released only in onDestroy.
         */
        public void stop() {
            player.pausePlayback();
        }

        public int getDuration() {
            return player.getDuration();
        }
    }
}
