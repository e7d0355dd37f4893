/*
 * Builds the "g/set/score" request for a resource id, sent as a string, with a JSON array of first
 * column ids.
 */
package com.zaltator.secondary.resource;

import android.content.Context;

import com.zaltator.secondary.model.bean.SetScoreRes;
import com.zaltator.secondary.request.BaseRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SetScoreRequest extends BaseRequest<SetScoreRes> {

    private int resourceId;

    /**
     * Stored by reference from setFirstColumnIds and stays null until that setter is called.
     */
    private List<String> firstColumnIds;

    public SetScoreRequest(Context context) {
        super(context);
    }

    /**
     * Returns an empty array for a null or empty list, so first_column_id is sent even when no ids
     * were set; resourceId likewise defaults to "0".
     */
    private JSONArray buildFirstColumnIdArray() {
        JSONArray jsonArray = new JSONArray();
        if (firstColumnIds != null && firstColumnIds.size() > 0) {
            for (String string : firstColumnIds) {
                jsonArray.put(string);
            }
        }
        return jsonArray;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public void fillParams() throws JSONException {
        putParam("resource_id", resourceId + "");
        putParam("first_column_id", buildFirstColumnIdArray());
    }

    public void setFirstColumnIds(List<String> firstColumnIds) {
        this.firstColumnIds = firstColumnIds;
    }

    @Override
    public String getMethodName() {
        return "g/set/score";
    }
}
