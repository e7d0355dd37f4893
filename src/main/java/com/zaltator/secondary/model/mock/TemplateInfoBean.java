/*
 * Holds one keyed info item of a template, with its JSON payloads kept as raw strings and parsed
 * through JsonUtils on every getter call, so each call returns new objects.
 */
package com.zaltator.secondary.model.mock;

import com.zaltator.secondary.utils.JsonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:模板 - 数据信息
 */
public class TemplateInfoBean implements Serializable {

    @SerializedName("code_class")
    private String codeClass;
    @SerializedName("code_id")
    private String codeId;
    @SerializedName("code_json_array")
    private String codeJsonArray;
    @SerializedName("code_json_obj")
    private String codeJsonObj;
    @SerializedName("code_type")
    private String codeType;
    @SerializedName("code_value")
    private String codeValue;

    public String getCodeId() {
        return codeId;
    }

    public List<InfoArrayBean> getCodeJsonArray() {
        Type type = new TypeToken<List<InfoArrayBean>>() {
        }.getType();
        // A null parse result becomes an empty list, so getCorrectAnswer can loop without a check.
        List<InfoArrayBean> infoArrayBeans = JsonUtils.fromJsonList(codeJsonArray, type);
        if (infoArrayBeans == null)
            infoArrayBeans = new ArrayList<>();
        return infoArrayBeans;
    }

    public InfoObjBean getCodeJsonObj() {
        // No default is applied here; getInfoCodeJsonObjBean handles a null result.
        return (InfoObjBean) JsonUtils.fromJson(codeJsonObj, InfoObjBean.class);
    }

    public String getCodeType() {
        return codeType;
    }

    /**
     * 获取代码值
     */
    public String getCodeValue() {
        return codeValue;
    }

}
