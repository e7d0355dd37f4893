/*
 * Carries one entry of a batch response, mapping snake_case JSON keys onto fields and combining
 * entity id with order into a single lookup key.
 */
package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetPprResBean implements Serializable {
    @SerializedName("entity_id")
    private String entityId;
    @SerializedName("mark_type")
    private String markType;
    /**
     * The JSON key res_id maps to pprResId, not to a field named resId.
     */
    @SerializedName("res_id")
    private String pprResId;
    @SerializedName("material_id")
    private String materialId;
    private int order;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /**
     * Joins the id and order with an underscore. For example, entity "e1" with order 3 gives
     * "e1_3", and a null id gives "null_3".
     */
    public String getEntityOrder(){
        return this.getEntityId() + "_" + this.getOrder();
    }

    public String getMarkType() {
        return markType;
    }

    public void setMarkType(String markType) {
        this.markType = markType;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPprResId() {
        return pprResId;
    }

    public void setPprResId(String pprResId) {
        this.pprResId = pprResId;
    }
}
