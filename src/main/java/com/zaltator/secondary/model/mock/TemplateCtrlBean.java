/*
 * Describes one control entry of a template: the resource file and its type, playback settings,
 * the subid it belongs to and an optional H5 model with JS parameters. PaperStructBean selects
 * entries by subid and turns each into a child play item. Several getters replace a missing value
 * with a default and store it back: filename and playhint become "", playtime "0", jsparam an
 * empty list and codeId "". Reads after the first therefore see the default.
 */
package com.zaltator.secondary.model.mock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:模板 - 控制信息
 */
public class TemplateCtrlBean implements Serializable {

    /**
     * Read through getDirtype; templet in any letter case makes PaperStructBean use the template
     * file name as the base directory.
     */
    private String dirtype;
    /**
     * The capital E makes the JSON key Extendedfield1 exactly as written; there is no setter, so
     * only reflective deserialization fills it.
     */
    private String Extendedfield1;
    private String filename;
    private String fileparams;
    private String filetype;
    private String order;
    private String playhint;
    private String playparams;
    private String playtime;
    /**
     * Compared exactly with keys of the form key_order, such as A1_3, or A1_0 for a group main
     * item.
     */
    private String subid;
    private String synchro;
    @SerializedName("model_mobile")
    private ModelMobileBean modelMobile; //H5


    public String getDirtype() {
        return dirtype;
    }

    /**
     * For choose items under a question selection, an empty or "0" value keeps the entry, and any
     * other value must appear in the selection.
     */
    public String getExtendedfield1() {
        return Extendedfield1;
    }

    public String getFilename() {
        if (filename == null)
            filename = "";
        return filename;
    }

    public String getFileparams() {
        return fileparams;
    }

    public String getFiletype() {
        return filetype;
    }

    public ModelMobileBean getModelMobile() {
        return modelMobile;
    }

    public String getOrder() {
        return order;
    }

    public String getPlayhint() {
        if (playhint == null)
            playhint = "";
        return playhint;
    }

    public String getPlayparams() {
        return playparams;
    }

    public String getPlaytime() {
        if (playtime == null)
            playtime = "0";
        return playtime;
    }

    public String getSubid() {
        return subid;
    }

    public String getSynchro() {
        return synchro;
    }

    public void setDirtype(String dirtype) {
        this.dirtype = dirtype;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFileparams(String fileparams) {
        this.fileparams = fileparams;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setModelMobile(ModelMobileBean modelMobile) {
        this.modelMobile = modelMobile;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPlayhint(String playhint) {
        this.playhint = playhint;
    }

    public void setPlayparams(String playparams) {
        this.playparams = playparams;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public void setSubid(String subid) {
        this.subid = subid;
    }

    public void setSynchro(String synchro) {
        this.synchro = synchro;
    }

    /**
     * H5的相关信息
     */
    public static class ModelMobileBean implements Serializable {

        private String htmlmodel;
        private List<JsparamBeanX> jsparam;

        public String getHtmlmodel() {
            return htmlmodel;
        }

        public List<JsparamBeanX> getJsparam() {
            // Never returns null: a missing list is replaced by a stored empty one, so later calls
            // return that same list.
            if (jsparam == null)
                jsparam = new ArrayList<>();
            return jsparam;
        }

        public void setHtmlmodel(String htmlmodel) {
            this.htmlmodel = htmlmodel;
        }

        public void setJsparam(List<JsparamBeanX> jsparam) {
            this.jsparam = jsparam;
        }
    }

    /**
     * A source of templet reads the value from the template's info data, and any other source
     * reads content info for the current subid; codeId is matched against TemplateInfoBean code
     * ids.
     */
    public static class JsparamBeanX implements Serializable {

        private String classname;
        @SerializedName("code_id")
        private String codeId;
        private String source;

        public String getClassname() {
            return classname;
        }

        public String getCodeId() {
            // A missing code_id reads as "", which TextUtils.equals never matches to a null info
            // code id.
            if (codeId == null)
                codeId = "";
            return codeId;
        }

        public String getSource() {
            return source;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public void setCodeId(String codeId) {
            this.codeId = codeId;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
