/*
 * Wraps the list of ChildPaperItemBean entries, with accessors that create the list lazily so
 * getFlowData never returns null.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChildPaperBean implements Serializable {
    private List<ChildPaperItemBean> set;

    public ChildPaperBean() {
    }

    /**
     * 获取考试数据，列表为空时先创建
     */
    public List<ChildPaperItemBean> getFlowData() {
        if (set == null) {
            set = new ArrayList<>();
        }
        return set;
    }

    public ChildPaperItemBean getFlowIndex(int index) {
        // Returns null instead of throwing for a bad index: with 3 items, index 3 or -1 gives
        // null.
        if (0 <= index && 0 != getFlowSize() && index < getFlowSize()) {
            return getFlowData().get(index);
        }
        return null;
    }

    public int getFlowSize() {
        return getFlowData().size();
    }

    public void setFlowData(List<ChildPaperItemBean> set) {
        this.set = set;
    }

}
