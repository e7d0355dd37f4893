/*
 * Holds a course table: column headers in columnNameData and one SetMockBean per row in
 * setMockData. getSingleData filters rows by column name, and getMergeData further groups those
 * rows by unit_name. Both return new lists that hold the same row objects, and setLock marks every
 * row locked.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import com.zaltator.secondary.utils.StorageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseColumnBean implements Serializable {

    private List<String> columnNameData;//表头
    private List<SetMockBean> setMockData;//表体每一行的数据

    public List<String> getColumnNameData() {
        // A new empty list is returned without being stored, so items added to it while the field
        // is null are lost.
        return columnNameData == null ? new ArrayList<>() : columnNameData;
    }

    /**
     * 将该栏目下的数据按 unit_name 分组，unit_name 为空的数据不参与分组
     */
    public List<List<SetMockBean>> getMergeData(String columnName) {
        // Groups keep first-seen order; rows A(u1), B(u2), C(u1) give [[A,C],[B]]. An empty column
        // name gives an empty result, and rows with an empty unit_name are skipped.
        List<List<SetMockBean>> tempDataList = new ArrayList<>();
        if (StorageHelper.isEmpty(columnName)) {
            return tempDataList;
        }
        for (SetMockBean setMockBean : getSetMockData()) {
            //如果数据的栏目名一致
            if (TextUtils.equals(setMockBean.getColumn(), columnName)) {
                //如果subColumn数据真实存在
                if (!StorageHelper.isEmpty(setMockBean.getUnit_name())) {
                    boolean hasAdd = false;
                    int index = -1;
                    // Linear search over existing groups; index ends at the group whose unit_name
                    // matched.
                    for (List<SetMockBean> tempSubData : tempDataList) {
                        index++;
                        //上下两行的subColumn是否同名
                        for (SetMockBean tempMockData : tempSubData) {
                            if (TextUtils.equals(setMockBean.getUnit_name(), tempMockData.getUnit_name())) {
                                hasAdd = true;
                                break;
                            }
                        }
                        if (hasAdd) {
                            break;
                        }
                    }
                    //未找到同名分组则新建一组
                    if (!hasAdd) {
                        List<SetMockBean> tempSubData = new ArrayList<>();
                        tempSubData.add(setMockBean);
                        tempDataList.add(tempSubData);
                    } else {//否则添加入存在的位置（位置为index）
                        // index is valid here because hasAdd is set only after index has been
                        // advanced to the matching group.
                        tempDataList.get(index).add(setMockBean);
                    }
                }
            }
        }
        return tempDataList;
    }

    /**
     * Created and stored on first access, so callers can add rows to the returned list.
     */
    public List<SetMockBean> getSetMockData() {
        if (setMockData == null) {
            setMockData = new ArrayList<>();
        }
        return setMockData;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SetMockBean> getSingleData() {
        return getSetMockData();
    }

    /**
     * Keeps rows whose column matches exactly; an empty name returns an empty list.
     */
    public List<SetMockBean> getSingleData(String columnName) {
        List<SetMockBean> tempDataList = new ArrayList<>();
        if (StorageHelper.isEmpty(columnName)) {
            return tempDataList;
        }
        for (SetMockBean setMockBean : getSetMockData()) {
            //如果数据的栏目名一致
            if (TextUtils.equals(setMockBean.getColumn(), columnName)) {
                tempDataList.add(setMockBean);
            }
        }
        return tempDataList;
    }


    public boolean isDataEmpty() {
        return getSetMockData().size() == 0;
    }

    public void setColumnNameData(List<String> columnNameData) {
        this.columnNameData = columnNameData;
    }

    /**
     * 加锁整体课程操作
     */
    public void setLock() {
        // Marks each row locked with value 1; an empty list changes nothing.
        for (SetMockBean setMockBean : getSetMockData()) {
            setMockBean.setLock(1);
        }
    }

    public void setSetMockData(List<SetMockBean> setMockData) {
        this.setMockData = setMockData;
    }
}
