package com.zaltator.secondary.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of an old-structure paper's "paper.Jason": {"txlist":[{"stlist":[{"value"}]}]}, the stem
 * texts of each section's non-main items, sections by position.
 */
public class PaperJsonBean {

    private List<TxBean> txlist;

    public List<TxBean> getTxlist() {
        if (txlist == null) {
            txlist = new ArrayList<>();
        }
        return txlist;
    }

    public static class TxBean {

        private List<StBean> stlist;

        public List<StBean> getStlist() {
            if (stlist == null) {
                stlist = new ArrayList<>();
            }
            return stlist;
        }
    }

    public static class StBean {

        private String value;

        public String getValue() {
            return value;
        }
    }
}
