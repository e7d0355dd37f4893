/*
 * Declares presenter operations for resetting, toggling playback and loading HTML or a file into
 * an AnswerWebView; every method body executes throw null, which raises a NullPointerException.
 */
package com.zaltator.secondary.ui.answer;

import com.zaltator.secondary.widget.webview.AnswerWebView;

import java.io.File;

public class AnswerWebPresenter {

    public void reset() {
        throw null;
    }

    public void setPlaying(boolean playing) {
        throw null;
    }

    public void loadHtml(String html, AnswerWebView webView) {
        throw null;
    }

    public void loadFile(File file, String prefix, AnswerWebView webView) {
        throw null;
    }
}
