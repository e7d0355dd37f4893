/*
 * No-op DownloadStateListener for callers that must pass a listener but ignore every download
 * event.
 */
package com.zaltator.secondary.listener;

public class EmptyDownloadListener implements DownloadStateListener {

    @Override
    public void onSuccess(String downloadedFilePath) {

    }

    @Override
    public void onFailure(String errorMsg) {

    }

    @Override
    public void onProgress(long progress, long total) {

    }

    @Override
    public void onStart() {

    }
}
