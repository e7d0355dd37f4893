/*
 * Builds the "g/homework/list" query, answered with HomeworkListRes. The caller narrows it through
 * setters: a parent account, an end-time window, a homework-id window, a limit, a status and
 * whether to count to-do items. fillParams then writes every field together with several fixed
 * flags.
 */
package com.zaltator.secondary.e.homework;

import android.content.Context;

import com.zaltator.secondary.model.bean.HomeworkListRes;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class HomeworkListRequest extends BaseRequest<HomeworkListRes> {

    private String parentAccountId;

    private String maxEndTime;

    private String minEndTime;

    private String maxHomeworkId;

    private String minHomeworkId;

    /**
     * limit and status start at 0 and are sent as 0 unless their setters change them.
     */
    private int limit = 0;

    private int status = 0;

    /**
     * The to-do count is requested by default; setGetToDoCount(0) sends 0 for this key instead.
     */
    private int getToDoCount = 1;

    private String parentHomeworkId;

    private String homeworkId;

    public HomeworkListRequest(Context context) {
        super(context);
    }

    public void setMaxEndTime(String maxEndTime) {
        this.maxEndTime = maxEndTime;
    }

    public void setMaxHomeworkId(String maxHomeworkId) {
        this.maxHomeworkId = maxHomeworkId;
    }

    public void setMinEndTime(String minEndTime) {
        this.minEndTime = minEndTime;
    }

    public void setMinHomeworkId(String minHomeworkId) {
        this.minHomeworkId = minHomeworkId;
    }

    public void setParentAccountId(String parentAccountId) {
        this.parentAccountId = parentAccountId;
    }

    @Override
    public void fillParams() throws JSONException {
        // These keys are put whether or not their setters were called, so an unset string field
        // goes to putParam as null.
        putParam("parent_account_id", parentAccountId);
        putParam("max_end_time", maxEndTime);
        putParam("min_end_time", minEndTime);
        putParam("max_homework_id", maxHomeworkId);
        putParam("min_homework_id", minHomeworkId);
        putParam("limit", limit);
        putParam("status", status);
        putParam("get_to_do_count", getToDoCount);
        // The offline, old-homework, overtime-count and check-pass flags are fixed at 1 on every
        // call.
        putParam("show_offline", 1);
        putParam("show_old_homework", 1);
        putParam("get_to_overtime_count", 1);
        putParam("parent_homework_id", parentHomeworkId);
        putParam("check_pass", 1);
        // Unlike the other keys, homework_id is added only when it holds text, so a null or ""
        // value leaves the key out.
        if (homeworkId != null && !homeworkId.isEmpty()) {
            putParam("homework_id", homeworkId);
        }
    }

    public void setGetToDoCount(int getToDoCount) {
        this.getToDoCount = getToDoCount;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getMethodName() {
        return "g/homework/list";
    }
}
