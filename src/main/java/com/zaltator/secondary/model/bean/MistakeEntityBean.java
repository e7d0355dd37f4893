/*
 * Groups mistake entity items with two string lists, orderShowData and orderHideData, each created
 * empty on first read so it is never null. Three projection getters build a new list on each call
 * holding one field of every item (composition id, entity id or question id), in item order and of
 * the same length. Because these lists are new, changing them does not change the items.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MistakeEntityBean implements Serializable {

    private List<MistakeEntityItemBean> mistakeData;
    private List<String> orderShowData;
    private List<String> orderHideData;

    /**
     * Items built with the entity constructor have no composition id, so they add null entries
     * here; getEntityData does the same for composition items.
     */
    public List<String> getCompositionData() {
        List<String> data = new ArrayList<>();
        for (MistakeEntityItemBean bean : getMistakeData()) {
            data.add(bean.getCompositionId());
        }
        return data;
    }

    public List<String> getEntityData() {
        List<String> data = new ArrayList<>();
        for (MistakeEntityItemBean bean : getMistakeData()) {
            data.add(bean.getEntityId());
        }
        return data;
    }

    public List<MistakeEntityItemBean> getMistakeData() {
        if (mistakeData == null) {
            mistakeData = new ArrayList<>();
        }
        return mistakeData;
    }

    public List<String> getOrderHideData() {
        if (orderHideData == null) {
            orderHideData = new ArrayList<>();
        }
        return orderHideData;
    }

    public List<String> getOrderShowData() {
        if (orderShowData == null) {
            orderShowData = new ArrayList<>();
        }
        return orderShowData;
    }

    public List<String> getQuestionIdData() {
        List<String> data = new ArrayList<>();
        for (MistakeEntityItemBean bean : getMistakeData()) {
            data.add(bean.getQuestionId());
        }
        return data;
    }

    /**
     * Passing null is allowed; the next read of getMistakeData replaces it with an empty list.
     */
    public void setMistakeData(List<MistakeEntityItemBean> mistakeData) {
        this.mistakeData = mistakeData;
    }

    public void setOrderHideData(List<String> orderHideData) {
        this.orderHideData = orderHideData;
    }

    public void setOrderShowData(List<String> orderShowData) {
        this.orderShowData = orderShowData;
    }
}
