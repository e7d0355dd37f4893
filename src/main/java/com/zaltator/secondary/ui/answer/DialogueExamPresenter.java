/*
 * Lists the operations a dialogue exam screen drives: step and range setup, child item display,
 * playback control (start, pause, stop, release), hints, record tips, results and input enabling.
 * Every void method here has an empty body, so calls have no effect, and the query methods return
 * fixed values.
 */
package com.zaltator.secondary.ui.answer;

import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.widget.ExamSurfaceView;

public class DialogueExamPresenter {

    public void setStep(int step) {
    }

    public void setRange(int start, int end) {
    }

    public void setRangeTip(int start, int end, String tip) {
    }

    public void setLabelCount(int index, String text, int count) {
    }

    public void setDuration(long duration, int index) {
    }

    public void bindChild(ChildPaperItemBean childBean) {
    }

    public void setTitle(String line) {
    }

    /**
     * Returns null for every id, so callers get no DialoguePaperItemBean from this class.
     */
    public DialoguePaperItemBean findDialogue(String id) {
        return null;
    }

    public void start() {
    }

    public void onPositionChanged(int total, int index) {
    }

    public void onPositionTip(int start, int end, String text) {
    }

    public void showChild(ChildPaperItemBean childBean) {
    }

    public void pause() {
    }

    public void hideChild(ChildPaperItemBean childBean) {
    }

    public void setHint(String line) {
    }

    public void stop() {
    }

    public void markChild(ChildPaperItemBean childBean) {
    }

    public void setSubtitle(String line) {
    }

    public void showRecordTip(int playTime, int totalTime, String hint) {
    }

    /**
     * Always 0f whatever was called before, since no state is kept.
     */
    public float getScore() {
        return 0f;
    }

    /**
     * Always null, so callers cannot obtain a surface view from here.
     */
    public ExamSurfaceView getSurfaceView() {
        return null;
    }

    public void release() {
    }

    public void showResult() {
    }

    public void hideResult() {
    }

    public void enableInput() {
    }

    public void disableInput() {
    }

    public void refresh() {
    }
}
