/*
 * Wraps the purchase-order list reply. String getters return "" for null and getData returns an
 * empty list, so an empty or partial reply shows no orders instead of failing.
 */
package com.dalnoro.learnremit.view.mine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录: the listening practice orders of ftfdOrder.
 */
public class ListenerOrderBean {

    /**
     * success is text, not a boolean, so callers compare it with "true".
     */
    private String success;
    private String message;
    private List<DataDTO> data;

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

    public List<DataDTO> getData() {
        // The empty list returned for null is new on each call and is not stored.
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    /**
     * One order: product name, pay time (epoch milliseconds), order number and amount in yuan.
     */
    public static class DataDTO {
        private String prodName;
        /**
         * Being a primitive long, payDate is 0 when the reply leaves it out, which formats as the
         * start of the epoch.
         */
        private long payDate;
        private String odrNo;
        /**
         * The amount is kept as text and shown as received; it is not parsed as a number.
         */
        private String totAmount;

        public String getProdName() {
            return prodName == null ? "" : prodName;
        }

        public void setProdName(String prodName) {
            this.prodName = prodName;
        }

        public long getPayDate() {
            return payDate;
        }

        public void setPayDate(long payDate) {
            this.payDate = payDate;
        }

        public String getOdrNo() {
            return odrNo == null ? "" : odrNo;
        }

        public void setOdrNo(String odrNo) {
            this.odrNo = odrNo;
        }

        public String getTotAmount() {
            return totAmount == null ? "" : totAmount;
        }

        public void setTotAmount(String totAmount) {
            this.totAmount = totAmount;
        }
    }
}
