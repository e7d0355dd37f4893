/*
 * Bound service that exposes an AudioRecorder through RecordBinder, which starts recording to a
 * file path with a cache directory and a point listener, stops it, or cancels it. The recorder is
 * fetched in onCreate, which Android runs before onBind, so start and stop call it without a null
 * check. onDestroy stops any recording.
 */
package com.zaltator.secondary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.secondary.listener.PointListener2;
import com.zaltator.secondary.utils.AudioRecorder;

import java.io.File;

public class RecordService extends Service {

    private AudioRecorder recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (recorder == null) {
            recorder = AudioRecorder.getInstance();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.stopRecording();
        }
    }

    public class RecordBinder extends Binder {

        public void start(String filePath, File cacheDir, PointListener2 listener) {
            recorder.prepare(filePath, cacheDir, listener);
        }

        public void stop() {
            recorder.stopRecording();
        }

        public void pause() {
            if (recorder != null) {
                recorder.cancel();
            }
        }
    }
}
