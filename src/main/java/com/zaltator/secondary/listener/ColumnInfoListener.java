/*
 * Single-method callback that receives a ColumnInfoBean from whoever loads column information.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.bean.ColumnInfoBean;

public interface ColumnInfoListener {

    void onColumnInfoLoaded(ColumnInfoBean lastColumnInfo);
}
