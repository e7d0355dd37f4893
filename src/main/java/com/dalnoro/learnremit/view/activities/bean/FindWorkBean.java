/*
 * Wraps the reply that looks up an uploaded work: a boolean success, status and message, and a
 * DataDTO with the work's text fields. getData never returns null, and each String getter turns
 * null into "". A reply with no work therefore reads as blank fields rather than failing.
 */
package com.dalnoro.learnremit.view.activities.bean;

/**
 * The work already uploaded for an activity or review (FindwsInfoByParams): its title, description
 * and guide teacher.
 */
public class FindWorkBean {

    private boolean success;
    private String status;
    private String message;
    private DataDTO data;

    /**
     * success is a boolean here, so it is false when the field was never set.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * This creates and keeps an empty DataDTO when none was set. A reply without data yields blank
     * fields, and repeated calls share one object.
     */
    public DataDTO getData() {
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String wsTitle;
        private String wsMemo;
        private String guideTeach;
        private String guideTeachCpy;

        public String getWsTitle() {
            return wsTitle == null ? "" : wsTitle;
        }

        public void setWsTitle(String wsTitle) {
            this.wsTitle = wsTitle;
        }

        public String getWsMemo() {
            return wsMemo == null ? "" : wsMemo;
        }

        public void setWsMemo(String wsMemo) {
            this.wsMemo = wsMemo;
        }

        public String getGuideTeach() {
            return guideTeach == null ? "" : guideTeach;
        }

        public void setGuideTeach(String guideTeach) {
            this.guideTeach = guideTeach;
        }

        public String getGuideTeachCpy() {
            return guideTeachCpy == null ? "" : guideTeachCpy;
        }

        public void setGuideTeachCpy(String guideTeachCpy) {
            this.guideTeachCpy = guideTeachCpy;
        }
    }
}
