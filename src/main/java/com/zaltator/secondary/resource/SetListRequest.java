/*
 * Builds the "g/set/list" request for one resource id, sent as a string, along with a JSON array
 * of first column ids and the show_empty integer.
 */
package com.zaltator.secondary.resource;

import android.content.Context;

import com.zaltator.secondary.model.bean.SetListRes;
import com.zaltator.secondary.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SetListRequest extends BaseRequest<SetListRes> {

    private int resourceId;

    /**
     * Holds either a caller's list stored by reference or a one-element list made by
     * setFirstColumnId; whichever setter was called last wins.
     */
    private List<String> firstColumnIds;

    private int showEmpty = 0;   //是否显示子栏目为空的栏目

    public SetListRequest(Context context) {
        super(context);
    }


    /**
     * Null and empty lists both produce an empty JSON array, so first_column_id is always sent.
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

    public void setShowEmpty(int showEmpty) {
        this.showEmpty = showEmpty;
    }

    @Override
    public void fillParams() throws JSONException {
        putParam("resource_id", resourceId + "");
        putParam("first_column_id", buildFirstColumnIdArray());
        putParam("show_empty", showEmpty);
    }

    /**
     * Replaces any previous list with a new list that holds only this id.
     */
    public void setFirstColumnId(String firstColumnId) {
        List<String> list = new ArrayList<>();
        list.add(firstColumnId);
        firstColumnIds = list;
    }

    /**
     * Keeps the caller's own list, so any changes made to it before fillParams runs are sent too.
     */
    public void setFirstColumnIds(List<String> firstColumnIds) {
        this.firstColumnIds = firstColumnIds;
    }

    @Override
    protected String getMethodName() {
        return "g/set/list";
    }
}
