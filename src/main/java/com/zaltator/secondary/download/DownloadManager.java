/*
 * Queues URL downloads and runs them one at a time. Each queued task is a Thread that sends an
 * OkHttp asynchronous request with a Range header, appends the body to a file and reports start,
 * progress, success or failure to its listener. The static map of task lists is shared by all
 * methods, which lock on it. Each task's status drives scheduling: enqueueDownload adds or reuses
 * a task and calls scheduleNext, which starts the first waiting task only when no task is active.
 * Each callback calls scheduleNext again when its task finishes or fails. A volatile stop flag
 * lets stopAll end transfers in progress, and the next enqueue clears it.
 */
package com.zaltator.secondary.download;

import com.zaltator.secondary.listener.DownloadStateListener;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    private static final String TAG = "c";
    /**
     * Task lists keyed by a type string, although enqueueDownload only ever uses the key NO_TYPE;
     * every access to the map synchronizes on it.
     */
    private static final Map<String, ArrayList<DownloadThread>> downloadTasks = new HashMap<>();
    /**
     * Volatile so that a stop request made on one thread is seen by the read loop running on an
     * OkHttp callback thread.
     */
    private static volatile boolean stopAll = false;
    private static DownloadManager instance = null;

    /**
     * Lazily creates the instance on first call; the task map and stop flag are static, so they
     * are shared whichever instance is used.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    // The counter spans all queues, so at most one task runs at a time.
    private void scheduleNext() {
        synchronized (downloadTasks) {
            try {
                int downloading = 0;
                for (String type : downloadTasks.keySet()) {
                    ArrayList<DownloadThread> downloadThreads = downloadTasks.get(type);
                    if (downloadThreads == null || downloadThreads.size() <= 0) {
                        continue;
                    }
                    for (DownloadThread downloadThread : downloadThreads) {
                        // Status 1 (downloading) and 3 (finishing) count as active, while 0
                        // (waiting), 2 (done) and -1 (failed) do not.
                        if (downloadThread.status == 1 || downloadThread.status == 3) {
                            ++downloading;
                        }
                        if (downloading >= 1) {
                            break;
                        }
                    }
                    // Because downloading is never reset, one active task seen in any queue skips
                    // the start loop for that queue and every later one.
                    if (downloading >= 1) {
                        continue;
                    }
                    // Starts only the first waiting task in list order, and sets its status to 1
                    // before start() so the next scan counts it as active.
                    for (DownloadThread downloadThread : downloadThreads) {
                        if (downloadThread.status == 0) {
                            downloadThread.status = 1;
                            downloadThread.start();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches every queue through findTask and is true only while the matching task has status 0;
     * an empty url gives false without a lookup.
     */
    public boolean isWaiting(String url) {
        if (StorageHelper.isEmpty(url)) {
            return false;
        }
        DownloadThread thread = findTask(url);
        return thread != null && thread.status == 0;
    }


    /**
     * True for status 1 only, so a task in status 3 (finishing) reports false here.
     */
    public boolean isDownloading(String url) {
        if (StorageHelper.isEmpty(url)) {
            return false;
        }
        DownloadThread thread = findTask(url);
        return thread != null && thread.status == 1;
    }

    /**
     * Saves to the given directory under the key StorageHelper.parseFileKey derives from the url,
     * with no toast.
     */
    public void download(String url, String fileDirPath, DownloadStateListener builderCheckListener){
        enqueueDownload(url, StorageHelper.parseFileKey(url, true), fileDirPath, false, builderCheckListener);
    }

    /**
     * Downloads to the default zip directory with showNewTask set, so a toast announces either the
     * new task or the state of an existing one.
     */
    public void downloadWithNotice(String url, DownloadStateListener builderCheckListener) {
        downloadToDefaultDir(url, true, builderCheckListener);
    }

    /**
     * Removes only the first task whose url matches. Returning at once also stops the for-each
     * from going on over the list it has just changed.
     */
    public void removeDownloadUrl(String url) {
        synchronized (downloadTasks) {
            try {
                for (String str : downloadTasks.keySet()) {
                    ArrayList<DownloadThread> downloadThreads = downloadTasks.get(str);
                    if (downloadThreads != null && downloadThreads.size() > 0) {
                        for (DownloadThread downloadThread : downloadThreads) {
                            if (downloadThread.url != null && downloadThread.url.equals(url)) {
                                downloadThreads.remove(downloadThread);
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FileLogUtils.debug(TAG, "removeDownloadUrl url = " + url);
            }
        }
    }

    /**
     * The file name is the parsed key plus ".zip", placed in PathUtils.getDownloadZipDir().
     */
    public void downloadToDefaultDir(String url, boolean showNewTask, DownloadStateListener builderCheckListener) {
        enqueueDownload(url, StorageHelper.parseFileKey(url, true) + ".zip", PathUtils.getDownloadZipDir(), showNewTask, builderCheckListener);
    }

    /**
     * Stops every transfer in progress at its next chunk; a later enqueue clears the request.
     */
    public void stopAll() {
        stopAll = true;
    }

    /**
     * Empties each list in place and keeps its key; threads already running are not interrupted
     * and keep calling their listeners.
     */
    public void clearAllTasks() {
        synchronized (downloadTasks) {
            for (String type : downloadTasks.keySet()) {
                ArrayList<DownloadThread> list = downloadTasks.get(type);
                if (list != null) {
                    list.clear();
                    downloadTasks.put(type, list);
                }
            }
        }
    }

    // True only if at least one of the urls has a task and every task found is still waiting.
    public boolean areAllWaiting(List<String> urls) {
        synchronized (downloadTasks) {
            if (urls == null || urls.size() <= 0) {
                return false;
            }
            // Turns true at the first url that has a task, and urls without a task are skipped.
            // For example, [a waiting, b unknown] gives true, while [b unknown] alone gives false.
            boolean allWaiting = false;
            for (String url : urls) {
                boolean hasTask = false;
                boolean waiting = false;
                for (String type : downloadTasks.keySet()) {
                    ArrayList<DownloadThread> downloadThreads = downloadTasks.get(type);
                    if (downloadThreads != null) {
                        for (DownloadThread downloadThread : downloadThreads) {
                            if (downloadThread.url != null && downloadThread.url.equals(url)) {
                                hasTask = true;
                                if (downloadThread.status == 0) {
                                    waiting = true;
                                }
                                break;
                            }
                        }
                        if (hasTask) {
                            break;
                        }
                    }
                }
                if (hasTask) {
                    allWaiting = true;
                }
                // A task that is found but not waiting ends the check with false at once.
                if (hasTask && !waiting) {
                    return false;
                }
            }
            return allWaiting;
        }
    }


    /**
     * Returns the first task whose url equals the argument, scanning the queues in map order, or
     * null when none matches.
     */
    private DownloadManager.DownloadThread findTask(String url) {
        synchronized (downloadTasks) {
            for (String type : downloadTasks.keySet()) {
                ArrayList<DownloadThread> downloadThreads = downloadTasks.get(type);
                if (downloadThreads != null) {
                    for (DownloadThread downloadThread : downloadThreads) {
                        if (downloadThread.url != null && downloadThread.url.equals(url)) {
                            return downloadThread;
                        }
                    }
                }
            }
            return null;
        }
    }


    public void enqueueDownload(String url, String fileName, String dir, boolean showNewTask, final DownloadStateListener builderCheckListener) {
        synchronized (downloadTasks) {
            // With no network and a listener set, the listener gets the failure and the method
            // returns; without a listener the url is still queued.
            if (!NetworkUtils.isNetworkConnected()) {
                FileLogUtils.debug(TAG, "downloadFile not connect");
                if (builderCheckListener != null) {
                    builderCheckListener.onFailure("网络连接错误，请重试[007]");
                    return;
                }
            }
            // An empty url is dropped silently, after the network check.
            if (StorageHelper.isEmpty(url)) {
                return;
            }
            String tag = "NO_TYPE";
            ArrayList<DownloadManager.DownloadThread> downloadArray = downloadTasks.get(tag);
            if (downloadArray == null) {
                downloadArray = new ArrayList<>();
                downloadTasks.put(tag, downloadArray);
            } else {
                // An existing task for the same url is reused instead of queuing a duplicate; null
                // entries met along the way are removed.
                for (int i = 0; i < downloadArray.size(); ++i) {
                    DownloadManager.DownloadThread task = downloadArray.get(i);
                    if (task == null) {
                        downloadArray.remove(i);
                    } else if (url.equals(task.url)) {
                        // With showNewTask, a toast shows the existing task's state in place of
                        // the new-task toast.
                        if (showNewTask) {
                            logStatus(task);
                        }
                        // A failed thread cannot be restarted, so it is replaced by a fresh one.
                        if (task.status == -1) {
                            downloadArray.remove(i);
                            downloadArray.add(i, new DownloadManager.DownloadThread(task.url, task.fileName, task.fileDirPath, task.listener));
                        }
                        // Clearing the stop flag before scheduling lets a reused task run its read
                        // loop after an earlier stopAll().
                        stopAll = false;
                        scheduleNext();
                        return;
                    }
                }
            }
            DownloadManager.DownloadThread downloadTask = new DownloadManager.DownloadThread(url, fileName, dir, builderCheckListener);
            synchronized (downloadTasks) {
                downloadArray.add(downloadTask);
            }
            if (showNewTask) {
                ToastUtils2.showShortToast("已加载到下载任务中");
            }
            stopAll = false;
            scheduleNext();
        }
    }

    /**
     * Maps the task's status to a toast message; status 3 falls to the default case and shows an
     * empty string.
     */
    private void logStatus(DownloadManager.DownloadThread downloadedThread) {
        String logMsg;
        switch (downloadedThread.status) {
            case -1:
                logMsg = "下载失败,重新下载[008]";
                break;
            case 0:
                logMsg = "等待下载";
                break;
            case 1:
                logMsg = "正在下载";
                break;
            case 2:
                logMsg = "下载完成";
                break;
            default:
                logMsg = "";
        }
        ToastUtils2.showShortToast(logMsg);
    }

    /**
     * Transfer of one url. run() only sends the first request, and OkHttp's callback threads then
     * do the reading and any re-requests, so this Thread ends early while its status goes on
     * changing.
     */
    private class DownloadThread extends Thread {
        private final String url;
        private final String fileName;
        private final String fileDirPath;
        private final DownloadStateListener listener;
        /**
         * Reference to this task, used by the callback to send the follow-up request for the
         * remaining bytes.
         */
        private final DownloadThread self;
        // -1 failed, 0 waiting, 1 downloading, 2 done, 3 finishing
        private int status;
        /**
         * Byte offset sent as the start of the Range header and increased by each chunk written,
         * so a re-request asks for the bytes not yet received.
         */
        private long downloadedLength = 0L;
        private String lastUrl = "";
        /**
         * Counts re-requests after a short body; only a new task starts again from zero.
         */
        private int retryCount = 0;

        public DownloadThread(String url, String fileName, String fileDirPath, DownloadStateListener listener) {
            this.url = url;
            this.fileName = fileName;
            this.fileDirPath = fileDirPath;
            this.listener = listener;
            this.status = 0;
            this.self = this;
        }

        @Override
        public void run() {
            FileLogUtils.debug(TAG, "toDownload run \r\n url = " + this.url + "\r\n fileDirPath = " + this.fileDirPath + "\r\n fileName = " + this.fileName);

            // Without a network the task fails at once and does not call scheduleNext, so the
            // queue waits until another enqueue or callback schedules it.
            if (!NetworkUtils.isNetworkConnected()) {
                FileLogUtils.debug(TAG, "DownloadThread net not connect");
                this.status = -1;
                this.notifyError("网络连接异常[007]");
            } else if (this.url != null && this.url.length() > 0) {
                File file = new File(this.fileDirPath, this.fileName);
                // An existing file at the target path is deleted so that the append stream in
                // onResponse starts from an empty file.
                if (file.exists()) {
                    file.delete();
                    this.downloadedLength = file.length();
                }

                File dirFile = new File(this.fileDirPath);
                // Creates the missing directories so that the FileOutputStream in onResponse can
                // open the file.
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                this.notifyStart();
                this.download(this.url, this.fileDirPath);
            } else {
                this.status = -1;
                this.notifyError("下载地址错误:[" + this.url + "]");
            }

        }

        private void notifyFinished(String data) {
            if (this.listener != null) {
                this.listener.onSuccess(data);
            }

        }

        private void notifyStart() {
            if (this.listener != null) {
                this.listener.onStart();
            }

        }

        private void notifyError(String errorMsg) {
            if (this.listener != null) {
                this.listener.onFailure(errorMsg);
            }

        }

        private void notifyProgress(long downloadLength, long total) {
            if (this.listener != null) {
                this.listener.onProgress(downloadLength, total);
            }

        }

        public void download(final String url, final String fileDirPath) {
            FileLogUtils.debug(TAG, "toDownload downloadLength = " + this.downloadedLength + "\r\n fileName = " + this.fileName);

            this.lastUrl = url;
            String fullUrl = StorageHelper.isHttpUrl(url) ? url : "http://" + url;
            // Resume from the bytes already written.
            Request request = (new Request.Builder()).url(fullUrl).header("RANGE", "bytes=" + this.downloadedLength + "-").build();
            HttpClientHolder.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure marks the task failed and moves the queue on. The task
                    // stays in its list, so a later enqueue of the url replaces it with a new
                    // thread.
                    FileLogUtils.logWithStack(TAG, "toDownload onFailure", e);
                    DownloadThread.this.status = -1;
                    DownloadThread.this.notifyError("请检查网络后重试![006]");
                    e.printStackTrace();
                    DownloadManager.this.scheduleNext();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A response outside the success range removes the task from its queue, unlike
                    // onFailure, so a later enqueue creates a new task.
                    if (!response.isSuccessful()) {
                        FileLogUtils.debug(TAG, "onResponse unSuccess code = " + response.code());
                        response.close();
                        DownloadThread.this.status = -1;
                        DownloadManager.this.removeDownloadUrl(url);
                        DownloadThread.this.notifyError("下载文件失败![005]");
                        DownloadManager.this.scheduleNext();
                        return;
                    }

                    // total is the expected final size: bytes already written plus this body's
                    // length. For example, 1000 bytes written and a 500-byte ranged body give
                    // 1500. An unknown length (-1) makes total one less than the offset, so the
                    // completion check passes after any read.
                    long length = response.body() != null ? response.body().contentLength() : 0L;
                    long total = DownloadThread.this.downloadedLength + length;
                    FileLogUtils.debug(TAG, "onResponse total " + total + " , contentLength = " + length + " , downloadLength = " + DownloadThread.this.downloadedLength);

                    FileOutputStream fos = null;
                    InputStream is = null;
                    // Filled only when the body is read to its end, so onSuccess receives the
                    // absolute path only after a full read.
                    StringBuffer fullPath = new StringBuffer("");

                    try {
                        byte[] buffer = new byte[2048];
                        is = response.body().byteStream();
                        File file = new File(fileDirPath, DownloadThread.this.fileName);
                        // Append mode makes each re-request add to the bytes already on disk
                        // instead of overwriting them.
                        fos = new FileOutputStream(file, true);

                        int read;
                        while ((read = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, read);
                            DownloadThread.this.downloadedLength += (long) read;
                            DownloadThread.this.notifyProgress(DownloadThread.this.downloadedLength, total);
                            // Checked after every 2048-byte chunk; returning here sends no
                            // callback, though the finally block still closes both streams and
                            // marks the task failed.
                            if (stopAll) {
                                FileLogUtils.debug(TAG, "onResponse return stopAll 11");
                                return;
                            }
                        }
                        fos.flush();
                        fullPath.append(file.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        FileLogUtils.logWithStack(TAG, "onResponse FileNotFoundException", e);
                        DownloadThread.this.status = -1;
                        DownloadThread.this.notifyError("下载文件失败![005]");
                        e.printStackTrace();
                    } catch (IOException e) {
                        FileLogUtils.logWithStack(TAG, "onResponse IOException", e);
                        DownloadThread.this.status = -1;
                        DownloadThread.this.notifyError("下载文件失败![004]");
                        e.printStackTrace();
                    } catch (Exception e) {
                        FileLogUtils.logWithStack(TAG, "onResponse Exception", e);
                        DownloadThread.this.status = -1;
                        DownloadThread.this.notifyError("下载文件失败![003]");
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                FileLogUtils.logWithStack(TAG, "onResponse finally IOException ", e);
                                DownloadThread.this.status = -1;
                                DownloadThread.this.notifyError("下载文件失败![002]");
                                e.printStackTrace();
                            }
                        }

                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                FileLogUtils.logWithStack(TAG, "onResponse finally IOException", e);
                                DownloadThread.this.status = -1;
                                DownloadThread.this.notifyError("下载文件失败![001]");
                                e.printStackTrace();
                            }
                        }

                        // After a stop the task stays in its queue at -1, with no listener call
                        // and no scheduleNext.
                        if (stopAll) {
                            FileLogUtils.debug(TAG, "onResponse return stopAll 22");
                            DownloadThread.this.status = -1;
                            return;
                        }

                        // Status 3 keeps the task counted as active while onSuccess runs, so a
                        // scheduleNext triggered from the listener starts nothing. The task
                        // becomes 2 only after it is removed, and then the next task is started.
                        if (DownloadThread.this.downloadedLength >= total) {
                            DownloadThread.this.status = 3;
                            FileLogUtils.debug(TAG, "onResponse done! fileName = " + DownloadThread.this.fileName);
                            DownloadThread.this.notifyFinished(fullPath.toString());
                            DownloadManager.this.removeDownloadUrl(url);
                            DownloadThread.this.status = 2;
                            DownloadManager.this.scheduleNext();
                        } else {
                            // Incomplete: request the remaining range again.
                            DownloadThread.this.status = 1;
                            // Re-requests for the same url are counted. At 99 the listener gets a
                            // failure message but retries go on; at 300 the task is dropped and
                            // the queue moves on with no further callback.
                            if (DownloadThread.this.lastUrl.equals(url)) {
                                DownloadThread.this.retryCount++;
                                if (DownloadThread.this.retryCount == 99) {
                                    DownloadThread.this.notifyError("下载文件失败![100]");
                                } else if (DownloadThread.this.retryCount >= 300) {
                                    DownloadThread.this.status = -1;
                                    DownloadManager.this.removeDownloadUrl(url);
                                    DownloadManager.this.scheduleNext();
                                    FileLogUtils.debug(TAG, "onResponse reDownloadCount = " + DownloadThread.this.retryCount);
                                    return;
                                }
                            }

                            FileLogUtils.debug(TAG, "onResponse reDownloadCount = " + DownloadThread.this.retryCount);
                            // The follow-up request starts from the updated downloadedLength and
                            // is sent from this callback thread, not from the Thread's run().
                            DownloadThread.this.self.download(url, DownloadThread.this.fileDirPath);
                        }
                    }
                }
            });
        }
    }
}
