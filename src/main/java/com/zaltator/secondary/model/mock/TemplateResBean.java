/*
 * Holds an exam template response that Gson fills from JSON as a three-level tree: exam-type
 * groups, then the exams in each group, then the question entries and exam info of each exam. The
 * getters of the outer levels turn a missing (null) field into an empty list or a default string
 * on first read and store that value back. Callers can then iterate and read without null checks.
 * The getters at question level return fields exactly as parsed, so those values can still be
 * null. The classes implement Serializable.
 */
package com.zaltator.secondary.model.mock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemplateResBean implements Serializable {
    /**
     * Bound to the JSON key exam_type_list; stays null when the key is absent, until the getter is
     * first called.
     */
    @SerializedName("exam_type_list")
    private List<ExamTypeListBean> examTypeList;

    /**
     * Replaces null with a new empty ArrayList and keeps it in the field, so later calls return
     * that same list and any items a caller adds to it stay in this bean.
     */
    public List<ExamTypeListBean> getExamTypeList() {
        if (examTypeList == null) {
            examTypeList = new ArrayList<>();
        }
        return examTypeList;
    }

    /**
     * One exam-type group: a display name, a string kept under exam_type_collect, and the exams
     * that belong to the group.
     */
    public static class ExamTypeListBean implements Serializable {
        @SerializedName("exam_type_name")
        private String examTypeName;
        @SerializedName("exam_list")
        private List<ExamListBean> examList;
        @SerializedName("exam_type_collect")
        private String examTypeCollect;

        /**
         * Same lazy empty-list rule as getExamTypeList; the returned list is the stored one, so
         * changes made through it change this bean.
         */
        public List<ExamListBean> getExamList() {
            if (examList == null) {
                examList = new ArrayList<>();
            }
            return examList;
        }

        /**
         * A missing value becomes "" and is written back, so this getter never returns null.
         */
        public String getExamTypeCollect() {
            if (examTypeCollect == null) {
                examTypeCollect = "";
            }
            return examTypeCollect;
        }

        public String getExamTypeName() {
            if (examTypeName == null) {
                examTypeName = "";
            }
            return examTypeName;
        }
    }

    /**
     * One exam: its id, a score kept as a string, its question entries and its exam info entries.
     */
    public static class ExamListBean implements Serializable {
        @SerializedName("question_list")
        private List<QuestionListBean> questionList;
        @SerializedName("exam_info")
        private List<TemplateExamInfoBean> examInfo;
        @SerializedName("exam_id")
        private String examId;
        @SerializedName("exam_score")
        private String examScore;

        public String getExamId() {
            if (examId == null) {
                examId = "";
            }
            return examId;
        }

        public List<TemplateExamInfoBean> getExamInfo() {
            if (examInfo == null) {
                examInfo = new ArrayList<>();
            }
            return examInfo;
        }

        /**
         * Defaults to "0" rather than "", so a missing score still reads as a number string; for
         * example, Integer.parseInt(getExamScore()) gives 0 instead of throwing
         * NumberFormatException on an empty string.
         */
        public String getExamScore() {
            if (examScore == null) {
                examScore = "0";
            }
            return examScore;
        }

        public List<QuestionListBean> getQuestionList() {
            if (questionList == null) {
                questionList = new ArrayList<>();
            }
            return questionList;
        }
    }

    /**
     * Unlike the outer beans, this class applies no defaults, so any getter returns null when its
     * JSON key was missing; order, count and score arrive as strings that callers must parse
     * themselves.
     */
    public static class QuestionListBean implements Serializable {

        @SerializedName("engine_area")
        private String engineArea;
        @SerializedName("question_order")
        private String questionOrder;
        @SerializedName("evaluation_type")
        private String evaluationType;
        @SerializedName("engine_type")
        private String engineType;
        @SerializedName("question_count")
        private String questionCount;
        @SerializedName("question_score")
        private String questionScore;

        public String getEngineArea() {
            return engineArea;
        }


        public String getEngineType() {
            return engineType;
        }


        public String getEvaluationType() {
            return evaluationType;
        }

        public String getQuestionCount() {
            return questionCount;
        }


        public String getQuestionOrder() {
            return questionOrder;
        }

        public String getQuestionScore() {
            return questionScore;
        }

        public void setEngineArea(String engineArea) {
            this.engineArea = engineArea;
        }

        public void setEngineType(String engineType) {
            this.engineType = engineType;
        }

        public void setEvaluationType(String evaluationType) {
            this.evaluationType = evaluationType;
        }

        public void setQuestionCount(String questionCount) {
            this.questionCount = questionCount;
        }

        public void setQuestionOrder(String questionOrder) {
            this.questionOrder = questionOrder;
        }

        public void setQuestionScore(String questionScore) {
            this.questionScore = questionScore;
        }
    }
}
