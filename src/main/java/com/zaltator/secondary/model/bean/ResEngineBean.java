/*
 * Maps the score_category and engine_type JSON keys through Gson and exposes them normalized: the
 * category as trimmed lower case, and the engine type as a mock flag.
 */
package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResEngineBean implements Serializable {
    @SerializedName("score_category")
    private String scoreCategory;
    @SerializedName("engine_type")
    private String engineType;

    public ResEngineBean() {

    }

    public String getScoreCategory() {
        // Null becomes "" in the field; lowercasing and trimming run again on each call and are
        // not stored.
        if (scoreCategory == null) {
            scoreCategory = "";
        }
        return scoreCategory.toLowerCase().trim();
    }

    public boolean isUseMock() {
        // Null is stored as "1", so only an explicit "2" turns mock on.
        if (engineType == null) {
            engineType = "1";
        }
        return "2".equals(engineType);
    }
}
