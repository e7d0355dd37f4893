/*
 * Keeps a shared resource bundle in the common resource directory up to date by comparing a stored
 * local file key with a key derived from a server-provided URL. checkCommonFile skips the network
 * only when the local key equals the last known server key and the directory passes
 * isFileListComplete; otherwise it, like fetchCommonFile, sends a FileDownloadRequest whose URL
 * goes to checkCommonFileExists, which may ask the user to confirm before downloadFile fetches,
 * unzips and swaps the directory in. Every outcome reaches the single listener field through
 * notifyResult, so a new call replaces the listener of any check still running.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltator.secondary.download.DownloadManager;
import com.zaltator.secondary.listener.CommonCheckListener;
import com.zaltator.secondary.listener.EmptyDownloadListener;
import com.zaltator.secondary.model.bean.CommonFileDownloadBean;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.request.ResultListener;
import com.zaltator.secondary.e.file.FileDownloadRequest;

import java.io.File;

public class CommonFileDownloader {
    /**
     * Created once by getInstance and shared by every caller, so the listener field below is
     * shared too.
     */
    private static CommonFileDownloader instance;
    /**
     * Listener of the current check; set by checkCommonFile or fetchCommonFile and cleared by
     * notifyResult after a terminal result, unless onComplete started another check.
     */
    private CommonCheckListener listener;

    /**
     * Server-side key saved by checkCommonFileExists after each successful request; empty string
     * when none has been saved yet.
     */
    private String getCommonFilePathNet() {
        return SettingsStore.getString("key_common_url_file_path_net", "");
    }

    public static CommonFileDownloader getInstance() {
        if (instance == null) {
            synchronized (CommonFileDownloader.class) {
                if (instance == null) {
                    instance = new CommonFileDownloader();
                }
            }
        }
        return instance;
    }

    public void checkCommonFile(Context context, CommonCheckListener commonCheckListener) {
        this.listener = commonCheckListener;
        String commonFilePath = getCommonFilePath();
        String commonFilePathNet = getCommonFilePathNet();
        // Any of three conditions forces a server request: no local key yet, a local key that
        // differs from the last known server key, or a directory failing the file list check. Only
        // this path asks for confirmation.
        if (TextUtils.isEmpty(commonFilePath) || !TextUtils.equals(commonFilePath,
                commonFilePathNet) || !isFileListComplete()) {
            downloadCommonFile(context, true);
        } else if (this.listener != null) {
            // Code 2 reports onAlreadyLatest and then onComplete without contacting the server.
            notifyResult(2);
        }
    }

    /**
     * Always asks the server, even when the local copy looks current, and never shows the
     * confirmation dialog.
     */
    public void fetchCommonFile(Context context, final CommonCheckListener commonCheckListener) {
        this.listener = commonCheckListener;
        downloadCommonFile(context, false);
    }

    /**
     * When confirmFirst is true, the user must confirm in a dialog before the download starts.
     */
    private void downloadCommonFile(final Context context, final boolean confirmFirst) {
        // On error the message is toasted and code 1 ends the check with onCheckError and
        // onComplete.
        BaseRequest<CommonFileDownloadBean> fileDownloadRequest = new FileDownloadRequest(context);
        fileDownloadRequest.setCallback(new ResultListener<CommonFileDownloadBean>() {
            @Override
            public void onSuccess(CommonFileDownloadBean bean) {
                checkCommonFileExists(context, confirmFirst, bean.getUrl());
            }

            @Override
            public void onError(String errCode, String errMsg) {
                ToastUtils2.showShortToast(errMsg);
                notifyResult(1);
            }
        });
        fileDownloadRequest.send();
    }

    /**
     * Key of the bundle last unpacked successfully; written only by saveCommonFilePath after a
     * complete unzip and rename.
     */
    private String getCommonFilePath() {
        return SettingsStore.getString("key_common_url_file_path", "");
    }

    private void saveCommonFilePathNet(String fileKey) {
        SettingsStore.putString("key_common_url_file_path_net", fileKey);
    }

    private void checkCommonFileExists(final Context context, final boolean confirmFirst, final String url) {
        final String oldCommonName = getCommonFilePath();
        final String fileKey = StorageHelper.getFileKey(url);
        FileLogUtils.debug("DownloadCommonUtils", "checkCommonFileIsExists \r\n " +
                "oldCommonName = " + oldCommonName + "\r\n newCommonName = " + fileKey);
        // Saving the server key before comparing lets a later checkCommonFile detect a mismatch
        // offline, even if the user cancels the dialog here.
        saveCommonFilePathNet(fileKey);
        if (!oldCommonName.equals(fileKey) || !isFileListComplete()) {
            // With confirmFirst the listener first gets onPrepareDownload, then the dialog decides
            // between downloading and code 6, which calls onCancel without onComplete.
            if (confirmFirst) {
                CommonCheckListener commonCheckListener = this.listener;
                if (commonCheckListener != null) {
                    commonCheckListener.onPrepareDownload();
                }
                DialogUtils.showCommonTipDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadFile(url, fileKey);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyResult(6);
                    }
                });
            } else {
                downloadFile(url, fileKey);
            }
        } else {
            notifyResult(2);
        }
    }

    /**
     * Code 5 calls onDownloadStart and is not terminal; the check ends later with code 3 on a
     * successful unpack or code 4 on any failure.
     */
    private void downloadFile(String url, final String fileKey) {
        notifyResult(5);
        DownloadManager.getInstance().downloadToDefaultDir(url, false,
                new EmptyDownloadListener() {
                    @Override
                    public void onFailure(String errMsg) {
                        if (!ToastUtils2.toastIfNetworkUnavailable()) {
                            ToastUtils2.showShortToast(errMsg);
                        }
                        notifyResult(4);
                    }

                    @Override
                    public void onSuccess(String zipPath) {
                        boolean unpacked;
                        String resourceDir = PathUtils.getResourcePath(fileKey);
                        String commonResourceDir = PathUtils.getCommonResourceDir();
                        try {
                            // Unpacks into a per-key directory first, so the existing common
                            // directory is deleted and replaced only after unzip succeeds; the
                            // zip's own length is passed as the limit.
                            ZipUtil.unzipFileWithLimit(zipPath, resourceDir, new File(zipPath).length());
                            FileUtils2.deleteFile(zipPath);
                            FileUtils2.deleteFile(commonResourceDir);
                            FileUtils2.rename(resourceDir, commonResourceDir);
                            // The local key is stored only after the rename, so a failure at any
                            // earlier step keeps the old key and the next check downloads again.
                            saveCommonFilePath(fileKey);
                            unpacked = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            unpacked = false;
                        }
                        if (unpacked) {
                            notifyResult(3);
                            return;
                        }
                        if (!ToastUtils2.toastIfNetworkUnavailable()) {
                            ToastUtils2.showShortToast(
                                    "\u8bf7\u91cd\u65b0\u4e0b\u8f7d");
                        }
                        notifyResult(4);
                    }
                });
    }


    /**
     * Reads FileList.ets as comma-separated relative paths, turning backslashes into slashes
     * before each existence check. The loop runs from index 1 to length minus 2, so the first and
     * last entries are never checked; for example "a,b,c,d" checks only b and c. A missing or
     * unreadable list returns false, as does the first missing entry.
     */
    public boolean isFileListComplete() {
        String commonResourceDir = PathUtils.getCommonResourceDir();
        String fileListPath = commonResourceDir + "/FileList.ets";
        String readText = FileUtils2.readText(fileListPath);
        if (!FileUtils2.exists(fileListPath) || readText == null) {
            return false;
        }
        String[] split = readText.split(",");
        int length = split.length - 1;
        for (int i = 1; i < length; i++) {
            split[i] = split[i].replace('\\', '/');
            String listedPath = split[i];
            if (!FileUtils2.exists(commonResourceDir + "/" + listedPath)) {
                FileUtils2.deleteFile(commonResourceDir + "/" + listedPath);
                return false;
            }
        }
        return true;
    }

    /**
     * Codes 5 and 6 call onDownloadStart or onCancel and return without onComplete; codes 1 to 4
     * call their own callback and then onComplete, and any other code calls only onComplete. With
     * no listener every code is ignored.
     */
    private void notifyResult(int code) {
        if (this.listener != null) {
            if (code == 5) {
                this.listener.onDownloadStart();
                return;
            } else if (code == 6) {
                this.listener.onCancel();
                return;
            } else if (code == 1) {
                this.listener.onCheckError();
            } else if (code == 2) {
                this.listener.onAlreadyLatest();
            } else if (code == 3) {
                this.listener.onDownloadSuccess();
            } else if (code == 4) {
                this.listener.onDownloadFailed();
            }
            FileLogUtils.debug("DownloadCommonUtils", "check common finish result " + code);
            // The listener is captured before onComplete and cleared only if unchanged, so a check
            // started from inside onComplete keeps its own listener.
            CommonCheckListener finished = this.listener;
            finished.onComplete();
            if (this.listener == finished) {
                this.listener = null;
            }
        }
    }

    private void saveCommonFilePath(String fileKey) {
        SettingsStore.putString("key_common_url_file_path", fileKey);
    }
}
