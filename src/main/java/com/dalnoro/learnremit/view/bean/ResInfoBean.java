/*
 * Holds a parsed research-course reply: success and message strings and a list of DataDTO rows
 * with six string fields. Every field, dates and times included, is kept as text. Getters give an
 * empty string or a new empty list for anything null, and nothing here parses or checks the
 * values.
 */
package com.dalnoro.learnremit.view.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Teaching research courses of GetResearchInfoList: name, picture, link (href), the date (curDate,
 * epoch milliseconds) and the begin and end times.
 */
public class ResInfoBean {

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
        return data == null ? new ArrayList<>() : data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {

        private String name;
        private String pict;
        private String href;
        /**
         * Stored as a string, so converting it to a date is left to the reader. A missing value
         * comes back as an empty string, which throws NumberFormatException if parsed as a number,
         * so it must be checked first.
         */
        private String curDate;
        /**
         * beginTime and endTime are likewise plain strings with no format enforced in this class.
         */
        private String beginTime;
        private String endTime;

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPict() {
            return pict == null ? "" : pict;
        }

        public void setPict(String pict) {
            this.pict = pict;
        }

        public String getHref() {
            return href == null ? "" : href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getCurDate() {
            return curDate == null ? "" : curDate;
        }

        public void setCurDate(String curDate) {
            this.curDate = curDate;
        }

        public String getBeginTime() {
            return beginTime == null ? "" : beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime == null ? "" : endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
