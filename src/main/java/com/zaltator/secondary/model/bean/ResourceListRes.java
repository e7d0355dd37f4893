/*
 * Holds a resource response with a count and a list of StudyResourceBean entries, and can write
 * those entries to the file log grouped by parent course.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceListRes extends BaseRespone implements Serializable {
    private int count;
    private List<StudyResourceBean> data;

    public int getCount() {
        return count;
    }

    public List<StudyResourceBean> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<StudyResourceBean> data) {
        this.data = data;
    }

    //打印Ecard的日志
    public void showEcardListLog() {
        // Reads the field directly rather than through getData, so a list that was never set logs
        // nothing.
        if (data == null) {
            return;
        }
        // The map holds one text buffer per parent id, and parentIds records the order in which
        // parents first appear, because HashMap iteration does not keep insertion order.
        HashMap<String, StringBuffer> datas = new HashMap<>(4);
        List<String> parentIds = new ArrayList<>();
        for (StudyResourceBean studyResourceBean : data) {
            String parentId = studyResourceBean.getParentId();//母课ID
            String id = studyResourceBean.getId();//子ID
            // Active and expire times are reformatted and joined as "start - end".
            String mTime = TimeUtils.reformatDateTime(studyResourceBean.getActive_time()) + " - "
                    + TimeUtils.reformatDateTime(studyResourceBean.getExpire_time());
            String class_id = studyResourceBean.getClass_id();//班级ID
            String status = studyResourceBean.getStatus();//状态
            String resId = studyResourceBean.getmResId() + "";//资源ID
            String type = studyResourceBean.getCurrent_type();//类型
            // The first child of a parent also writes the header with parent name and id; later
            // children are appended after a comma. Example: two resources under P and one under Q
            // give a P line with two bracketed children, then a Q line.
            if (datas.containsKey(parentId)) {
                StringBuffer stringBuffer = datas.get(parentId);
                stringBuffer.append(",[childId:" + id + ",resourceId:" + resId + ",classId:" + class_id + ",type:" + type + ",status:" + status + ",time:" + mTime + "]");
                datas.put(parentId, stringBuffer);
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("Ecard:{parentName:" + studyResourceBean.getParentName() + ",parentId:" + parentId + " -- [childId:" + id + ",resourceId:" + resId + ",classId:" + class_id + ",type:" + type + ",status:" + status + ",time:" + mTime + "]");
                datas.put(parentId, stringBuffer);
                parentIds.add(parentId);
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Each parent's buffer becomes one line of the log, in first-seen order.
        for (String parentId : parentIds) {
            stringBuffer.append(datas.get(parentId) + "\n");
        }
        FileLogUtils.debug("ResourceListRes", "showEcardListLog:\n" + stringBuffer.toString());
    }
}
