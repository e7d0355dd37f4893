/*
 * Holds a ranking response made of a numeric code, a message and a list of ranked entries, each
 * with account and user ids, name, portrait cache, finish time, rank and score. The class only
 * stores and returns these values: getData keeps callers from getting a null list, and both
 * toString methods render the whole content as text.
 */
package com.zaltator.secondary.model.bean;

import java.util.ArrayList;
import java.util.List;

public class PointRankListInfoBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        // A null list yields a new empty list on every call, and that list is not stored, so items
        // added to it are not kept in this bean.
        if (data == null) {
            return new ArrayList<>();
        }
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {

        /**
         * Field names keep their underscore form, while the user id accessors are named getUserId
         * and setUserId.
         */
        private int account_id;
        private String finish_time;
        private String name;
        private String portrait_cache;
        private int rank;
        private float score;
        private int user_id;

        public int getAccount_id() {
            return account_id;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public String getName() {
            return name;
        }

        public String getPortrait_cache() {
            return portrait_cache;
        }

        public int getRank() {
            return rank;
        }

        public float getScore() {
            return score;
        }

        public int getUserId() {
            return user_id;
        }

        public void setAccount_id(int account_id) {
            this.account_id = account_id;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPortrait_cache(String portrait_cache) {
            this.portrait_cache = portrait_cache;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setUserId(int user_id) {
            this.user_id = user_id;
        }

        @Override
        public String toString() {
            // Lists every field of the entry, with text values in single quotes.
            return "DataBean{" +
                    "account_id=" + account_id +
                    ", finish_time='" + finish_time + '\'' +
                    ", name='" + name + '\'' +
                    ", portrait_cache='" + portrait_cache + '\'' +
                    ", rank=" + rank +
                    ", score=" + score +
                    ", user_id=" + user_id +
                    '}';
        }
    }

    @Override
    public String toString() {
        // The data list prints through the list's own toString, which calls DataBean.toString for
        // each entry; a null list prints as null.
        return "PointRankListInfoBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
