/*
 * Holds one study item together with its answer options and the learner's records for it, as plain
 * mutable data with no logic of its own. The outer object wraps a single DataDTO, which carries
 * the stem and question text, media addresses, rightNumber and keyWords, plus two lists: the
 * options and the record entries. Every field is public and also has a getter and setter that read
 * or write that same field directly. Code may use either path and sees the same state.
 */
package com.dalnoro.learnremit.view.prompt.bean;

import java.util.List;

/**
 * 录音详细  获取题目、答案
 */
public class StudyRecordBean {

    /**
     * Null until set, and nothing here creates a default, so readers of getData must handle a
     * missing payload.
     */
    public DataDTO data;

    /**
     * Returns the stored reference itself, so changes made to the returned object are visible
     * through this bean.
     */
    public DataDTO getData() {
        return data;
    }

    /**
     * Replaces the whole payload reference; passing null clears it.
     */
    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an outer StudyRecordBean instance. It has no
     * constructor, so every field starts at its Java default: null, or 0 for the numeric ones.
     */
    public static class DataDTO {

        public String editionId;
        public String gradeId;
        public String chStemId;
        public String chStem;
        /**
         * The only int field of the item, so an absent value reads as 0 rather than null; this
         * class neither checks nor interprets its values.
         */
        public int stemType;
        public String enStemId;
        public String enStem;
        public String enStemAudioUrl;
        /**
         * Image and audio fields are plain strings with no format check, and an empty or null
         * value is stored as given.
         */
        public String enStemImg;
        public String questionsId;
        public String questions;
        public String questionsImg;
        public  String  questionsAudioUrl;
        /**
         * Held as a String, not a number, so callers must parse it before any numeric use; the
         * nested record type keeps a separate field of the same name.
         */
        public String rightNumber;
        /**
         * Stored as one string, with no splitting into separate words here.
         */
        public String keyWords;
        /**
         * May be null when never set; unlike StudyRecordChoiceBean's getters, no accessor here
         * replaces null with an empty value or list.
         */
        public List<OutFtfdOptionsDtoListDTO> outFtfdOptionsDtoList;
        /**
         * Entries stay in whatever order they were set, since nothing here sorts or filters them;
         * any ordering by created must be done by the reader.
         */
        public List<OutFtfdLearnRecordSubDtoListDTO> outFtfdLearnRecordSubDtoList;

        public String getQuestionsImg() {
            return questionsImg;
        }

        public void setQuestionsImg(String questionsImg) {
            this.questionsImg = questionsImg;
        }

        public String getEnStemImg() {
            return enStemImg;
        }

        public void setEnStemImg(String enStemImg) {
            this.enStemImg = enStemImg;
        }

        public String getEditionId() {
            return editionId;
        }

        public void setEditionId(String editionId) {
            this.editionId = editionId;
        }

        public String getGradeId() {
            return gradeId;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public String getChStemId() {
            return chStemId;
        }

        public void setChStemId(String chStemId) {
            this.chStemId = chStemId;
        }

        public String getChStem() {
            return chStem;
        }

        public void setChStem(String chStem) {
            this.chStem = chStem;
        }

        public int getStemType() {
            return stemType;
        }

        public void setStemType(int stemType) {
            this.stemType = stemType;
        }

        public String getEnStemId() {
            return enStemId;
        }

        public void setEnStemId(String enStemId) {
            this.enStemId = enStemId;
        }

        public String getEnStem() {
            return enStem;
        }

        public void setEnStem(String enStem) {
            this.enStem = enStem;
        }

        public String getEnStemAudioUrl() {
            return enStemAudioUrl;
        }

        public void setEnStemAudioUrl(String enStemAudioUrl) {
            this.enStemAudioUrl = enStemAudioUrl;
        }

        public String getQuestionsId() {
            return questionsId;
        }

        public void setQuestionsId(String questionsId) {
            this.questionsId = questionsId;
        }

        public String getQuestions() {
            return questions;
        }

        public void setQuestions(String questions) {
            this.questions = questions;
        }

        public String getQuestionsAudioUrl() {
            return questionsAudioUrl;
        }

        public void setQuestionsAudioUrl(String questionsAudioUrl) {
            this.questionsAudioUrl = questionsAudioUrl;
        }

        public String getRightNumber() {
            return rightNumber;
        }

        public void setRightNumber(String rightNumber) {
            this.rightNumber = rightNumber;
        }

        public String getKeyWords() {
            return keyWords;
        }

        public void setKeyWords(String keyWords) {
            this.keyWords = keyWords;
        }

        /**
         * Returns the live list, not a copy, so adding to or clearing the result changes this
         * object.
         */
        public List<OutFtfdOptionsDtoListDTO> getOutFtfdOptionsDtoList() {
            return outFtfdOptionsDtoList;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list show
         * up here.
         */
        public void setOutFtfdOptionsDtoList(List<OutFtfdOptionsDtoListDTO> outFtfdOptionsDtoList) {
            this.outFtfdOptionsDtoList = outFtfdOptionsDtoList;
        }

        public List<OutFtfdLearnRecordSubDtoListDTO> getOutFtfdLearnRecordSubDtoList() {
            return outFtfdLearnRecordSubDtoList;
        }

        public void setOutFtfdLearnRecordSubDtoList(List<OutFtfdLearnRecordSubDtoListDTO> outFtfdLearnRecordSubDtoList) {
            this.outFtfdLearnRecordSubDtoList = outFtfdLearnRecordSubDtoList;
        }

        /**
         * One answer option: an id, a number label and its content, all strings with no
         * validation.
         */
        public static class OutFtfdOptionsDtoListDTO {

            public String optionsId;
            public String number;
            public String optionContent;

            public String getOptionsId() {
                return optionsId;
            }

            public void setOptionsId(String optionsId) {
                this.optionsId = optionsId;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getOptionContent() {
                return optionContent;
            }

            public void setOptionContent(String optionContent) {
                this.optionContent = optionContent;
            }
        }

        /**
         * One record entry for the item, holding score strings, audio addresses, the right and
         * chosen option numbers and a creation time.
         */
        public static class OutFtfdLearnRecordSubDtoListDTO {

            public String learnRecordId;
            /**
             * An int, so a missing value reads as 0; this class gives no meaning to particular
             * values.
             */
            public int trainingType;
            /**
             * The overall, fluency, accuracy, integrity and grammar scores are strings, not
             * numbers. An empty or non-numeric value is stored as is, and each must be parsed
             * before arithmetic or sorting by score.
             */
            public String overall;
            public String fluency;
            public String accuracy;
            public String integrity;
            public String grammar;
            /**
             * audioUrl and exampleAudioUrl are separate fields; setting one never changes the
             * other.
             */
            public String audioUrl;
            public String exampleAudioUrl;
            public String analysisResults;
            /**
             * Shares its name with DataDTO.rightNumber but is a separate value, and this code does
             * not keep the two in sync.
             */
            public String rightNumber;
            public String userOptionNumber;
            /**
             * A long with no unit stated here; it defaults to 0 when unset, which cannot be told
             * apart from a real zero.
             */
            public long created;

            public String getExampleAudioUrl() {
                return exampleAudioUrl;
            }

            public void setExampleAudioUrl(String exampleAudioUrl) {
                this.exampleAudioUrl = exampleAudioUrl;
            }

            public String getLearnRecordId() {
                return learnRecordId;
            }

            public void setLearnRecordId(String learnRecordId) {
                this.learnRecordId = learnRecordId;
            }

            public int getTrainingType() {
                return trainingType;
            }

            public void setTrainingType(int trainingType) {
                this.trainingType = trainingType;
            }

            public String getOverall() {
                return overall;
            }

            public void setOverall(String overall) {
                this.overall = overall;
            }

            public String getFluency() {
                return fluency;
            }

            public void setFluency(String fluency) {
                this.fluency = fluency;
            }

            public String getAccuracy() {
                return accuracy;
            }

            public void setAccuracy(String accuracy) {
                this.accuracy = accuracy;
            }

            public String getIntegrity() {
                return integrity;
            }

            public void setIntegrity(String integrity) {
                this.integrity = integrity;
            }

            public String getGrammar() {
                return grammar;
            }

            public void setGrammar(String grammar) {
                this.grammar = grammar;
            }

            public String getAnalysisResults() {
                return analysisResults;
            }

            public void setAnalysisResults(String analysisResults) {
                this.analysisResults = analysisResults;
            }

            public String getAudioUrl() {
                return audioUrl;
            }

            public void setAudioUrl(String audioUrl) {
                this.audioUrl = audioUrl;
            }

            public String getRightNumber() {
                return rightNumber;
            }

            public void setRightNumber(String rightNumber) {
                this.rightNumber = rightNumber;
            }

            public String getUserOptionNumber() {
                return userOptionNumber;
            }

            public void setUserOptionNumber(String userOptionNumber) {
                this.userOptionNumber = userOptionNumber;
            }

            public long getCreated() {
                return created;
            }

            public void setCreated(long created) {
                this.created = created;
            }
        }
    }
}
