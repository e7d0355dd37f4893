/*
 * Builds the "m/ecard/list" request with three fixed parameters, all, json_type and version, each
 * sent as the string "1".
 */
package com.zaltator.secondary.resource;

import android.content.Context;

import com.zaltator.secondary.model.bean.ResourceListRes;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class ResourceListRequest extends BaseRequest<ResourceListRes> {

    public ResourceListRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams() throws JSONException {
        // These values are strings, not numbers, unlike combine_text in ResourceHomeRequest.
        putParam("all", "1");
        putParam("json_type", "1");
        putParam("version", "1");
    }

    @Override
    public String getMethodName() {
        return "m/ecard/list";
    }

}
