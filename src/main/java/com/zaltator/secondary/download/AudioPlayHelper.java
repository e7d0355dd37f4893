/*
 * Wraps a bound AudioPlayService to play local files and URIs through one shared instance.
 * Creating it binds and starts the service through the app context. Until onServiceConnected
 * delivers the binder, file playback and continuePlay are recorded in pendingAction and replayed
 * when the connection arrives. URI playback, pause and seekTo do nothing while unconnected.
 * release unbinds, stops the service and drops the instance, so the next getInstance binds again.
 * checkRecordExpired probes a recording URL on a pool thread and posts an event on a 404.
 */
package com.zaltator.secondary.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.zaltator.secondary.listener.SimpleListener;
import com.zaltator.secondary.model.event.RecordExpiredEvent;
import com.zaltator.secondary.service.AudioPlayService;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.ThreadPoolManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

public class AudioPlayHelper {
    // 音频播放Helper类
    public final String TAG = "AudioPlayHelper";
    private AudioPlayConnection connection;
    private File audioFile;
    private SimpleListener listener;
    public static AudioPlayHelper instance;
    /**
     * -1 means nothing is pending, 1 means play audioFile (with listener if one is set), and 2
     * means continuePlay. Only the latest request is kept.
     */
    private int pendingAction = -1;

    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected; null means
     * not connected.
     */
    public AudioPlayService.AudioPlayBinder playService;

    private AudioPlayHelper() {
        bindPlayService();
    }

    public boolean isPlaying() {
        if (playService!=null) {
            return this.playService.isPlaying();
        }
        return false;
    }

    /**
     * release方法用来解绑音频播放服务
     */
    public void release() {
        Context application = ToastUtils2.getAppContext();
        if(connection != null) {
            try {
                // A failure to unbind is only logged, and the service is stopped in either case.
                application.unbindService(connection);
                connection = null;
            } catch (Exception e) {
                FileLogUtils.logWithStack(TAG,"release", e);
            }
        }
        application.stopService(new Intent(application, AudioPlayService.class));
        // After this, getInstance builds a new helper that binds to the service again.
        instance = null;
    }

    public void pause() {
        if(playService != null) {
            playService.stop();
        }
    }

    /**
     * 音频播放工具类单例对象的构造获取方法（单例模式）
     */
    public static AudioPlayHelper getInstance() {
        if(instance == null) {
            synchronized(AudioPlayHelper.class) {
                if(instance == null) {
                    instance = new AudioPlayHelper();
                }
            }
        }

        return instance;
    }

    public int getDuration() {
        if(this.playService != null) {
            return this.playService.getDuration();
        }
        return 5;
    }

    public void playFile(File audioFile) {
        this.audioFile = audioFile;
        if (playService!=null) {
            playCurrentFile();
        }
        else {
            // Only the file is remembered. The listener field keeps whatever an earlier
            // playFileWithListener set, and onServiceConnected passes that listener on if it is
            // not null.
            pendingAction = 1;
        }
    }

    public void playFileWithListener(File audioFile,SimpleListener listener) {
        this.audioFile = audioFile;
        this.listener = listener;
        if (playService!=null) {
            playCurrentWithListener(listener);
        }
        else {
            pendingAction = 1;
        }
    }

    public void playUri(Uri audioUri) {
        this.playUriWithListener(audioUri,null);
    }

    /**
     * 播放传入的音频路径
     * @param audioUri 需要播放的音频路径
     */
    public void playUriWithListener(Uri audioUri, SimpleListener listener) {
        // Unlike file playback, there is no deferred path: with no connection the URI is dropped
        // and nothing is played.
        if(this.playService != null) {
            try {
                this.listener = listener;
                this.playService.playWithListener(audioUri, listener);
            } catch(Exception e) {
                FileLogUtils.logWithStack(TAG,"play exception 1 ",e);
                // Any failure in URI playback is logged and reported to the user with the
                // missing-audio toast.
                ToastUtils2.showAudioUrlMissing();
            }
        }
    }

    /**
     * 继续播放方法
     * 注：服务未连接时，待连接后再继续播放
     */
    public void continuePlay() {
        try {
            if (playService==null) {
                // onServiceConnected calls continuePlay again once the binder exists.
                pendingAction = 2;
                return;
            }
            this.playService.playResource(0);
        } catch (Exception e) {
            FileLogUtils.logWithStack(TAG,"continuePlay exception", e);
        }
    }

    public void seekTo(int progress) {
        if (this.playService != null) {
            this.playService.seekTo(progress);
        }
    }

    private void bindPlayService() {
        Context application = ToastUtils2.getAppContext();
        Intent intent = new Intent(application, AudioPlayService.class);
        connection = new AudioPlayConnection();
        // Binding with BIND_AUTO_CREATE and also calling startService keeps the service running
        // after an unbind until release calls stopService.
        application.bindService(intent,connection , Context.BIND_AUTO_CREATE);
        application.startService(intent);
    }

    /**
     * 播放服务连接对象内部类
     */
    private class AudioPlayConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // pendingAction is reset after the replay, so a later reconnection does not start the
            // same playback twice.
            playService = (AudioPlayService.AudioPlayBinder)iBinder;
            if (pendingAction!=-1) {
                if (pendingAction == 1) {
                    if (listener==null) {
                        playCurrentFile();
                    }
                    else {
                        playCurrentWithListener(listener);
                    }
                }
                else if (pendingAction == 2) {
                    continuePlay();
                }
                pendingAction = -1;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            playService = null;
        }
    }

    private void playCurrentFile() {
        // audioFile must have been set by playFile or playFileWithListener, since Uri.fromFile is
        // called outside the try block.
        Uri audioUri = Uri.fromFile(this.audioFile);
        try {
            this.playService.play(audioUri);
        } catch (Exception e) {
            FileLogUtils.logWithStack(TAG,"play exception 2 ",e);
        }
    }

    private void playCurrentWithListener(SimpleListener listener) {
        Uri audioUri = Uri.fromFile(this.audioFile);
        try {
            this.playService.playWithListener(audioUri,listener);
        } catch (Exception e) {
            FileLogUtils.logWithStack(TAG,"play exception 3 ",e);
        }
    }

    public void checkRecordExpired(String recordUrl) {
        // The request runs on a pool thread. Only a 404 status counts as expired, and other
        // statuses and network errors are ignored. The connection is closed in finally whatever
        // the status is.
        ThreadPoolManager.executeCached(()-> {
            try {
                URL url = new URL(recordUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == 404) {
                        ToastUtils2.showShortToast("录音已过期");
                        EventBus.getDefault().post(new RecordExpiredEvent(recordUrl));
                    }
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
