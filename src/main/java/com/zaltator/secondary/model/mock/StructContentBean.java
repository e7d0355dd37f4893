/*
 * Holds one structure content entry as a Serializable bean: a structure type string and an info
 * block of ten text fields, each with a plain getter and setter. Gson's SerializedName maps the
 * JSON key structure_type; every other field is read under its own name.
 */
package com.zaltator.secondary.model.mock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description:结构内容bean
 */
public class StructContentBean implements Serializable {

    @SerializedName("structure_type")
    private String structureType;
    /**
     * Gson leaves this null when the JSON has no info object, so getInfo can return null.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public String getStructureType() {
        return structureType;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public void setStructureType(String structureType) {
        this.structureType = structureType;
    }

    /**
     * Every field, videotime included, is kept as text. No parsing or defaults are applied, so
     * unset fields read back as null.
     */
    public static class InfoBean implements Serializable {

        private String ai;
        private String analyze;
        private String audio;
        private String image;
        private String stid;
        private String symbol;
        private String translate;
        private String videotime;
        private String value;
        private String video;

        public String getAi() {
            return ai;
        }

        public String getAnalyze() {
            return analyze;
        }

        public String getAudio() {
            return audio;
        }

        public String getImage() {
            return image;
        }

        public String getStid() {
            return stid;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getTranslate() {
            return translate;
        }

        public String getValue() {
            return value;
        }

        public String getVideo() {
            return video;
        }

        public String getVideotime() {
            return videotime;
        }

        public void setAi(String ai) {
            this.ai = ai;
        }

        public void setAnalyze(String analyze) {
            this.analyze = analyze;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setStid(String stid) {
            this.stid = stid;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public void setTranslate(String translate) {
            this.translate = translate;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public void setVideotime(String videotime) {
            this.videotime = videotime;
        }
    }

}
