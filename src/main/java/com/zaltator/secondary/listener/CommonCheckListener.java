package com.zaltator.secondary.listener;

/**
 * Result of CommonFileDownloader's check of the shared resource bundle. The downloader reports its
 * events (onPrepareDownload … onComplete); each event also reaches the outcome that a page waits
 * for: onCheckSuccess and then onRetry (go on) when the bundle is there, onCheckFailed or onFinish
 * (give up) when it is not. Every method is a no-op unless overridden.
 */
public class CommonCheckListener {

    public void onPrepareDownload() {
    }

    public void onDownloadStart() {
    }

    public void onCancel() {
        onFinish();
    }

    public void onCheckError() {
        onCheckFailed();
    }

    public void onAlreadyLatest() {
        onPass();
        onCheckSuccess();
    }

    public void onDownloadSuccess() {
        onCheckSuccess();
    }

    public void onDownloadFailed() {
        onFinish();
    }

    public void onComplete() {
    }

    public void onCheckFailed() {
        onFinish();
    }

    public void onCheckSuccess() {
        onRetry();
    }

    /** The bundle was already up to date. */
    public void onPass() {
    }

    /** Giving up: the page that needs the bundle closes. */
    public void onFinish() {
    }

    /** The bundle is ready: the page goes on loading. */
    public void onRetry() {
    }
}
