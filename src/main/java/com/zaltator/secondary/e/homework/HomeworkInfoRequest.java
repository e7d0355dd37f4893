/*
 * Builds the "m/homework/info" call for one resource within one homework, answered with
 * HomeworkInfoRes. The caller sets the homework id and the resource id, and fillParams then copies
 * both into the parameters.
 */
package com.zaltator.secondary.e.homework;

import android.content.Context;

import com.zaltator.secondary.model.bean.HomeworkInfoRes;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class HomeworkInfoRequest  extends BaseRequest<HomeworkInfoRes> {

    private String homeworkId;

    private String resourceId;

    public HomeworkInfoRequest(Context context) {
        super(context);
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void fillParams() throws JSONException {
        // Both ids are passed as they stand, with no empty check, so an id whose setter was never
        // called is still null when it reaches putParam.
        putParam("resource_id", resourceId);
        putParam("homework_id", homeworkId);
    }

    @Override
    public String getMethodName() {
        return "m/homework/info";
    }
}
