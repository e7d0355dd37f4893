/*
 * Carries the server's WeChat Pay order. The top level has success and message text, and a DataDTO
 * holds strings that fill a payment request and report the order's status and review id. getData
 * creates an empty DataDTO when none arrived, and every getter returns "" for a missing value, so
 * a request built from a failed reply holds empty strings rather than nulls.
 */
package com.dalnoro.learnremit.view.activities.bean;

/**
 * A WeChat Pay order of the server: the fields of the PayReq, and the order's status and review id.
 */
public class PayBean {

    /**
     * There is no status field at this level; the order status lives in DataDTO.status.
     */
    private String success;
    private String message;
    private DataDTO data;

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * This stores the DataDTO it creates, so values set on it after a missing data field are kept
     * for later calls.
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

        /**
         * appid through timestamp are the seven values for the payment request. They are kept as
         * text, timestamp included, and each getter returns them unchanged except that null
         * becomes "".
         */
        private String appid;
        private String partnerid;
        private String prepayid;
        private String wxPackage;
        private String noncestr;
        private String wxSign;
        private String timestamp;
        /**
         * status and shtId describe the order rather than the request, and an absent one reads as
         * "".
         */
        private String status;
        private String shtId;

        public String getAppid() {
            return appid == null ? "" : appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getPartnerid() {
            return partnerid == null ? "" : partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPrepayid() {
            return prepayid == null ? "" : prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getWxPackage() {
            return wxPackage == null ? "" : wxPackage;
        }

        public void setWxPackage(String wxPackage) {
            this.wxPackage = wxPackage;
        }

        public String getNoncestr() {
            return noncestr == null ? "" : noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getWxSign() {
            return wxSign == null ? "" : wxSign;
        }

        public void setWxSign(String wxSign) {
            this.wxSign = wxSign;
        }

        public String getTimestamp() {
            return timestamp == null ? "" : timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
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
