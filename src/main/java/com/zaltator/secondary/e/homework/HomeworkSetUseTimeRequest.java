/*
 * Reports the time spent on one resource of a homework to "m/homework/set-use-time". The caller
 * sets the ids, the time used and the reset, end and correct flags, and fillParams sends them with
 * a fixed version of 1.
 */
package com.zaltator.secondary.e.homework;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class HomeworkSetUseTimeRequest  extends BaseRequest<BaseRespone> {

    private String homeworkId;

    private String resourceId;

    private int useTime;

    /**
     * resetFlag and endFlag default to 0 and are sent under the keys "reset" and "end".
     */
    private int resetFlag;

    private int endFlag;

    /**
     * Sent as "correct"; it stays 0 unless setCorrect is called.
     */
    private int correct = 0;

    public HomeworkSetUseTimeRequest(Context context) {
        super(context);
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResetFlag(int resetFlag) {
        this.resetFlag = resetFlag;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    @Override
    public void fillParams() throws JSONException {
        putParam("resource_id", resourceId);
        putParam("homework_id", homeworkId);
        putParam("use_time", useTime);
        putParam("reset", resetFlag);
        putParam("end", endFlag);
        putParam("correct", correct);
        // The version is a constant, not a field, so every call reports 1.
        putParam("version", 1);
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setEndFlag(int endFlag) {
        this.endFlag = endFlag;
    }

    @Override
    public String getMethodName() {
        return "m/homework/set-use-time";
    }
}
