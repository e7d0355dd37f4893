/*
 * Callback base class with empty defaults for paper selection and result changes, so a subclass
 * can override just one of them.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.bean.PaperBean;

public class PaperListener {

    public void onPaperSelected(PaperBean lastPaperBean, String paperId, String paperTitle) {

    }

    public void onResultChanged(boolean result, String paperId, String paperTilte) {

    }
}
