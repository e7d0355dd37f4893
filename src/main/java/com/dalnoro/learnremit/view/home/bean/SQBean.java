package com.dalnoro.learnremit.view.home.bean;

/**
 * The question a scanned QR code points at (getFtfdInfoByQrCode), read with Gson into public
 * fields. data is null when the code names no question.
 */
public class SQBean {

    public boolean success;
    public DataDTO data;

    public static class DataDTO {
        public String editionId;
        public String gradeId;
        public String districtId;
        public String questionsId;
        public String setsQuestionsId;
        public int trainingType;
        public int stemType;
        public int freeTimes;

        public int getFreeTimes() {
            return freeTimes;
        }
    }
}
