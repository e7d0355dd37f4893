/*
 * Describes one entity within a homework result: a foreign id, an order count and a total point
 * value. Gson's @SerializedName maps these from snake_case JSON keys. The class extends
 * BaseRespone, so it also carries whatever fields that base type holds. HomeworkInfoRes uses it as
 * the element type of its entity list.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeWorkEntityInfoBean extends BaseRespone implements Serializable {

    @SerializedName("entity_foreign_id")
    private String entityForeignId;
    @SerializedName("order_count")
    private int orderCount;
    @SerializedName("total_point")
    private float totalPoint;

    public String getEntityForeignId() {
        return entityForeignId;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public float getTotalPoint() {
        return totalPoint;
    }

    public void setEntityForeignId(String entityForeignId) {
        this.entityForeignId = entityForeignId;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public void setTotalPoint(float totalPoint) {
        this.totalPoint = totalPoint;
    }
}
