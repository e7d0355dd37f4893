package com.dalnoro.learnremit.view.prompt.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The answered questions of a textbook (getFtfdLearnRecordIndex): a question's id, or for a
 * follow-read question its English stem's id; the one not given is null (the study record sends
 * the other).
 */
public class StudyRecordIndexBean {

    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        public String enStemId;
        public String questionsId;

        public String getEnStemId() {
            return enStemId;
        }

        public void setEnStemId(String enStemId) {
            this.enStemId = enStemId;
        }

        public String getQuestionsId() {
            return questionsId;
        }

        public void setQuestionsId(String questionsId) {
            this.questionsId = questionsId;
        }
    }
}
