/*
 * Pairs one resource file name with the template entries whose ids are replaced by their values
 * when HistoryScoreAnswerBean loads that file's content. getExamInfo creates the list on first
 * access, so it returns an empty list instead of null, even after setExamInfo(null).
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.mock.TemplateExamInfoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryItemInfoBean implements Serializable {
    private String fileName;
    private List<TemplateExamInfoBean> examInfo;

    public List<TemplateExamInfoBean> getExamInfo() {
        if (examInfo == null) {
            examInfo = new ArrayList<>();
        }
        return examInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setExamInfo(List<TemplateExamInfoBean> examInfo) {
        this.examInfo = examInfo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
