/*
 * Handles the lifecycle of one course zip download for either a mock set or a homework item.
 * Before the download starts, setTaskInfo or setHomeworkTaskInfo fills the identifying fields, and
 * setCallback can attach a Logger that is told about start, progress, success and failure. On
 * success the archive is unzipped into the resource directory and stats are reported. On failure
 * flags are reset, all downloads may be stopped, and unzip failures are counted per paper to limit
 * retries. progress and lastProgressTime are shared between onProgress and the reset paths.
 */
package com.zaltator.secondary.listener;

import android.os.SystemClock;

import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.download.Logger;
import com.zaltator.secondary.e.mark.DownloadStatsRequest;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.SetMockBean;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils2;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.PathUtils;
import com.zaltator.secondary.utils.StorageUtils;
import com.zaltator.secondary.utils.StorageHelper;
import com.zaltator.secondary.utils.ToastUtils2;
import com.zaltator.secondary.utils.ZipUtil;

import net.lingala.zip4j.exception.ZipException;

public class CourseDownloadListener implements DownloadStateListener {


    /**
     * Optional; every use is null-checked, so without it the listener still runs and only skips
     * notifications.
     */
    private Logger callback;
    private String paperId = "";
    private String homeworkId = "";         //作业id
    private String zipUrl = "";              //下载地址
    private long zipSize = 0;
    private String fileName = "";
    private String courseType = "";
    private String firstColumnId = "";
    private int resId = 0;

    /**
     * Last percentage forwarded to the callback, reset to 0 on start and on every failure path so
     * that a new attempt reports from zero.
     */
    private int progress;
    private long lastProgressTime;

    @Override
    public void onStart() {
        logState("onStart");
        progress = 0;
        lastProgressTime = 0;
        if (callback != null) {
            callback.logException(paperId, homeworkId);
        }
    }

    /**
     * Writes all task fields plus the given message on one line, so each log entry shows which
     * download it belongs to.
     */
    private void logState(String s) {
        String mFormat = "[mResId = %s] [mPaperId = %s] [mHomeworkId = %s] [mFileName = %s] [mZipSize = %s]" +
                " [mCourseType = %s] [mFirstColumnId = %s] [mZipUrl = %s] [msg = %s]";
        FileLogUtils.debug("CourseDownloadListener", String.format(mFormat, resId, paperId, homeworkId, fileName,
                zipSize, courseType, firstColumnId, zipUrl, s));
    }

    @Override
    public void onProgress(long currentPosition, long total) {
        // A zero total would divide by zero below, so updates with a non-positive total are
        // dropped.
        if (callback == null || total <= 0) {
            return;
        }
        // Integer percentage: for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
        int currentProgress = (int) (currentPosition * 100 / total);
        long current = System.currentTimeMillis();

        //1s回调一次,或者进度增加时回调一次
        if (currentProgress > progress || Math.abs(lastProgressTime - current) >= 1000) {
            // Both values advance only when an update is forwarded, so a stalled percentage still
            // reaches the callback at most once per second.
            progress = currentProgress;
            lastProgressTime = current;
            callback.logTiming(paperId, homeworkId, fileName, currentPosition, total);
        }
    }

    @Override
    public void onFailure(String errorInfo) {
        logState("onFailure" + errorInfo);
        // Only messages containing "100", "[006]", "[007]" or "[009]" are reported through
        // DownloadStatsRequest; this is a plain substring match, so "100" also matches inside
        // longer numbers.
        if (errorInfo.contains("100") || errorInfo.contains("[006]") || errorInfo.contains("[007]") || errorInfo.contains("[009]")) {
            // 进行错误上报
            DownloadStatsRequest.create().reportDownloadZipError(
                    resId,
                    paperId,
                    zipUrl,
                    errorInfo);
        }
        progress = 0;
        lastProgressTime = 0;
        // With no connection, every download is stopped and this paper's retry count and the zip
        // flag for fileName are cleared, instead of only showing the error.
        if (!NetworkUtils.isNetworkConnected()) {
            //如果网络连接断开
            ToastUtils2.showShortToast("网络连接异常，下载失败");
            DownloadManager.getInstance().stopAll();
            AppPrefsUtils.setDownloadCount(paperId, 0);
            AppPrefsUtils.resetZipFlag(fileName);
            FileLogUtils.debug("CourseDownloadListener", "failure : network connect failed");
        } else {
            showToast(errorInfo + ",请重新下载");
            FileLogUtils.debug("CourseDownloadListener", "download failure");
        }
        // Both branches end here, so for every failure the callback gets logWithFlag with false,
        // followed by logInfo.
        if (callback != null) {
            callback.logWithFlag(paperId, homeworkId, false);
            callback.logInfo(paperId, homeworkId);
        }
    }

    /**
     * Shows a low-storage warning instead of msg when StorageUtils.getAvailableSpaceMb returns
     * less than 5: a result of 3 shows the storage toast, while 5 shows msg.
     */
    private void showToast(String msg) {
        long sdFresSize = StorageUtils.getAvailableSpaceMb();
        if (sdFresSize < 5) {
            FileLogUtils.debug("CourseDownloadListener", "toast : sdFresSize = " + sdFresSize);
            ToastUtils2.showShortToast("存储空间不足，请先清理手机![009]");
        } else {
            ToastUtils2.showShortToast(msg);
        }
    }


    /**
     * Fills the fields for a mock set; zipSize widens from int to long, and homeworkId is not
     * touched, so it keeps its previous value (empty on a new listener).
     */
    public void setTaskInfo(SetMockBean setMockBean,
                            String zipUrl,
                            int zipSize,
                            String fileName
    ) {
        this.paperId = setMockBean.getId();
        this.zipUrl = zipUrl;
        this.zipSize = zipSize;
        this.fileName = fileName;
        this.courseType = setMockBean.getmCourseType();
        this.firstColumnId = setMockBean.getType();
        this.resId = setMockBean.getResId();
    }


    @Override
    public void onSuccess(String arg0) {
        logState("response : filePath = " + arg0);
        // Sent before extraction starts, so this report goes out even when unzipping fails later.
        DownloadStatsRequest.create().reportDownloadZipNoUnzip(
                resId,
                paperId,
                zipUrl);

        String zipDir = PathUtils.getResourceDir() + fileName;
        // Sets the zip flag for fileName before extraction; the success path and each catch below
        // clear it again with resetZipFlag.
        AppPrefsUtils.zipFlag(1, fileName, 0);
        try {
            if (callback != null) {
                callback.logFatal(paperId, homeworkId);
            }
            FileLogUtils.debug("CourseDownloadListener", "response : start to unzip , " + arg0 + ",mZipSize = " + zipSize);
            // Extracts into the resource directory plus fileName with zipSize as the limit; the
            // downloaded archive is deleted only after this returns normally.
            ZipUtil.unzipFileWithLimit(arg0, zipDir, zipSize);

            FileUtils2.deleteFile(arg0);
            FileLogUtils.debug("CourseDownloadListener", "response : unzip success , " + arg0 + ",mZipSize = " + zipSize);
            AppPrefsUtils.resetZipFlag(fileName);
            if (callback != null) {
                callback.logWithFlag(paperId, homeworkId, true);
                callback.logVerbose(paperId, homeworkId);
            }
            DownloadStatsRequest.create().reportDownloadZipSuccess(
                    resId,
                    paperId,
                    zipUrl);
            FileLogUtils.debug("CourseDownloadListener", "response : return download and unzip success");
        } catch (ZipException e) {
            logState("response : ZipException : " + e.getMessage());
            progress = 0;
            lastProgressTime = 0;

            AppPrefsUtils.resetZipFlag(fileName);
            DownloadManager.getInstance().removeDownloadUrl(zipUrl);

            // Removes whatever was extracted, so no partly unzipped directory is left behind for
            // the next attempt.
            FileUtils2.deleteFile(zipDir);

            // Per-paper unzip retry counter: a count of 5 becomes 6, and on the next failure 6
            // exceeds 5, so the count resets to 0 and the final failure toast is shown.
            int count = AppPrefsUtils.getDownloadCount(paperId);
            FileLogUtils.debug("CourseDownloadListener", "response : ZipException : downloadCount = " + count);
            if (count > 5) {
                AppPrefsUtils.setDownloadCount(paperId, 0);
                showToast("试题下载失败.");
                if (callback != null) {
                    callback.logWithFlag(paperId, homeworkId, false);
                    callback.logInfo(paperId, homeworkId);
                }
            } else {
                AppPrefsUtils.setDownloadCount(paperId, count + 1);
                showToast("解压缩失败");
                if (callback != null) {
                    callback.logWithFlag(paperId, homeworkId, false);
                    // Blocks the calling thread for 200 ms, so logDebug always follows logWithFlag
                    // after that delay.
                    SystemClock.sleep(200);
                    callback.logDebug(paperId, homeworkId);
                    callback.logInfo(paperId, homeworkId);
                }
            }

        } catch (Exception e) {
            // Other errors get the same reset as a zip failure, but the extracted directory and
            // the retry count are left untouched.
            logState("response : Exception : " + e.getMessage());
            progress = 0;
            lastProgressTime = 0;
            AppPrefsUtils.resetZipFlag(fileName);
            DownloadManager.getInstance().removeDownloadUrl(zipUrl);
            if (callback != null) {
                callback.logWithFlag(paperId, homeworkId, false);
                callback.logInfo(paperId, homeworkId);
            }
            showToast("解压缩发生异常");
        }
    }

    public void setCallback(Logger callback) {
        this.callback = callback;
    }

    /**
     * Fills the fields for a homework item, setting both homeworkId and paperId; resId is
     * converted from the resource id with StorageHelper.toIntSafe.
     */
    public void setHomeworkTaskInfo(HomeworkListItemRes homeworkListItemRes, String zipUrl, int zipSize, String fileName) {
        this.homeworkId = homeworkListItemRes.getId();
        this.paperId = homeworkListItemRes.getmPaperId();
        this.zipUrl = zipUrl;
        this.zipSize = zipSize;
        this.fileName = fileName;
        this.courseType = homeworkListItemRes.getmCourseType();
        this.firstColumnId = homeworkListItemRes.getFirst_column_id();
        this.resId = StorageHelper.toIntSafe((Object) homeworkListItemRes.getResource_id());
    }
}
