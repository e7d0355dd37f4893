/*
 * Fetches the score detail for one resource within a set from "m/set/get-score-detail", returned
 * as GetScoreRes. The caller sets both ids before the parameters are filled.
 */
package com.zaltator.secondary.e.sync;

import android.content.Context;

import com.zaltator.secondary.model.bean.GetScoreRes;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class ScoreDetailRequest extends BaseRequest<GetScoreRes> {

    private String resourceId;

    private String setId;

    public ScoreDetailRequest(Context context) {
        super(context);
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    @Override
    public void fillParams() throws JSONException {
        // Neither id is checked, so an unset id is passed to putParam as null.
        putParam("resource_id", resourceId);
        putParam("set_id", setId);
    }

    @Override
    public String getMethodName() {
        return "m/set/get-score-detail";
    }
}
