/*
 * Queues log records and uploads them one at a time as form POSTs to
 * SystemConstant.logCollectorUrl. addLog only appends to a static list; nothing is sent until
 * sendNextLog takes the head record, sets _uploading and passes it to a pool thread. uploadLog
 * merges the record's params with device, network and account fields and enqueues the request on
 * the shared OkHttpClient. A response removes the record and calls sendNextLog again, which drains
 * the queue, while a failure retries the same record.
 */
package com.zaltator.secondary.download;

import android.os.Build;

import com.zaltator.secondary.model.bean.LogCollectorBean;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.StorageUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ThreadPoolManager;
import com.zaltator.secondary.utils.TimeUtils;
import com.zaltator.secondary.utils.VersionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LogCollector {

    private static LogCollector instance;
    /**
     * Used as the lock for the queue and for the _uploading changes made in sendNextLog and
     * onResponse.
     */
    private static List<LogCollectorBean> pendingLogs = new ArrayList<>();

    /**
     * True while a record is in flight. sendNextLog returns early while it is set, so it starts no
     * second upload.
     */
    private boolean _uploading = false;
    private int retryCount = 0; // 错误重复请求次数

    public static LogCollector getInstance() {
        if (instance == null) {
            instance = new LogCollector();
        }
        return instance;
    }

    public int addLog(Map<String, String> params, String type, boolean isTimeFormat) {
        synchronized (pendingLogs) {
            LogCollectorBean bean = new LogCollectorBean();
            bean.setParams(params);
            bean.setType(type);
            bean.setTimeFormat(isTimeFormat);
            pendingLogs.add(bean);
            // Returns the queue length after adding, for example 3 when two records were already
            // waiting. Sending is left to a later sendNextLog call.
            return pendingLogs.size();
        }

    }

    public void sendNextLog() {
        synchronized (pendingLogs) {
            if (_uploading) {
                return;
            }
            int size = pendingLogs.size();
            FileLogUtils.debug("LogCollectorHelper", "sendCollectorRequest size = " + size);
            if (size >= 1) {
                // The record stays in the list until onResponse removes it, so a record that fails
                // every retry remains at the head for the next sendNextLog.
                LogCollectorBean bean = pendingLogs.get(0);
                _uploading = true;

                final LogCollectorBean first = bean;
                ThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadLog(first);
                    }
                });
            }
        }
    }

    private void uploadLog(final LogCollectorBean collectorBean) {
        if (collectorBean == null) {
            FileLogUtils.debug("LogCollectorHelper", "sendCollectorRequest collectorBean == null");
            return;
        }

        Map<String, String> params = collectorBean.getParams();
        FormBody.Builder builder = new FormBody.Builder();
        // Params with a null value are left out of the form.
        if(params.size()>0){
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                if(value!=null){
                    builder.add(key,value);
                }
            }
        }

        final int resourceId = AppPrefsUtils.getResourceIdOrDefault();
        final String resourceIdStr = ""+resourceId;
        final String userPhone = AppPrefsUtils.getUserPhone();
        final String type = collectorBean.getType();
        final boolean isTimeFormat = collectorBean.isTimeFormat();
        // The fixed fields are added after the record's own params, so a param with one of these
        // names appears twice in the body.
        FormBody formBody = builder
                .add("account_id", "id" + userPhone)
                .add("type", "" + type)
                .add("sd_free_size", StorageUtils.getAvailableSpaceMb()+"M")
                .add("date_time", "" + TimeUtils.currentTimestamp(isTimeFormat))
                .add("model", "" + Build.MODEL)
                .add("equipmentIdentity", "id")
                .add("operators", NetworkUtils.getSimOperatorName())
                .add("network", NetworkUtils.getNetworkTypeName())
                .add("system", "" + Build.VERSION.RELEASE)
                .add("resolution", ScreenUtils2.getScreenSize())
                .add("version", VersionUtils.getVersionName() + "(" + VersionUtils.getVersionCode() + ")")
                .add("location", "2")
                .add("resourceid", resourceIdStr)
                .add("area", ""+AppPrefsUtils.getResArea(resourceIdStr))
                .add("phone", "N" + userPhone)
                .build();

        Request request = new Request.Builder()
                .url(SystemConstant.logCollectorUrl)
                .post(formBody)
                .build();

        OkHttpClient client = HttpClientHolder.getHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.logWithStack("LogCollectorHelper", "sendCollectorRequest onFailure type = " + type + " , errorCount = " + retryCount, e);
                try {
                    // retryCount starts at 0 and a retry happens while it is at most 6, so a
                    // record gets seven retries (eight attempts in all). Giving up clears
                    // _uploading but leaves the record queued.
                    if (retryCount <= 6) {
                        retryCount++;
                        // The retry is sent at once with no delay, and the form is rebuilt, so
                        // fields such as date_time are read again.
                        uploadLog(collectorBean);
                    } else {
                        retryCount = 0;
                        _uploading = false;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    retryCount = 0;
                    _uploading = false;
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FileLogUtils.debug("LogCollectorHelper", "sendCollectorRequest onResponse type = " + type);
                // Any HTTP response, including an error status, counts as delivered: the body is
                // closed and the record is removed.
                response.close();
                try {
                    synchronized (pendingLogs) {
                        pendingLogs.remove(collectorBean);
                        _uploading = false;
                    }
                    retryCount = 0;
                    // Called after the lock is released; the chain of responses continues until
                    // the queue is empty.
                    sendNextLog();
                } catch (Exception e) {
                    _uploading = false;
                    retryCount = 0;
                    FileLogUtils.debug("LogCollectorHelper", "sendCollectorRequest onResponse Exception type = " + type);
                }
            }
        });
    }


}
