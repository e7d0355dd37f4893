/*
 * Wraps a home response holding a list of sets, each with items, and offers two passes over every
 * item: collecting the item ids in order, and filling each item's completion from a SetScoreRes
 * looked up by that id.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceHomeRes extends BaseRespone implements Serializable {
    private List<HomeSetBean> set;

    public ResourceHomeRes() {

    }

    public List<String> getFirstColumnData() {
        List<String> datas = new ArrayList<>();
        List<HomeSetBean> homeSetBeans = getSet();
        // Ids come out set by set and item by item, so the list order follows the response order.
        for (HomeSetBean setBean : homeSetBeans) {
            List<HomeSetBean.HomeSetItem> sets = setBean.getList();
            for (HomeSetBean.HomeSetItem item : sets) {
                datas.add(item.getId());
            }
        }
        return datas;
    }

    public List<HomeSetBean> getSet() {
        if (set == null) {
            set = new ArrayList<>();
        }
        return set;
    }

    public void setCompleteCount(SetScoreRes scoreRes) {
        // A null score result leaves every item unchanged.
        if (scoreRes != null) {
            List<HomeSetBean> homeSetBeans = getSet();
            for (HomeSetBean setBean : homeSetBeans) {
                List<HomeSetBean.HomeSetItem> sets = setBean.getList();
                for (HomeSetBean.HomeSetItem item : sets) {
                    item.setComplete(scoreRes.getCompleteByFirstId(item.getId()));
                }
            }
        }
    }

    public void setSet(List<HomeSetBean> set) {
        this.set = set;
    }
}
