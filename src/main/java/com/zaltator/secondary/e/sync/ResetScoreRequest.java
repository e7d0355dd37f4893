/*
 * Asks "m/set/reset-score-v2" to reset the score for a resource within a set, optionally scoped to
 * a homework, with a plain BaseRespone as the result.
 */
package com.zaltator.secondary.e.sync;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.utils.StorageHelper;

import org.json.JSONException;

public class ResetScoreRequest extends BaseRequest<BaseRespone> {

    private String resourceId;

    private String setId;

    private String homeworkId;

    public ResetScoreRequest(Context context) {
        super(context);
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    @Override
    public void fillParams() throws JSONException {
        putParam("resource_id", resourceId);
        putParam("set_id", setId);
        // homework_id is sent only when it holds text. Without it the reset applies only to the
        // resource and set ids, which are always sent, even as null.
        if (!StorageHelper.isEmpty(homeworkId)) {
            putParam("homework_id", homeworkId);
        }
    }

    @Override
    public String getMethodName() {
        return "m/set/reset-score-v2";
    }
}
