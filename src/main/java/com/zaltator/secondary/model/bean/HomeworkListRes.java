/*
 * Holds one homework list response decoded by Gson: three item lists (general homework in data,
 * composition and read_write), counters, the server time and a base URL shared by every item.
 * After decoding, checkData walks all three lists and fills each item's base URL, paper id, course
 * type and course name, so those item fields are set only once it has run. Every list getter
 * creates an empty list when the field is null, so checkData, isEmpty and callers never meet a
 * null list.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.StorageHelper;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表接口网络返回数据
 */

public class HomeworkListRes extends BaseRespone {

    /**
     * Prefix shared by all items; checkData copies it into each item and joins it with relative
     * file URLs.
     */
    @SerializedName("base_url")
    private String baseUrl;

    //作文
    private List<HomeworkListItemRes> composition;

    /**
     * 当前班级id
     * 班级id为 0表示学生目前未加入任何班级
     */
    @SerializedName("current_class_id")
    private int currentClassId;

    private List<HomeworkListItemRes> data;
    //读写
    private List<HomeworkListItemRes> read_write;

    /**
     * 服务器时间 当前时间戳
     */
    @SerializedName("server_datetime")
    private long serverDateTime;

    @SerializedName("to_do_count")
    private int toDoCount;

    @SerializedName("to_overtime_count")
    private int toOverTimeCount;


    /**
     * A missing base URL is replaced by an empty string and stored, so items never receive null
     * and joined URLs never start with the text "null".
     */
    private String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = "";
        }
        return baseUrl;
    }

    /**
     * Must run after decoding and before items are read, because it is the only code here that
     * sets the derived item fields; each list is handled in its own pass.
     */
    public void checkData() {
        HomeworkListItemRes bean = null;
        String url = null;
        int size = 0;
        for (int i = 0; i < getData().size(); i++) {
            bean = getData().get(i);
            bean.setmPaperId(bean.getSet_id());
            bean.setmBaseUrl(getBaseUrl());

            // Module codes 1 and 4 take course type and name from the item's first column.
            if (StorageHelper.isCode1(bean.getSet_module_id())
                    || StorageHelper.isCode4(bean.getSet_module_id())) {
                bean.setmCourseType(bean.getFirst_column_id());
                bean.setmCourseName(bean.getFirst_column_name());
                // For type 9 courses with a usable struct, the first content of the first struct
                // becomes a zip download whose URL is base URL plus relative URL, e.g. "b/" +
                // "p.zip" gives "b/p.zip". The struct list is then dropped and newStruct cleared
                // whether or not a zip was taken.
                if (StorageHelper.isType9(bean.getmCourseType())) {
                    if (bean.isNewStruct() && bean.isValidStruct()) {
                        url = bean.getStructs().get(0).getContents().get(0).getUrl();
                        size = bean.getStructs().get(0).getContents().get(0).getSize();
                        bean.setZipUrl(bean.getmBaseUrl() + url);
                        bean.setSize(size);
                        bean.setCanAddMistake(true);
                    }
                    bean.setStructs(null);
                    bean.setNewStruct(0);
                }
            } else if (StorageHelper.isCode2(bean.getSet_module_id())) {
                // Module code 2 maps a type-103 column to code 103 and any other column to code 3;
                // the name comes from the module, not the column.
                if (StorageHelper.isType103(bean.getFirst_column_id())) {
                    bean.setmCourseType(StorageHelper.getTypeCode103());
                } else {
                    bean.setmCourseType(StorageHelper.getTypeCode3());
                }
                bean.setmCourseName(bean.getSet_module_name());
            } else if (StorageHelper.isCode5(bean.getSet_module_id())) {
                bean.setmCourseType(StorageHelper.getTypeCode89());
                bean.setmCourseName(bean.getSet_module_name());
            } else if (StorageHelper.isCode6(bean.getSet_module_id())){
                bean.setmCourseType(bean.getFirst_column_id());
                bean.setmCourseName(bean.getFirst_column_name());
            } else {
                //其他模块的数据不处理
                bean.setmCourseType("");
                bean.setmCourseName("");
            }
        }

        // Composition items use their composition id as paper id.
        for (int i = 0; i < getComposition().size(); i++) {
            bean = getComposition().get(i);
            bean.setmBaseUrl(getBaseUrl());
            bean.setmPaperId(bean.getComposition_id());
            bean.setmCourseType(bean.getFirst_column_id());
            bean.setmCourseName(bean.getFirst_column_name());
        }
        for (int i = 0; i < getRead_write().size(); i++) {
            bean = getRead_write().get(i);
            bean.setmBaseUrl(getBaseUrl());
            // Read-write items get an empty paper id rather than one from the item.
            bean.setmPaperId("");
            bean.setmCourseType(bean.getFirst_column_id());
            bean.setmCourseName(bean.getFirst_column_name());
        }
    }

    public List<HomeworkListItemRes> getComposition() {
        if (composition == null) {
            composition = new ArrayList<>();
        }
        return composition;
    }

    public List<HomeworkListItemRes> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public List<HomeworkListItemRes> getRead_write() {
        if (read_write == null) {
            read_write = new ArrayList<>();
        }
        return read_write;
    }

    public long getServerDateTime() {
        return serverDateTime;
    }

    public int getToDoCount() {
        return toDoCount;
    }

    public int getToOverTimeCount() {
        return toOverTimeCount;
    }


    /**
     * 作业列表为空
     */
    public boolean isEmpty() {
        // True only when all three lists are empty; a list absent from the response counts as
        // empty.
        return getData().isEmpty() && getComposition().isEmpty() && getRead_write().isEmpty();
    }

    /**
     * 学生目前是否已加入班级
     */
    public boolean isHaveClass() {
        return currentClassId != 0;
    }
}
