/*
 * Holds one shared binding to RecordService and starts recordings for paper points through it. The
 * constructor binds and starts the service through the app context. A recording requested before
 * the binder arrives is kept in pointSeqId, recordFile and recordListener with state
 * STATE_RUNNING, and onServiceConnected starts it then. release unbinds, stops the service, resets
 * the state and drops the instance.
 */
package com.zaltator.secondary.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltator.secondary.listener.PointListener2;
import com.zaltator.secondary.model.bean.PaperPointBean;
import com.zaltator.secondary.service.RecordService;
import com.zaltator.secondary.utils.ToastUtils2;

import java.io.File;

public class RecordHelper {
    private RecordService.RecordBinder recordService;
    private File recordFile;
    private String pointSeqId;
    /**
     * STATE_RUNNING here means a recording is waiting for the connection, not that one is under
     * way. Once the request is handed to the service, state goes back to STATE_IDLE.
     */
    private int state = STATE_IDLE;
    private static final int STATE_IDLE = 2;
    private static final int STATE_RUNNING = 1;
    private RecordConnection connection;

    private static RecordHelper instance;
    private PointListener2 recordListener;
    private RecordHelper() {

        Context application = ToastUtils2.getAppContext();
        Intent intent = new Intent(application, RecordService.class);
        connection = new RecordConnection();
        application.bindService(intent,connection , Context.BIND_AUTO_CREATE);
        application.startService(intent);
    }

    public void release() {
        Context application = ToastUtils2.getAppContext();
        if(connection != null) {
            try {
                application.unbindService(connection);
                connection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        application.stopService(new Intent(application, RecordService.class));
        instance = null;
        state = STATE_IDLE;
    }

    public void start() {
        if(recordService != null) {
            recordService.pause();
        }
    }
    public void pause() {
        if(recordService != null) {
            recordService.stop();
        }
    }

    public static RecordHelper getInstance() {
        if(instance == null) {
            synchronized(RecordHelper.class) {
                if(instance == null) {
                    instance = new RecordHelper();
                }
            }
        }
        return instance;
    }


    public void startRecord(PaperPointBean paperPoint, PointListener2 recordListener) {
        // paperPoint must not be null; only its seq id and local record file are passed on.
        this.dispatchRecord(paperPoint.getPointSeqId(), paperPoint.getRecordLocalFile(), recordListener);
    }
    private void dispatchRecord(String sepSeqId, File recordFile, PointListener2 pointListener) {

        if(recordService != null) {
            recordService.start(sepSeqId, recordFile, pointListener);
            // The pending fields are cleared so that a later connection does not start this
            // recording again.
            this.pointSeqId = null;
            this.recordFile = null;
            this.recordListener = null;
            state = STATE_IDLE;

        } else {
            // Only the latest request is kept; an earlier pending request is overwritten.
            state = STATE_RUNNING;
            this.pointSeqId = sepSeqId;
            this.recordFile = recordFile;
            this.recordListener = pointListener;

        }
    }

    private class RecordConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            recordService = (RecordService.RecordBinder)iBinder;

            // A pending request with no file is dropped, and state is reset in either case.
            if (state == STATE_RUNNING && recordFile!=null) {
                recordService.start(pointSeqId, recordFile, recordListener);
            }
            state = STATE_IDLE;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            recordService = null;
        }
    }

}
