/*
 * Builds a PaperBean from a mock-exam bean or a homework item and reports the outcome to a
 * PaperListener. loadPaper hands the work to ThreadPoolManager.executeCached and has PaperUtils
 * build the paper. When the paper has sections, PprUtils fetches its resources, and
 * PaperLoadCallback turns that result into one onPaperSelected call. Success passes the paper with
 * an empty code and message; every failure passes a null paper with a code and message.
 */
package com.zaltator.secondary.utils;

import com.zaltator.secondary.listener.PaperListener;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SetMockBean;

public class PaperInfoUtils {

    private static PaperInfoUtils instance = null;

    /**
     * Used for the two failures found before resource fetching: no source bean, or a paper that is
     * null or has no sections.
     */
    private void setGetPaperError(final PaperListener listener) {
        final String message = "试题解析失败";
        notifyError(listener, "170013", message);
    }

    public static PaperInfoUtils getInstance() {
        if (instance == null) {
            synchronized (PaperInfoUtils.class) {
                if (instance == null) {
                    instance = new PaperInfoUtils();
                }
            }
        }
        return instance;
    }

    public void loadPaperFromMock(final SetMockBean setMockBean, final PaperListener listener) {
        loadPaper(setMockBean, null, listener);
    }

    public void loadPaperFromHomework(final HomeworkListItemRes homeworkRes, final PaperListener listener) {
        loadPaper(null, homeworkRes, listener);
    }

    /**
     * Either bean may be null but not both; both are handed to PaperUtils.buildPaperBean as given.
     */
    public void loadPaper(final SetMockBean setMockBean, final HomeworkListItemRes homeworkRes, final PaperListener listener) {
        ThreadPoolManager.executeCached(
                () -> {
                    if (setMockBean == null && homeworkRes == null) {
                        setGetPaperError(listener);
                    } else {
                        final PaperBean paper = PaperUtils.getInstance().buildPaperBean(setMockBean, homeworkRes);
                        if (paper == null || paper.getSectionSize() == 0) {
                            setGetPaperError(listener);
                        } else {
                            PprUtils.getInstance().fetchPprResources(paper,
                                    new PaperLoadCallback(listener, paper));
                        }
                    }
                }
        );
    }

    /**
     * Non-static inner class that keeps the caller's listener and the built paper until PprUtils
     * reports back.
     */
    class PaperLoadCallback extends PaperListener {
        final PaperListener listener;
        final PaperBean paper;

        PaperLoadCallback(PaperListener listener, PaperBean paper) {
            this.listener = listener;
            this.paper = paper;
        }

        @Override
        public void onResultChanged(boolean success, String code, String message) {
            if (success) {
                notifySuccess(listener, paper);
            } else {
                // Failure codes and messages from PprUtils are forwarded unchanged.
                notifyError(listener, code, message);
            }
        }
    }

    private void notifyError(PaperListener listener, String code, String message) {
        FileLogUtils.debug("PaperInfoUtils", "setGetPaperError  " + code + " , " + message);
        // A null listener is allowed; the outcome is then only logged.
        if (listener != null) {
            listener.onPaperSelected(null, code, message);
        }
    }

    private void notifySuccess(PaperListener listener, PaperBean paper) {
        FileLogUtils.debug("PaperInfoUtils", "setGetPaperSuccess");
        if (listener != null) {
            listener.onPaperSelected(paper, "", "");
        }
    }
}
