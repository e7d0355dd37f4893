/*
 * Wraps a response whose batch field lists SetPprResBean entries; the getter creates an empty list
 * when JSON leaves batch null.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetPprRes extends BaseRespone implements Serializable {
    private List<SetPprResBean> batch;

    public List<SetPprResBean> getBatch() {
        if (batch == null) {
            batch = new ArrayList<>();
        }
        return batch;
    }

    public void setBatch(List<SetPprResBean> batch) {
        this.batch = batch;
    }
}
