/*
 * Models the server's reply to an answer upload; Gson fills it from JSON, and it extends
 * BaseRespone. The top level carries average, total and real scores and an int named complete, and
 * nests one DimensionScore and one EntityInfo. EntityInfo holds its own average and
 * DimensionScore, so sub-scores can arrive at two levels. @SerializedName ties snake_case keys to
 * the camelCase fields, while point and complete are read from keys matching their names.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioSyncRes extends BaseRespone {

    /**
     * Declared int, unlike the float point and score fields beside it.
     */
    @SerializedName("avg_point")
    private int avgPoint;

    private int complete;
    @SerializedName("dimension_score")
    private DimensionScore dimensionScore;
    @SerializedName("entity_info")
    private EntityInfo entityInfo;
    private float point;
    @SerializedName("real_score")
    private float realScore;
    @SerializedName("total_point")
    private float totalPoint;


    public int getAvgPoint() {
        return avgPoint;
    }

    public int getComplete() {
        return complete;
    }

    public DimensionScore getDimensionScore() {
        return dimensionScore;
    }

    public EntityInfo getEntityInfo() {
        return entityInfo;
    }

    public float getPoint() {
        return point;
    }

    public float getRealScore() {
        return realScore;
    }

    public float getTotalPoint() {
        return totalPoint;
    }

    public void setAvgPoint(int avgPoint) {
        this.avgPoint = avgPoint;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setDimensionScore(DimensionScore dimensionScore) {
        this.dimensionScore = dimensionScore;
    }

    public void setEntityInfo(EntityInfo entityInfo) {
        this.entityInfo = entityInfo;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public void setRealScore(float realScore) {
        this.realScore = realScore;
    }

    public void setTotalPoint(float totalPoint) {
        this.totalPoint = totalPoint;
    }

    /**
     * Shared by the top-level reply and by EntityInfo. A missing key leaves its float at 0, so a
     * zero score cannot be told apart from an absent one.
     */
    public static class DimensionScore implements Serializable {
        @SerializedName("accuracy_score")
        private float accuracyScore;
        @SerializedName("fluency_score")
        private float fluencyScore;
        @SerializedName("integrity_score")
        private float integrityScore;
        @SerializedName("standard_score")
        private float standardScore;
        /**
         * Parsing depends on the annotation's key string, not the field name, so the field can be
         * renamed freely but editing the key changes which JSON value is read.
         */
        @SerializedName("stress_pronunciation_score")
        private float stressScore;

        /**
         * The no-argument constructor lets Gson build the object, keeping field defaults for keys
         * the JSON lacks.
         */
        public DimensionScore() {
        }

        public float getAccuracyScore() {
            return accuracyScore;
        }

        public float getFluencyScore() {
            return fluencyScore;
        }

        public float getIntegrityScore() {
            return integrityScore;
        }

        public float getStandardScore() {
            return standardScore;
        }

        public float getStressScore() {
            return stressScore;
        }

        public void setAccuracyScore(float accuracyScore) {
            this.accuracyScore = accuracyScore;
        }

        public void setFluencyScore(float fluencyScore) {
            this.fluencyScore = fluencyScore;
        }

        public void setIntegrityScore(float integrityScore) {
            this.integrityScore = integrityScore;
        }

        public void setStandardScore(float standardScore) {
            this.standardScore = standardScore;
        }

        public void setStressScore(float stressScore) {
            this.stressScore = stressScore;
        }
    }

    /**
     * Its id comes from the JSON key "id" and is held as entityId, and avgPoint and dimensionScore
     * repeat the top-level key names under this object.
     */
    public static class EntityInfo implements Serializable {
        @SerializedName("avg_point")
        private int avgPoint;
        @SerializedName("dimension_score")
        private DimensionScore dimensionScore;
        @SerializedName("id")
        private String entityId;

        public EntityInfo() {
        }

        public int getAvgPoint() {
            return avgPoint;
        }

        public DimensionScore getDimensionScore() {
            return dimensionScore;
        }

        public String getEntityId() {
            return entityId;
        }

        public void setAvgPoint(int avgPoint) {
            this.avgPoint = avgPoint;
        }

        public void setDimensionScore(DimensionScore dimensionScore) {
            this.dimensionScore = dimensionScore;
        }

        public void setEntityId(String entityId) {
            this.entityId = entityId;
        }
    }
}
