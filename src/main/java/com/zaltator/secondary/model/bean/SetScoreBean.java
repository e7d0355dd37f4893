/*
 * Holds one score record parsed from JSON. It can nest another record of the same type in
 * last_complete. SetScoreRes compares complete against 100 and first_column_id against a requested
 * id to count finished sets, and it reads last_complete only for entries in its rw_score list.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetScoreBean extends BaseRespone implements Serializable {
    private String update;
    private float total_point;
    private float point;
    private int complete;
    private String seq_id;
    private String first_column_id;
    private int avg_point;
    /**
     * Same type as the enclosing record and may be null. SetScoreRes counts a rw_score entry as
     * finished when either this record or the outer one has complete of at least 100.
     */
    private SetScoreBean last_complete;
    private String exam_id;
    private String composition_id;
    private String set_id;
    /**
     * Only this field uses an explicit SerializedName; the other fields map by their literal
     * snake_case names.
     */
    @SerializedName("unit_id")
    private String unitId;

    public String getExam_id() {
        return exam_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    public SetScoreBean getLast_complete() {
        return last_complete;
    }

    public void setLast_complete(SetScoreBean last_complete) {
        this.last_complete = last_complete;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public float getTotal_point() {
        return total_point;
    }

    public void setTotal_point(float total_point) {
        this.total_point = total_point;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }

    public String getFirst_column_id() {
        return first_column_id;
    }

    public void setFirst_column_id(String first_column_id) {
        this.first_column_id = first_column_id;
    }

    public int getAvg_point() {
        return avg_point;
    }

    public void setAvg_point(int avg_point) {
        this.avg_point = avg_point;
    }

    public String getComposition_id() {
        return composition_id;
    }

    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }

    public String getSet_id() {
        return set_id;
    }

    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }

    public String getUnitId() { return unitId;}

    public void setUnitId(String unitId) { this.unitId = unitId; }
}
