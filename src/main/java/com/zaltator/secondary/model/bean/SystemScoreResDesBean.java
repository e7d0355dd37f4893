/*
 * Describes the score display settings for one resource: a resource id, a ratio in score_des, and
 * a list of per-category details. Instances are created from the list that
 * SystemConfigBean.getSystemScoreResDesBeanData parses.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台英强优推配置
 * 是否显示评分
 */
public class SystemScoreResDesBean implements Serializable {

    private String res_id;
    private float score_des;//决定显示否使用这个比例


    private List<SystemScoreResDetailBean> detail;

    public List<SystemScoreResDetailBean> getDetail() {

        // A null list returns a new empty list that is not stored, so anything added to it is
        // lost. Callers that need to keep changes must use setDetail.
        if (detail == null) {
            return new ArrayList<>();
        }
        return detail;
    }

    public void setDetail(List<SystemScoreResDetailBean> detail) {
        this.detail = detail;
    }

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public float getScore_des() {
        return score_des;
    }

    public void setScore_des(float score_des) {
        this.score_des = score_des;
    }

    /**
     * Prints the raw detail field, so it can show null where getDetail would return an empty list.
     */
    @Override
    public String toString() {
        return "SystemScoreResDesBean{" +
                "res_id='" + res_id + '\'' +
                ", score_des=" + score_des +
                ", detail=" + detail +
                '}';
    }

    /**
     * Gives one category its own score_des value and a change value, with no logic beyond its
     * getters, setters and toString.
     */
    public static class SystemScoreResDetailBean {

        private String category;
        private float score_des;
        private float change;

        public float getChange() {
            return change;
        }

        public void setChange(float change) {
            this.change = change;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public float getScore_des() {
            return score_des;
        }

        public void setScore_des(float score_des) {
            this.score_des = score_des;
        }

        @Override
        public String toString() {
            return "SystemScoreResDetailBean{" +
                    "category='" + category + '\'' +
                    ", score_des=" + score_des +
                    ", change=" + change +
                    '}';
        }
    }


}
