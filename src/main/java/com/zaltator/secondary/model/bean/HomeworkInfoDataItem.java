/*
 * Holds one data row of a homework result, with every value, points and completion included, kept
 * as a String. There are no annotations, so each field maps to a key with its own snake_case name.
 * Parse the values before doing any arithmetic with them.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class HomeworkInfoDataItem  extends BaseRespone implements Serializable {
    private String avg_point;
    private String complete;
    private String total_point;
    private String point;
    public String getAvg_point() {
        return avg_point;
    }

    public String getComplete() {
        return complete;
    }

    public String getPoint() {
        return point;
    }

    public String getTotal_point() {
        return total_point;
    }

    public void setAvg_point(String avg_point) {
        this.avg_point = avg_point;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setTotal_point(String total_point) {
        this.total_point = total_point;
    }
}
