/*
 * Carries one column's name, course type, id and its complete and total counts. The values come
 * from the constructor or the setters, with no checks between them.
 */
package com.zaltator.secondary.model.bean;

public class ColumnInfoBean {

    private String columnName;//栏目名称
    private String courseType;//课程类型
    private String firstColumnId;// 栏目id
    /**
     * Nothing enforces complete <= total or non-negative values.
     */
    private int complete;//完成数
    private int total;//总数

    /**
     * Leaves the strings null and both counts at 0.
     */
    public ColumnInfoBean() {
    }

    public String getColumnName() {
        return columnName;
    }

    public int getComplete() {
        return complete;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getFirstColumnId() {
        return firstColumnId;
    }

    public int getTotal() {
        return total;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setFirstColumnId(String firstColumnId) {
        this.firstColumnId = firstColumnId;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Fills every field at once, in the same order as the field declarations.
     */
    public ColumnInfoBean(String columnName, String courseType, String firstColumnId, int complete, int total) {
        this.columnName = columnName;
        this.courseType = courseType;
        this.firstColumnId = firstColumnId;
        this.complete = complete;
        this.total = total;
    }
}
