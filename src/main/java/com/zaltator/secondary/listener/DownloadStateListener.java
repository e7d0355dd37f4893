package com.zaltator.secondary.listener;

/**
 * 下载状态监听器
 *
 */
public interface DownloadStateListener {

    /**
     * 文件下载成功
     * @param downloadedFilePath 下载文件的保存地址
     */
  void onSuccess(String downloadedFilePath);

    /**
     * 文件下载失败
     * @param errorMsg 失败信息
     */
    void onFailure(String errorMsg);

    /**
     * 文件下载进度变更
     * @param progress 已下载大小
     * @param total 总大小
     */
    abstract void onProgress(long progress, long total);

    /**
     * 文件开始下载
     */
    abstract void onStart();
}
