/*
 * Keeps one shared link to VideoService and forwards play, pause and position calls to its binder.
 * getInstance binds and starts the service whenever no connection exists. Binding completes
 * asynchronously, so a play request made before onServiceConnected is saved in fields, flagged as
 * pending and replayed when the binder arrives. pause saves the current position before stopping.
 * release unbinds and stops the service, and after a successful unbind the next getInstance call
 * binds again.
 */
package com.zaltator.secondary.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.zaltator.secondary.listener.VideoPlayListener;
import com.zaltator.secondary.service.VideoService;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.widget.ExamSurfaceView;

import java.io.File;

public class VideoPlayHelper {
    public final String logTag = "VideoPlayHelper";

    /**
     * Created lazily in getInstance under a class-level lock with a second null check.
     */
    private static VideoPlayHelper instance =null;

    private VideoServiceConnection connection;
    private VideoService.VideoBinder service;

    private boolean pendingPlay; // 是否还有尚未播放的视频
    private ExamSurfaceView surfaceView; // 播放视频的surface控件
    private Uri videoUri;

    private int position;
    private boolean loop;
    private VideoPlayListener videoPlayListener;

    private VideoPlayHelper() {
    }

    public static VideoPlayHelper getInstance() {
        if (instance == null) {
            synchronized (VideoPlayHelper.class) {
                if (instance == null) {
                    instance = new VideoPlayHelper();
                }
            }
        }
        // Runs on every call, not only on creation, so a helper whose connection was cleared by
        // release binds again here.
        if (instance.connection == null) {
            instance.bindService();
        }
        return instance;
    }

    private void bindService() {
        Context context = ToastUtils2.getAppContext();
        Intent intent = new Intent(context, VideoService.class);
        connection = new VideoServiceConnection();
        // BIND_AUTO_CREATE creates the service if needed, and startService also starts it, so it
        // keeps running until release calls stopService.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        context.startService(intent);
        // A fresh connection starts with no queued request.
        pendingPlay = false;
    }

    public void release() {
        Context context = ToastUtils2.getAppContext();
        if (connection != null) {
            try {
                // connection is cleared only when unbinding succeeds; if unbinding throws, the
                // error is logged and the service is still stopped below.
                context.unbindService(connection);
                connection = null;
            } catch (Exception e) {
                FileLogUtils.debug(logTag, "release " + e.getMessage());
            }
        }
        context.stopService(new Intent(context, VideoService.class));
    }


    public void pause() {
        if(service != null){
            // Records where playback stood before stopping, whereas getPosition asks the binder
            // live and returns 0 when there is none.
            position = service.getCurrentPosition();
            service.stop();
        }
    }

    public int getPosition() {
        if (service != null) {
            return service.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * Plays once, without looping.
     */
    public void play(File mp4File, ExamSurfaceView surfaceView, int position, VideoPlayListener videoPlayListener) {
        play(mp4File, surfaceView, position, false, videoPlayListener);
    }

    /**
     * @param position  要播放的开始位置
     * @param loop  是否循环播放
     * @param videoPlayListener  播放状态回调监听
     */
    public void play(File mp4File, ExamSurfaceView surfaceView, int position, boolean loop, VideoPlayListener videoPlayListener) {
        try {
            // Any failure here, including from Uri.fromFile, is caught below and passed to the
            // listener's onPlayError.
            videoUri = Uri.fromFile(mp4File);
            playUri(videoUri, surfaceView, position, loop, videoPlayListener);
        } catch (Exception e) {
            FileLogUtils.debug(logTag, "playVideoUri exception," + e.getMessage());
            if (videoPlayListener != null) {
                videoPlayListener.onPlayError(videoUri, e);
            }
        }
    }

    private void playUri(final Uri uri, ExamSurfaceView surfaceView, final int position, boolean loop, VideoPlayListener videoPlayListener) {
        // Every argument is stored first so that, if no binder is available yet,
        // onServiceConnected can replay the same request.
        this.surfaceView = surfaceView;
        this.loop = loop;
        this.position = position;
        this.videoPlayListener = videoPlayListener;
        try {
            if (service != null) {
                pendingPlay = false;
                service.play(uri, surfaceView, position, loop, videoPlayListener);
            } else {
                // Only the latest request is kept; a newer play call overwrites an earlier pending
                // one.
                pendingPlay = true;
            }
        } catch (Exception e) {
            FileLogUtils.debug(logTag, "playVideoUri exception," + e.getMessage());
            if (videoPlayListener != null) {
                videoPlayListener.onPlayError(uri, e);
            }
        }
    }

    private class VideoServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder is cast to VideoBinder, so the bound service must hand back that type.
            VideoPlayHelper.this.service = (VideoService.VideoBinder) service;
            // videoUri is set only by play(File, ...), which is how a queued request is replayed
            // here.
            if (pendingPlay && videoUri != null) {
                playUri(videoUri, surfaceView, position, loop, videoPlayListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, pause does nothing, getPosition returns 0, and later play
            // calls are queued until the service connects again.
            VideoPlayHelper.this.service = null;
        }
    }
}
