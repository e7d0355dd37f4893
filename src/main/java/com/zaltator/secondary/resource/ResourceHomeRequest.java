/*
 * Builds the "m/resource/home" request for one resource, sending its id as a string and
 * combine_text as the number 1.
 */
package com.zaltator.secondary.resource;

import android.content.Context;

import com.zaltator.secondary.model.bean.ResourceHomeRes;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class ResourceHomeRequest extends BaseRequest<ResourceHomeRes> {

    /**
     * Defaults to 0 when setResourceId is never called; fillParams turns 42 into "42".
     */
    private int resourceId;

    public ResourceHomeRequest(Context context) {
        super(context);
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    protected void fillParams() throws JSONException {
        putParam("resource_id", resourceId + "");
        putParam("combine_text", 1);
    }

    @Override
    protected String getMethodName() {
        return "m/resource/home";
    }
}
