/*
 * Asks the server for practice resources of a list of SetPprResBean items, answered with
 * SetPprRes. fillParams turns the list into a JSON "batch" array, and materialMode chooses whether
 * the request goes to the material endpoint or the ppr endpoint.
 */
package com.zaltator.secondary.e.ppr;

import android.content.Context;

import com.zaltator.secondary.model.bean.SetPprRes;
import com.zaltator.secondary.model.bean.SetPprResBean;
import com.zaltator.secondary.request.BaseRequest;
import com.zaltator.secondary.utils.StorageHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PprResRequest extends BaseRequest<SetPprRes> {

    private List<SetPprResBean> pprResList;

    private boolean materialMode;

    /**
     * A null list gives an empty array. Each bean becomes one object: by material_id when it has
     * one, otherwise by entity_id plus order.
     */
    private JSONArray buildBatch() {
        JSONArray batch = new JSONArray();
        if (pprResList != null) {
            for (SetPprResBean bean : pprResList) {
                try {
                    JSONObject obj = new JSONObject();
                    if (StorageHelper.isEmpty(bean.getMaterialId())) {
                        obj.put("entity_id", bean.getEntityId());
                        obj.put("order",bean.getOrder());
                    } else {
                        obj.put("material_id",bean.getMaterialId());
                    }
                    batch.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return batch;
    }

    public PprResRequest(Context context) {
        super(context);
    }

    public void setPprResList(List<SetPprResBean> list) {
        this.pprResList = list;
    }


    @Override
    protected void fillParams() throws JSONException {
        putParam("batch", buildBatch());
    }

    @Override
    protected String getMethodName() {
        // Defaults to false, so "g/set/ppr-res" is used unless setMaterialMode(true) is called.
        return materialMode ? "g/set/material-res" : "g/set/ppr-res";
    }

    public void setMaterialMode(boolean materialMode) {
        this.materialMode = materialMode;
    }
}
