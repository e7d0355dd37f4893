/*
 * Holds the parsed reply of an order request: a success flag, a message and a nested order record.
 * Every string getter turns null into an empty string. getData creates an empty record when none
 * was sent, so callers can read fields without null checks. As a result, an absent field and an
 * empty one look the same.
 */
package com.dalnoro.learnremit.view.activities.bean;

/**
 * An Alipay order of the server: the fields of the order string the app signs, and the order's
 * status and review id (shtId).
 */
public class AliBean {

    private boolean success;
    private String message;
    private DataDTO data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataDTO getData() {
        // The created record is stored, so later calls return the same object and values set on it
        // persist.
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String partner;
        private String seller;
        private String odrNo;
        private String subject;
        private String body;
        /**
         * The amount is kept as text, exactly as it was received, and is not parsed as a number.
         */
        private String totAmount;
        private String notifyUrl;
        private String status;
        private String shtId;

        public String getPartner() {
            return partner == null ? "" : partner;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }

        public String getSeller() {
            return seller == null ? "" : seller;
        }

        public void setSeller(String seller) {
            this.seller = seller;
        }

        public String getOdrNo() {
            return odrNo == null ? "" : odrNo;
        }

        public void setOdrNo(String odrNo) {
            this.odrNo = odrNo;
        }

        public String getSubject() {
            return subject == null ? "" : subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getBody() {
            return body == null ? "" : body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getTotAmount() {
            return totAmount == null ? "" : totAmount;
        }

        public void setTotAmount(String totAmount) {
            this.totAmount = totAmount;
        }

        public String getNotifyUrl() {
            return notifyUrl == null ? "" : notifyUrl;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
        }

        public String getStatus() {
            return status == null ? "" : status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getShtId() {
            return shtId == null ? "" : shtId;
        }

        public void setShtId(String shtId) {
            this.shtId = shtId;
        }
    }
}
