/*
 * Wraps the order-list reply. Its string getters return "" for null, but getData passes null
 * through, so callers must check the list before using it.
 */
package com.dalnoro.learnremit.view.mine.bean;

import java.util.List;

/**
 * 我的订单: the reply of Odrallist.
 */
public class OrderBean {

    private String success;
    private String status;
    /**
     * Holds the server's text that is shown when success is not "true".
     */
    private String message;
    /** Null when the user has no orders. */
    private List<DataDTO> data;

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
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

    public List<DataDTO> getData() {
        // Unlike most list getters here, this returns null rather than an empty list, and callers
        // use that null to tell that the user has no orders.
        return data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    /**
     * One order: its title, pay time (epoch milliseconds) and source ("0" course, "1" sign-up,
     * "2" review, "3" advancement, "4" listening practice).
     */
    public static class DataDTO {
        private String odrTitle;
        /**
         * The time arrives as text holding epoch milliseconds, so it must be parsed to a number
         * before formatting; a missing value reads as "".
         */
        private String payDate;
        private String odrSource;

        public String getOdrTitle() {
            return odrTitle == null ? "" : odrTitle;
        }

        public void setOdrTitle(String odrTitle) {
            this.odrTitle = odrTitle;
        }

        public String getPayDate() {
            return payDate == null ? "" : payDate;
        }

        public void setPayDate(String payDate) {
            this.payDate = payDate;
        }

        public String getOdrSource() {
            // Compared as text with "0" to "4"; a missing source reads as "" and matches none of
            // them.
            return odrSource == null ? "" : odrSource;
        }

        public void setOdrSource(String odrSource) {
            this.odrSource = odrSource;
        }
    }
}
